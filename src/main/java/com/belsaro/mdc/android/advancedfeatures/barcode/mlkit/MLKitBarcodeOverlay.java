/*
 * Holds an overlay rule as a pattern, a regex flag, a label and two colors, with the color strings
 * parsed when the object is built. Equality and hash depend only on pattern and regex. Two rules
 * for the same pattern are therefore equal whatever their label or colors.
 */
package com.belsaro.mdc.android.advancedfeatures.barcode.mlkit;

import android.graphics.Color;

import java.io.Serializable;

public class MLKitBarcodeOverlay implements Serializable {

    String pattern;
    boolean regex;
    int textColor = Color.BLACK;
    int overlayColor = Color.GREEN;
    String text;

    public MLKitBarcodeOverlay(String pattern, boolean regex, String text, String textColor, String overlayColor) {
        this.pattern = pattern;
        this.regex = regex;
        // Color.parseColor throws for null or unknown strings; any exception here falls back to
        // the default color.
        try {
            this.textColor = Color.parseColor(textColor);
        } catch (Exception ex) {
            // Set black as default
            this.textColor = Color.BLACK;
        }
        try {
            this.overlayColor = Color.parseColor(overlayColor);
        } catch (Exception ex) {
            // Set green as default
            this.overlayColor = Color.GREEN;
        }

        this.text = text;
    }


    public String getPattern() {
        return pattern;
    }

    public boolean isRegex() {
        return regex;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MLKitBarcodeOverlay that = (MLKitBarcodeOverlay) o;

        // Label and colors are left out, so a rule can be found for removal by its pattern and
        // flag alone.
        if (regex != that.regex) return false;
        return pattern != null ? pattern.equals(that.pattern) : that.pattern == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, with 0 for a null pattern, so equal rules always hash
        // alike.
        int result = pattern != null ? pattern.hashCode() : 0;
        result = 31 * result + (regex ? 1 : 0);
        return result;
    }
}
