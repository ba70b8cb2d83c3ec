/*
 * Hands out marker icon records copied from one lazily built prototype. The first getInstance call
 * loads an 8 by 8 pixel default bitmap, if not loaded yet, and stores its size in the prototype.
 * Every call then returns a new copy that shares the prototype's bitmaps and options but gets its
 * own BitmapDescriptor and type POI_MARKER.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

final class MarkerIconCache  {

    // types
    static final int POI_MARKER = 1;

    int type;
    Bitmap bitmap;
    Bitmap scaledBitmap;
    MarkerOptions markerOptions;
    BitmapDescriptor descriptor;

    int width;
    int height;
    float anchorX;
    float anchorY;

    static Bitmap defaultBitmap;
    static MarkerIconCache instance;

    MarkerIconCache(int type) {
        this.type = type;
        // Anchors default to the image centre, 0.5 on both axes.
        this.anchorX = 0.5F;
        this.anchorY = 0.5F;
    }

    private MarkerIconCache(MarkerIconCache copy) {
        this.markerOptions = copy.markerOptions;
        this.bitmap = copy.bitmap;
        this.scaledBitmap = copy.scaledBitmap;
        this.width = copy.width;
        this.height = copy.height;
        this.anchorX = copy.anchorX;
        this.anchorY = copy.anchorY;
        this.descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        this.type = POI_MARKER;
    }

    static MarkerIconCache getInstance() {

        if (instance == null) {

            if (defaultBitmap == null) {
                loadDefaultBitmap();
            }

            instance = new MarkerIconCache(POI_MARKER);
            instance.bitmap = defaultBitmap;
            instance.width = instance.bitmap.getWidth();
            instance.height = instance.bitmap.getHeight();
        }

        return new MarkerIconCache(instance);
    }

    static void loadDefaultBitmap() {
        LocationDisplayRule.getDefaultLabelCharLimit();
        int size = 8;
        // This needs QuadaRix's resource provider to be available. The decoded drawable is scaled
        // with filtering to size by size pixels.
        defaultBitmap = Bitmap.createScaledBitmap( BitmapFactory.decodeResource(QuadaRix.getResourceProvider().resources, R.drawable.misdk_ph_tr), size, size, true);
    }
}
