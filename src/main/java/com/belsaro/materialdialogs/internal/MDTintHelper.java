/*
 * Static helpers that tint dialog widgets with one color by giving each a single-color
 * ColorStateList, so the color holds in every state; a null widget is ignored.
 */
package com.belsaro.materialdialogs.internal;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;

/**
 * Tints the widgets of a dialog with its accent color.
 */
public class MDTintHelper {

    /**
     * Private so the class is used only through its static methods.
     */
    private MDTintHelper() {
    }

    public static void setTint(ProgressBar progressBar, int color) {
        if (progressBar == null) return;
        ColorStateList list = ColorStateList.valueOf(color);
        progressBar.setProgressTintList(list);
        progressBar.setSecondaryProgressTintList(list);
        progressBar.setIndeterminateTintList(list);
        // The indeterminate drawable also gets an SRC_IN filter, which keeps the drawable's shape
        // and alpha but replaces its colors.
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setTint(SeekBar seekBar, int color) {
        if (seekBar == null) return;
        seekBar.setThumbTintList(ColorStateList.valueOf(color));
        // The cast picks the ProgressBar overload instead of recursing into this one, so after the
        // thumb the track and progress get the same tint.
        setTint((ProgressBar) seekBar, color);
    }

    public static void setTint(EditText editText, int color) {
        if (editText == null) return;
        editText.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public static void setTint(RadioButton radioButton, int color) {
        if (radioButton == null) return;
        radioButton.setButtonTintList(ColorStateList.valueOf(color));
    }

    public static void setTint(CheckBox checkBox, int color) {
        if (checkBox == null) return;
        checkBox.setButtonTintList(ColorStateList.valueOf(color));
    }
}
