package com.quadarix.mapssdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.InputStream;

/**
 * Makes the bitmaps of the map: images downloaded or taken from resources (sized in dp, optionally
 * tinted) and marker icons (the display rule's icon, with the location's name as a label under it
 * when the rule shows labels, in the label font set through MapControl).
 */
final class BitmapDecoder {
    static final String TAG = "BitmapDecoder";

    /**
     * Static and shared by every map. A change affects only icons built after it.
     */
    private static Typeface labelFont = Typeface.DEFAULT;
    private static int labelStyle = Typeface.NORMAL;
    private static boolean labelHalo = true;
    private static int labelTextSize = 12;

    private BitmapDecoder() {
    }

    static void setLabelFont(Typeface font) {
        // Null resets to the default typeface.
        labelFont = font != null ? font : Typeface.DEFAULT;
    }

    /**
     * A Typeface style constant, combined with the font when a label is drawn.
     */
    static void setLabelStyle(int style) {
        labelStyle = style;
    }

    /**
     * @param halo draw a white outline around the label text
     */
    static void setLabelFontFlag(boolean halo) {
        labelHalo = halo;
    }

    static void setLabelTextSize(int sizeSp) {
        // Zero or negative resets to 12.
        labelTextSize = sizeSp > 0 ? sizeSp : 12;
    }

