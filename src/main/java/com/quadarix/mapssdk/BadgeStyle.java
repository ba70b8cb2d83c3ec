package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 * What BadgeRenderer draws: the POI icon with a badge at one corner, either a rounded label
 * (labelText) or a small image (badgeIcon) on the background color.
 */
final class BadgeStyle {
    Bitmap icon;
    Bitmap badgeIcon;
    String labelText;
    BadgePosition position = BadgePosition.bottomLeft;
    /**
     * White text on black unless changed.
     */
    int backgroundColor = Color.BLACK;
    int textColor = Color.WHITE;
    /** text size in dp */
    float textSize = 10f;
    /** padding around the label or badge image, in dp */
    float padding = 2f;
    /** free pixels around the whole bitmap */
    float offset = 1f;
    Typeface typeface = Typeface.DEFAULT_BOLD;
    /**
     * Read when the style is created, so a later density change is not picked up.
     */
    float displayScale = DisplayDensity.getDensity();
}
