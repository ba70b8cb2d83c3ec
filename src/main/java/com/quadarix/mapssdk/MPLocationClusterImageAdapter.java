/*
 * Supplies a cluster bitmap and its size, chosen by a string key, for the locations in a cluster.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;

import java.util.List;

public interface MPLocationClusterImageAdapter {
    Bitmap getImage ( String key, List<MPLocation> locations, ImageSize imageSize );
    ImageSize getImageSize( String key, int priority);
}