    /**
     * Decodes a downloaded image; null when it is no bitmap format Android reads (e.g. SVG).
     */
    static Bitmap decode(InputStream stream, String url) {
        if (stream == null) {
            return null;
        }
        // Consumes the stream but does not close it.
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null && dbglog.isDeveloperMode()) {
            dbglog.LogW(TAG, "Image could not be decoded: " + url);
        }
        return bitmap;
    }

    /**
     * Draws a drawable resource into a bitmap of width x height (dp when inDp, else pixels),
     * tinted with tintColor unless it is 0.
     */
    static Bitmap loadDrawable(int resId, int tintColor, int width, int height, boolean inDp) {
        Context context = QuadaRix.getApplicationContext();
        if (context == null) {
            return null;
        }
        Resources res = context.getResources();
        // dp to pixels, e.g. 24 dp at density 2.75 is 66 px.
        int w = inDp ? Math.round(width * DisplayDensity.getDensity()) : width;
        int h = inDp ? Math.round(height * DisplayDensity.getDensity()) : height;
        // Bitmap.createBitmap throws on a zero or negative size.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Drawable drawable;
        try {
            // The theme is passed so that theme attributes in the drawable resolve.
            drawable = res.getDrawable(resId, context.getTheme());
        } catch (Resources.NotFoundException e) {
            return null;
        }
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // mutate keeps the color filter from reaching other drawables that share this resource's
        // state.
        drawable = drawable.mutate();
        // 0 (fully transparent) means no tint, so a transparent tint cannot be asked for.
        if (tintColor != 0) {
            // SRC_IN keeps the drawable's alpha and replaces its color, so transparent pixels stay
            // transparent.
            drawable.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        }
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    static Bitmap decodeBitmap(int resId, int tintColor, int width, int height, boolean inDp) {
        return loadDrawable(resId, tintColor, width, height, inDp);
    }

    static Bitmap decodeResource(int resId, int tintColor, int width, int height, boolean inDp) {
        return loadDrawable(resId, tintColor, width, height, inDp);
    }

    static Bitmap loadTintedBitmap(int resId, int color, int width, int height, boolean inDp) {
        return loadDrawable(resId, color, width, height, inDp);
    }

    /**
     * The icon of a display rule that names a drawable resource, at the rule's icon size.
     */
    static BitmapDescriptor createIcon(LocationDisplayRule rule, Context context) {
        // 24 dp when the rule gives no size.
        int w = rule.getIconWidth() > 0 ? rule.getIconWidth() : 24;
        int h = rule.getIconHeight() > 0 ? rule.getIconHeight() : 24;
        Bitmap bitmap = loadDrawable(rule.getIconResourceId(), rule.getIconTintColor(), w, h, true);
        // Falls back to the standard marker when the drawable cannot be loaded.
        return bitmap != null ? BitmapDescriptorFactory.fromBitmap(bitmap) : BitmapDescriptorFactory.defaultMarker();
    }

    /**
     * The marker icon of a location: the rule's icon (or the default marker) and, when the rule
     * shows labels and the location has a name, the name under it.
     */
    static MarkerIconCache createMarkerIcon(LocationDisplayRule rule, MPLocation location, String name, String locationId,
                                            boolean requiresBitmapIcon) {
        MarkerIconCache cache = new MarkerIconCache(MarkerIconCache.POI_MARKER);
        // Source order: the rule's bitmap, then the location's bitmap, then a drawable resource.
        Bitmap icon = rule != null ? rule.getIcon() : null;
        if (icon == null && location != null) {
            icon = location.getMarkerBitmap();
        }
        // The default icon is used when the caller needs a bitmap or the rule names no resource.
        if (icon == null && (requiresBitmapIcon || rule == null || rule.getIconResourceId() == 0)) {
            icon = loadDrawable(LocationDisplayRuleManager.defaultMarkerIcon, 0, 24, 24, true);
        } else if (icon == null) {
            icon = loadDrawable(rule.getIconResourceId(), rule.getIconTintColor(),
                    rule.getIconWidth() > 0 ? rule.getIconWidth() : 24, rule.getIconHeight() > 0 ? rule.getIconHeight() : 24, true);
        }
        boolean showLabel = rule != null && rule.isShowLabel() && name != null && !name.isEmpty();
        if (icon == null) {
            // A 1x1 placeholder, so that the sizes and the descriptor below always have a bitmap.
            icon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        // the icon alone (no label), centred: what getMarkerBitmap and the live badges read
        cache.scaledBitmap = icon;
        if (showLabel) {
            int limit = rule.getLabelMaxCharLength();
            // With limit 5, "Meeting room" becomes "Meeti…". A limit of 0 or less keeps the whole
            // name.
            String label = limit > 0 && name.length() > limit ? name.substring(0, limit) + "…" : name;
            cache.bitmap = withLabel(icon, label);
            // the anchor stays at the icon's center
            cache.anchorX = 0.5f;
            // A 48 px icon over a 30 px label gives height 78, so anchorY = 24/78 ≈ 0.31.
            cache.anchorY = (icon.getHeight() / 2f) / cache.bitmap.getHeight();
        } else {
            cache.bitmap = icon;
            // An anchor of 0 or less counts as unset and gives the center.
            cache.anchorX = rule != null && rule.getIconAnchorU() > 0 ? rule.getIconAnchorU() : 0.5f;
            cache.anchorY = rule != null && rule.getIconAnchorV() > 0 ? rule.getIconAnchorV() : 0.5f;
        }
        cache.width = cache.bitmap.getWidth();
        cache.height = cache.bitmap.getHeight();
        return cache;
    }

    private static Bitmap withLabel(Bitmap icon, String label) {
        float density = DisplayDensity.getDensity();
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(labelFont, labelStyle));
        paint.setTextSize(labelTextSize * density);
        paint.setColor(Color.BLACK);
        Rect bounds = new Rect();
        paint.getTextBounds(label, 0, label.length(), bounds);
        // 2 dp and at least 1 px, e.g. 6 px at density 3.
        int halo = labelHalo ? Math.max(1, Math.round(2 * density)) : 0;
        int textW = Math.max(1, bounds.width()) + 2 * halo;
        // Font spacing rather than the text bounds, so descenders and the line gap fit whatever
        // the label's glyphs.
        int textH = Math.max(1, Math.round(paint.getFontSpacing())) + 2 * halo;
        int w = Math.max(icon.getWidth(), textW);
        int h = icon.getHeight() + textH;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(icon, (w - icon.getWidth()) / 2f, 0, null);
        // Subtracting bounds.left centers the visible glyphs, not their advance.
        float x = (w - bounds.width()) / 2f - bounds.left;
        // ascent is negative, so the baseline sits one ascent below the top of the label area.
        float y = icon.getHeight() + halo - paint.ascent();
        if (labelHalo) {
            TextPaint outline = new TextPaint(paint);
            outline.setStyle(Paint.Style.STROKE);
            // The stroke is centered on the glyph edge, so a width of 2*halo puts halo pixels
            // outside it.
            outline.setStrokeWidth(halo * 2);
            outline.setColor(Color.WHITE);
            // The outline is drawn first so that the black fill lands on top of it.
            canvas.drawText(label, x, y, outline);
        }
        canvas.drawText(label, x, y, paint);
        return out;
    }

    /**
     * The marker options of a location with its icon (hidden until the render pass shows it).
     */
    static MarkerOptions createMarkerOptions(MarkerIconCache icon, MPLocation location) {
        // Built once and kept on the icon for later markers.
        if (icon.descriptor == null && icon.bitmap != null) {
            icon.descriptor = BitmapDescriptorFactory.fromBitmap(icon.bitmap);
        }
        MarkerOptions options = new MarkerOptions()
                .position(location.getLatLng())
                .anchor(icon.anchorX, icon.anchorY)
                .title(location.getName())
                .visible(false);
        if (icon.descriptor != null) {
            options.icon(icon.descriptor);
        }
        return options;
    }

    static MarkerOptions decode(MarkerIconCache icon, MPLocation location) {
        return createMarkerOptions(icon, location);
    }

    /**
     * Puts the icon on a marker already on the map.
     */
    static void applyIcon(Marker marker, MarkerIconCache icon) {
        if (marker == null || icon == null) {
            return;
        }
        if (icon.descriptor == null && icon.bitmap != null) {
            icon.descriptor = BitmapDescriptorFactory.fromBitmap(icon.bitmap);
        }
        if (icon.descriptor != null) {
            marker.setIcon(icon.descriptor);
        }
        // The anchor is set even when there is no descriptor to apply.
        marker.setAnchor(icon.anchorX, icon.anchorY);
    }
}
