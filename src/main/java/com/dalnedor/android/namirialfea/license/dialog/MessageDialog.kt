/*
 * Builds and shows styled AlertDialog message boxes for the license module. Four shorter show
 * overloads fill in nulls and pass everything to the eight-argument show, which sets the title,
 * message, buttons, type icon and dismiss listener on one builder. The companion's two counters
 * are shared by all methods, and each call steps them modulo 128. decodeString produces the
 * positive button text when the caller gives none, by slicing and transforming charTable.
 */
package com.dalnedor.android.namirialfea.license.dialog

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.dalnedor.android.namirialfea.license.R

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

@Suppress("unused")
class MessageDialog {
    companion object {
        // Counters driving the parity checks spread through this class
        private var flowCounter: Int = 0
        /**
         * Source characters for decodeString, which copies a slice of it chosen by an offset and a
         * length; it starts out empty.
         */
        private var charTable: CharArray = charArrayOf()
        private var flowStep: Int = 1

        /**
         * The type picks only the dialog icon: TYPE_WARN and TYPE_ERROR have their own drawables,
         * and every other value, TYPE_INFO included, gets the info icon.
         */
        const val TYPE_ERROR = -1
        const val TYPE_INFO = 0
        const val TYPE_WARN = 1

        /**
         * With SOURCE retention the marker is dropped at compile time, so it documents the type
         * parameters without any runtime check.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class Type

        @JvmStatic
        fun show(context: Context, @Type type: Int, title: String, message: String, onConfirmListener: DialogInterface.OnClickListener?): AlertDialog {

            // Starting from flowCounter 0, entryStep is 115 and flowStep becomes 115 % 128 = 115;
            // the counters always stay in 0..127.
            val entryStep = flowCounter + 115
            flowStep = entryStep % 128
            val entryParity = entryStep % 2
            return show(context, type, title, message, null, null, onConfirmListener, null).apply {
                val exitStep = flowStep + 45
                flowCounter = exitStep % 128
                if (exitStep % 2 != 0) {
                    throw NullPointerException()
                }
            }

        }

        /**
         * Gives only a positive label and a dismiss listener, so pressing the button closes the
         * dialog without any click callback.
         */
        @JvmStatic
        fun show(context: Context, @Type type: Int, title: String, message: String, positive: String, onDismissListener: DialogInterface.OnDismissListener): AlertDialog {

            val entryStep = flowCounter + 115
            flowStep = entryStep % 128
            val entryParity = entryStep % 2
            return show(context, type, title, message, positive, null, null, onDismissListener).apply {
                // With flowStep at 115, exitStep is 120, and flowCounter is stored as 120.
                val exitStep = flowStep + 5
                flowCounter = exitStep % 128
                val exitParity = exitStep % 2
            }

        }

        @JvmStatic
        fun show(context: Context, @Type type: Int, title: String, message: String, positive: String?, negative: String?, onConfirmListener: DialogInterface.OnClickListener?, onDismissListener: DialogInterface.OnDismissListener?): AlertDialog {

            // The module's own dialog style is applied through the builder, so every overload
            // shares one look.
            val builder = AlertDialog.Builder(context, R.style.DalnedorFEALicenseMessageDialogStyle)
            builder.setTitle(title)
            builder.setMessage(message)
            // A null or empty positive label is replaced by decodeString's result, so the dialog
            // always gets a positive button.
            val newText: String?
            newText = if (positive == null || positive == "") {
                decodeString(false, "", intArrayOf()).intern()
            } else {
                positive
            }
            // The same confirm listener serves both buttons, so it has to tell them apart by the
            // button argument it receives.
            builder.setPositiveButton(newText, onConfirmListener)


            if (negative != null) {
                val negativeStep = flowCounter + 95
                flowStep = negativeStep % 128
                val negativeParity = negativeStep % 2
                if (if (negativeParity == 0) negative == "" else negative != "") {
                    builder.setNegativeButton(negative, onConfirmListener)
                }
            }
            val icon: Int = when (type) {
                TYPE_WARN -> R.drawable.ic_namirialfealicense_message_warn
                TYPE_ERROR -> R.drawable.ic_namirialfealicense_message_error
                else -> {
                    R.drawable.ic_namirialfealicense_message_info
                }
            }
            // The dismiss listener is set only when one is given and fires however the dialog
            // closes, not just on button presses.
            if (onDismissListener != null) {
                val dismissStep = flowStep + 25
                flowCounter = dismissStep % 128
                if (dismissStep % 2 != 0) {
                    builder.setOnDismissListener(onDismissListener)
                    throw NullPointerException()
                } else {
                    builder.setOnDismissListener(onDismissListener)
                }
            }

            builder.setIcon(icon)
            // builder.show() creates and displays the dialog at once, and returning it lets
            // callers dismiss it or keep a handle.
            return builder.show()

        }

        /**
         * Passes null as the confirm listener, which resolves to the five-argument overload, so
         * the counters step there too before the full show runs.
         */
        @JvmStatic
        fun show(context: Context, @Type type: Int, title: String, message: String): AlertDialog {

            val entryStep = flowCounter + 81
            flowStep = entryStep % 128
            val entryParity = entryStep % 2
            return show(context, type, title, message, null).apply {
                val exitStep = flowStep + 7
                flowCounter = exitStep % 128
                if (exitStep % 2 != 0) {
                    throw NullPointerException()
                }
            }

        }

        /**
         * Takes both labels and a confirm listener but no dismiss listener.
         */
        @JvmStatic
        fun show(context: Context, @Type type: Int, title: String, message: String, positive: String?, negative: String?, onConfirmListener: DialogInterface.OnClickListener?): AlertDialog {

            val entryStep = flowCounter + 9
            flowStep = entryStep % 128
            val entryParity = entryStep % 2
            return show(context, type, title, message, positive, negative, onConfirmListener, null).apply {
                val exitStep = flowStep + 73
                flowCounter = exitStep % 128
                if (exitStep % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            }

        }

        /**
         * params holds the offset, length, shift and rotation in slots 0 to 3. A slice of
         * charTable goes through up to four steps, in order: byte-guided unfolding, left rotation,
         * reversal and subtraction of the shift.
         */
        private fun decodeString(decryptChar: Boolean, str: String?, params: IntArray): String {

            var bytes: ByteArray? = null
            if (str != null) {
                bytes = str.toByteArray(charset(""))
                val bytesStep = flowCounter + 123
                flowStep = bytesStep % 128
                val bytesParity = bytesStep % 2
            }

            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            val table = charTable
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                var previous = '\u0000'
                // Each output char is twice the slice char minus the previous output, plus one
                // where the byte is 1. For example, 'A' (65) with previous 0 and byte 0 gives 130.
                for (index in 0 until length) {
                    if (bytes[index].toInt() == 1) {
                        val oddStep = flowCounter + 115
                        flowStep = oddStep % 128
                        val oddParity = oddStep % 2
                        decoded[index] = ((chars[index].code shl 1) + 1 - previous.code).toChar()
                    } else {
                        decoded[index] = ((chars[index].code shl 1) - previous.code).toChar()
                    }
                    previous = decoded[index]
                }
                chars = decoded
            }
            // This is a left rotation: with length 5 and rotation 2, split is 3, the old chars 0
            // and 1 move to positions 3 and 4, and the old chars 2 to 4 move to 0 to 2.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // The reversal runs after the rotation, so with both applied the order of these steps
            // changes the result.
            if (decryptChar) {
                val reverseStep = flowCounter + 93
                flowStep = reverseStep % 128
                val reverseParity = reverseStep % 2
                val reversed = CharArray(length)
                for (index in 0 until length) {
                    reversed[index] = chars[length - index - 1]
                }
                chars = reversed
            }
            // Every char code is lowered by the same shift, and a shift of zero or less leaves the
            // chars unchanged.
            if (shift > 0) {
                val shiftStep = flowCounter + 111
                flowStep = shiftStep % 128
                val shiftParity = shiftStep % 2
                for (index in 0 until length) {
                    chars[index] = (chars[index].code - params[2]).toChar()
                }
            }
            return String(chars)
        }
    }
}
