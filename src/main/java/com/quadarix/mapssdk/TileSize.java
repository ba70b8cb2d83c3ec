package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.QuadaRixException;

/**
 * The pixel size of the floor plan tiles: 256 (x1) or 512 (x2).
 */
public enum TileSize {
    X1(256),
    X2(512);

    final int pixelSize;

    TileSize(int pixelSize) {
        this.pixelSize = pixelSize;
    }

    /**
     * @return the tile size of the given pixel size
     * @throws QuadaRixException if it is neither 256 nor 512
     */
    static TileSize validate(int pixelSize) {
        // Only the exact pixel sizes 256 and 512 are accepted.
        for (TileSize size : values()) {
            if (size.pixelSize == pixelSize) {
                return size;
            }
        }
        // Unchecked, so callers are not forced to catch it.
        throw new QuadaRixException("Invalid tile size: " + pixelSize + " (use MapControl.TILE_SIZE_X1 or TILE_SIZE_X2)");
    }
}
