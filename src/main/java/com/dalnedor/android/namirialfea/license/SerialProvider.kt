/*
 * Returns a device identifier as a string, choosing its source by API level. getSerial reads a
 * secure setting from O onward and Build.SERIAL before O, while getOldSerial adds an O-to-P branch
 * that reads Build.getSerial() after a permission check. When the hardware serial is empty or
 * equals a rebuilt comparison string, both fall back to Android.getMacAddress(). Every setting
 * key, permission name and compared value is rebuilt at call time by decodeString from charTable.
 */
@file:JvmName("SerialProvider")

package com.dalnedor.android.namirialfea.license

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat
import androidx.core.os.BuildCompat

import com.dalnedor.android.utils.Android

fun getSerial(context: Context): String {
    var serial = ""

    // The else-if condition is the exact complement of this one, so one of the two branches always
    // assigns serial.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        serial = Settings.Secure.getString(context.contentResolver, decodeString(false, "", intArrayOf()).intern())
    }
    else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        val serialTemp = Build.SERIAL
        // An empty serial, or one equal to the rebuilt comparison string, is replaced by the value
        // from Android.getMacAddress().
        if (serialTemp.isEmpty() || serialTemp == decodeString(false, "", intArrayOf()).intern()) {
            serial = Android.getMacAddress()
        }
        else {
            serial = serialTemp
        }
    }

    return serial
}

fun getOldSerial(context: Context): String {
    var serial = ""
    // Q and later are tested first, so the next branch only sees API 26 to 28, where
    // Build.getSerial() needs a granted runtime permission.
    if (BuildCompat.isAtLeastQ()) {
        serial = Settings.Secure.getString(
            context.contentResolver,
            decodeString(false, "", intArrayOf()).intern()
        )
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
        // Without the permission this fails at once with a RuntimeException rather than calling
        // Build.getSerial().
        if (ContextCompat.checkSelfPermission(context, decodeString(true, "", intArrayOf()).intern()) != PackageManager.PERMISSION_GRANTED) {
            throw RuntimeException(decodeString(true, "", intArrayOf()).intern())
        }
        serial = Build.getSerial()
        if (serial.isEmpty() || serial == decodeString(false, "", intArrayOf()).intern()) {
            serial = Android.getMacAddress()
        }
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        val serialTemp = Build.SERIAL
        if (serialTemp.isEmpty() || serialTemp == decodeString(false, "", intArrayOf()).intern()) {
            serial = Android.getMacAddress()
        }
        else {
            serial = serialTemp
        }
    }
    return serial
}

private var charTable = charArrayOf()

/**
 * Rebuilds a string from a slice of [charTable]: [params] holds the offset, the length,
 * a value subtracted from every character and a left rotation; the bytes of [str] carry
 * the low bits of the characters and [reverse] reverses the result.
 */
private fun decodeString(reverse: Boolean, str: String?, params: IntArray): String {
    val bits: ByteArray? = str?.toByteArray(charset(""))
    val offset = params[0]
    val length = params[1]
    val subtractValue = params[2]
    val rotation = params[3]
    var chars = CharArray(length)
    // offset plus length must lie within charTable, or arraycopy throws IndexOutOfBoundsException.
    System.arraycopy(charTable, offset, chars, 0, length)
    if (bits != null) {
        val decoded = CharArray(length)
        var previous: Char = 0.toChar()
        for (index in 0 until length) {
            if (bits[index] != 1.toByte()) {
                // Each output char is twice the table char, plus its bit, minus the previous
                // output char; e.g. table chars 50 and 60 with bits 0 and 1 give 100, then 121 -
                // 100 = 21.
                decoded[index] = ((chars[index].toInt() shl 1) - previous.toInt()).toChar()
            } else {
                decoded[index] = (((chars[index].toInt() shl 1) + 1) - previous.toInt()).toChar()
            }
            previous = decoded[index]
        }
        chars = decoded
    }
    if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(chars, 0, copy, 0, length)
        // Left rotation: with length 5 and rotation 2, "abcde" becomes "cdeab".
        System.arraycopy(copy, 0, chars, length - rotation, rotation)
        System.arraycopy(copy, rotation, chars, 0, length - rotation)
    }
    if (reverse) {
        val reversed = CharArray(length)
        for (index in 0 until length) {
            reversed[index] = chars[length - index - 1]
        }
        chars = reversed
    }
    // The subtraction runs last, after rotation and reversal, and only for positive values.
    if (subtractValue > 0) {
        for (index in 0 until length) {
            chars[index] = chars[index] - params[2]
        }
    }
    return String(chars)
}
