/*
 * Draws a marker bitmap made of a map icon with a rounded badge over it, holding either a text
 * label or a smaller bitmap. renderBadge sizes the icon and measures the badge from the label or
 * badge bitmap plus padding. It places the badge centre on the icon's anchor point and sizes a new
 * ARGB_8888 bitmap to hold both. It then draws the icon and then the badge, and can tag the result
 * with a density. Size is the mutable width and height pair used for these measurements.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;

final class BadgeRenderer {
    private static final float MIN_POI_ICON_SIZE = 20f;

    /**
     * Returns null only when the style has neither a label nor a badge bitmap; the label takes
     * precedence when both are set. With changeDensity the bitmap gets a density matching the
     * display scale.
     */
    static Bitmap renderBadge(BadgeStyle style, boolean changeDensity)
    {
        final Bitmap icon = style.icon;
        final float displayScale = style.displayScale;
        final Size iconSize = new Size(icon.getWidth(), icon.getHeight());
        // An icon with both sides at most 40 px becomes a square of 20 times the display scale.
        // For example, a 32 x 32 icon at scale 2 is drawn at 40 x 40, while a 48 x 32 icon keeps
        // its own size.
        if (iconSize.width / 2f <= MIN_POI_ICON_SIZE && iconSize.height / 2f <= MIN_POI_ICON_SIZE) {
            iconSize.width = MIN_POI_ICON_SIZE * displayScale;
            iconSize.height = iconSize.width;
        }
        final PointF iconAnchorPoint = style.position.point;

        String labelText = style.labelText;

        // Text Paint
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(style.typeface);
        textPaint.setColor(style.textColor);
        textPaint.setTextSize(style.textSize *displayScale);

        // Badge size and icon paddings
        final float paddingX = style.padding * displayScale;
        final float paddingY = style.padding * displayScale;
        final float badgePaddingX = paddingX * 2;
        final float badgePaddingY = paddingY * 2;
        final int offset = Math.round(style.offset);

        // Badge size
        float badgeSizeW = 0f;
        float badgeSizeH = 0f;
        if (labelText != null) {
            // ---** Label

            // Measure text
            Rect textBounds = new Rect();
            textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);

            // Create a rect that will surround the text
            badgeSizeW = badgePaddingX + textBounds.width();
            badgeSizeH = badgePaddingY + textBounds.height();

            //** Ensure Badge size will have at least a circular shape.;
            if (badgeSizeW < badgeSizeH) {
                badgeSizeW = badgeSizeH;
            }

        } else {

            // ---** Bitmap
            if (style.badgeIcon == null) {
                return null;
            }
            Rect iconBounds = new Rect(0, 0, style.badgeIcon.getWidth(), style.badgeIcon.getHeight());

            // Calculate Badge dimensions
            badgeSizeW = paddingX + (float) iconBounds.width() * displayScale / 2f;
            badgeSizeH = paddingY + (float) iconBounds.height() * displayScale / 2f;
        }

        // Calculate Badge position
        int badgePositionX;
        int badgePositionY;
        int iconPositionX;
        int iconPositionY;

        // In both branches the badge centre lands on the icon's anchor point, iconPositionX +
        // iconSize.width * anchor.x. The branch only chooses whether the badge is pinned at the
        // offset and the icon moved, or the icon pinned and the badge moved.
        if (iconAnchorPoint.x == BadgePosition.bottomLeft.point.x) {
            iconPositionX = Math.round((badgeSizeW / 2f) - (iconSize.width * iconAnchorPoint.x)) + offset;
            badgePositionX = offset;
        } else {
            iconPositionX = offset;
            badgePositionX = Math.round((iconSize.width * iconAnchorPoint.x) - (badgeSizeW / 2f)) + offset;
        }

        // Vertically the roles are reversed: when the anchor y matches the bottomLeft y the icon
        // is pinned at the offset and the badge moved. Otherwise the badge is pinned and the icon
        // moved down.
        if (iconAnchorPoint.y == BadgePosition.bottomLeft.point.y) {
            iconPositionY = offset;
            badgePositionY = Math.round((iconSize.height * iconAnchorPoint.y) - (badgeSizeH / 2f)) + offset;
        } else {
            iconPositionY = Math.round((badgeSizeH / 2f) - (iconSize.height * iconAnchorPoint.y)) + offset;
            badgePositionY = offset;
        }

        PointF badgePosition = new PointF(badgePositionX, badgePositionY);

        // Calculate entire Bitmap size
        float mapIconSizeXWithoutBadge = iconSize.width;
        float mapIconSizeYWithoutBadge = iconSize.height;

        // Width is half the badge, plus the larger part of the icon on either side of the anchor,
        // plus the offset on both sides. For example, badge 30, icon 40, anchor x 1 and offset 2
        // give 15 + 40 + 4 = 59 px.
        float newBitmapWidth = (badgeSizeW / 2f) + (mapIconSizeXWithoutBadge * Math.max(iconAnchorPoint.x, 1f - iconAnchorPoint.x)) + (offset * 2);
        float newBitmapHeight = (badgeSizeH / 2f) + (mapIconSizeYWithoutBadge * Math.max(iconAnchorPoint.y, 1f - iconAnchorPoint.y)) + (offset * 2);

        Size newBitmapSize = new Size(newBitmapWidth, newBitmapHeight);

        // Create bitmap
        Bitmap out = Bitmap.createBitmap(Math.round(newBitmapSize.width), Math.round(newBitmapSize.height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);

        // Draw on bitmap - Icon
        Bitmap scaledIcon = Bitmap.createScaledBitmap(style.icon, Math.round(iconSize.width), Math.round(iconSize.height), true);
        canvas.drawBitmap(scaledIcon, iconPositionX, iconPositionY, new Paint());

        // Draw on bitmap - Badge
        RectF badgeBounds = new RectF(badgePosition.x, badgePosition.y, badgePosition.x + badgeSizeW, badgePosition.y + badgeSizeH);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(style.backgroundColor);

        if (labelText != null) {
            Typeface tf = style.typeface;

            Rect bounds = new Rect(Math.round(badgeBounds.left), Math.round(badgeBounds.top), Math.round(badgeBounds.right), Math.round(badgeBounds.bottom));
            // A corner radius of half the shorter side makes the ends fully round: a circle when
            // the badge is square, a pill when it is wider.
            float radius = Math.min(badgeBounds.height(), badgeBounds.width()) / 2f;
            canvas.drawRoundRect(badgeBounds, radius, radius, paint);
            // This overwrites bounds with the text's own bounds, so subtracting their exact centre
            // from the badge centre centres the glyphs in both directions.
            textPaint.getTextBounds(labelText, 0, labelText.length(), bounds);
            textPaint.setTypeface(tf);
            canvas.drawText(labelText, (badgeBounds.centerX() - bounds.exactCenterX()), (badgeBounds.centerY() - bounds.exactCenterY()), textPaint);
        } else {

            // Paint the background.
            Bitmap iconBitmapInBadge = style.badgeIcon;

            float radius = Math.min(badgeBounds.height(), badgeBounds.width()) / 2f;
            canvas.drawRoundRect(badgeBounds, radius, radius, paint);

            // Paint the icon on canvas.
            Paint imgPaint = new Paint();
            imgPaint.setAntiAlias(true);
            imgPaint.setColor(Color.WHITE);
            canvas.drawBitmap(iconBitmapInBadge, null, badgeBounds, imgPaint);
        }

        // Change density.
        if (changeDensity) {
            // Bitmap density is set to the dpi value matching the display scale.
            int displayScaleInt = Math.round(displayScale * DisplayMetrics.DENSITY_DEFAULT);
            out.setDensity(displayScaleInt);
        }

        return out;
    }


        static final class Size {
            public float width;
            public float height;

            public Size(float width, float height) {
                this.width = width;
                this.height = height;
            }

            public final String toString() {
                StringBuilder builder = new StringBuilder(64);
                builder.append("Size{");
                builder.append("width=");
                builder.append(width);
                builder.append(", ");
                builder.append("height=");
                builder.append(height);
                builder.append('}');
                return builder.toString();
            }
        }

}
