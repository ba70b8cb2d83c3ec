package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A live data badge on a location's icon: a text (e.g. a count) or a small image (e.g. an
 * availability mark) at a corner, on a colored background.
 */
final class Badge {
    final Bitmap icon;
    final Bitmap badgeIcon;
    final String text;
    /**
     * Bottom-left on black unless set after construction.
     */
    BadgePosition position = BadgePosition.bottomLeft;
    int color = Color.BLACK;

    /**
     * @param icon      the location's icon (the badge is drawn on it); null draws nothing
     * @param badgeIcon the image in the badge
     */
    Badge(Bitmap icon, Bitmap badgeIcon) {
        this.icon = icon;
        this.badgeIcon = badgeIcon;
        // Exactly one of badgeIcon and text is set, depending on the constructor.
        this.text = null;
    }

    /**
     * @param icon the location's icon (the badge is drawn on it); null draws nothing
     * @param text the text in the badge
     */
    Badge(Bitmap icon, String text) {
        this.icon = icon;
        this.badgeIcon = null;
        this.text = text;
    }

    /**
     * Text color, size, padding and font keep BadgeStyle's defaults.
     */
    BadgeStyle toRenderSpec() {
        BadgeStyle style = new BadgeStyle();
        style.icon = icon;
        style.badgeIcon = badgeIcon;
        style.labelText = text;
        style.position = position;
        style.backgroundColor = color;
        return style;
    }
}
