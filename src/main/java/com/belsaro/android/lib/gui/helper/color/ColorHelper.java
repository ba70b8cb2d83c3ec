package com.belsaro.android.lib.gui.helper.color;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;

/**
 * Color helpers: hex text to color and back, darker shades, and tinting a view tree with the
 * accent color.
 */
public class ColorHelper {

    /** Each step of getDarkerColor lowers the HSV value (brightness) by this fraction. */
    private static final float DARKER_STEP = 0.05f;

    private ColorHelper() {
    }

    /**
     * Parses "#RRGGBB", "#AARRGGBB" (the "#" may be missing) or an Android color name; blank or
     * unparsable text gives defaultColor.
     */
    public static int getFromHex(String hex, int defaultColor) {
        if (hex == null) return defaultColor;
        String h = hex.trim();
        if (h.isEmpty()) return defaultColor;
        if (!h.startsWith("#") && h.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) h = "#" + h;
        try {
            return Color.parseColor(h);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /**
     * "#RRGGBB" of color (alpha dropped), as CSS takes it.
     */
    public static String getHexColor(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * color with its brightness lowered by steps times 5% (alpha kept); steps 0 returns color.
     */
    public static int getDarkerColor(int color, int steps) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, hsv[2] * (1f - DARKER_STEP * Math.max(0, steps)));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Tints the text fields, check boxes, radio buttons, switches, progress and seek bars under
     * view with color. A color of 0 leaves them as they are.
     */
    public static void applyAccentColor(View view, int color) {
        if (view == null || color == 0) return;
        ColorStateList tint = ColorStateList.valueOf(color);
        if (view instanceof EditText) {
            view.setBackgroundTintList(tint);
        } else if (view instanceof CompoundButton) {
            ((CompoundButton) view).setButtonTintList(tint);
        } else if (view instanceof SeekBar) {
            ((SeekBar) view).setThumbTintList(tint);
            ((SeekBar) view).setProgressTintList(tint);
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setIndeterminateTintList(tint);
            ((ProgressBar) view).setProgressTintList(tint);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) applyAccentColor(group.getChildAt(i), color);
        }
    }
}
