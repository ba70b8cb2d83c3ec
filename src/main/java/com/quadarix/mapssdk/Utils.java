/*
 * Static helpers shared across the SDK: id generation, null-tolerant string and list checks, a
 * type-checked cast, ARGB alpha replacement, a screen-size test, and appending a pixel size to
 * image URLs as query parameters. Its only shared state is the atomic counter behind generateId.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Small helpers of the SDK. */
final class Utils {
    /**
     * getAndIncrement is atomic, so concurrent callers get distinct values until the int wraps
     * past Integer.MAX_VALUE.
     */
    private static final AtomicInteger ID = new AtomicInteger(0);

    enum ImageUrlMode { DEFAULT }

    enum UrlScaleMode { DEFAULT }

    private Utils() {
    }

    /** Next process-wide integer id (0, 1, 2, ...). */
    static int generateId() {
        return ID.getAndIncrement();
    }

    static String generateUniqueId() {
        // A random (version 4) UUID in its 36-character textual form.
        return UUID.randomUUID().toString();
    }

    static boolean isNotEmpty(String s) {
        // Null and "" both count as empty; a whitespace-only string such as " " does not.
        return s != null && !s.isEmpty();
    }

    static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    static <T> boolean addIfNotPresent(List<T> list, T item) {
        // Returns false without adding when the list or item is null, or when an equal item is
        // already present. contains is a linear scan, so each call costs O(n).
        if (list == null || item == null || list.contains(item)) return false;
        return list.add(item);
    }

    static <T> boolean addToList(List<T> list, T item) {
        return addIfNotPresent(list, item);
    }

    static <T> List<T> toList(List<T> list) {
        // Always returns a new ArrayList, so the caller can change it without touching the input;
        // null gives an empty list.
        return list != null ? new ArrayList<>(list) : new ArrayList<T>();
    }

    static <T> T castAs(Class<T> type, Object o) {
        // Yields null for a null or wrongly typed object instead of throwing ClassCastException.
        return type.isInstance(o) ? type.cast(o) : null;
    }

    static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the alpha byte, e.g. color 0xFF336699 with alpha 128
        // gives 0x80336699; alpha is clamped, so 300 acts as 255 and -5 as 0.
        return (color & 0x00FFFFFF) | ((Math.max(0, Math.min(255, alpha))) << 24);
    }

    static boolean isTablet(Context context) {
        // The mask keeps only the size bits, so both large and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Appends the requested pixel size to an image URL (query parameters width/height). */
    static String getSizedImageUrl(String url, int height, int width, ImageUrlMode mode) {
        return appendSize(url, height, width);
    }

    static String getScaledImageUrl(String url, int height, int width, UrlScaleMode mode) {
        return appendSize(url, height, width);
    }

    private static String appendSize(String url, int height, int width) {
        // A null URL or a non-positive width or height returns the URL unchanged.
        if (url == null || width <= 0 || height <= 0) return url;
        return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
    }
}
