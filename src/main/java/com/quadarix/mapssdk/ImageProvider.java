package com.quadarix.mapssdk;

import java.util.List;

/**
 * Loads (and caches) the images of the map data: display rule icons, location images.
 */
public interface ImageProvider {
    void loadImageAsync(String imageUrl, OnSingleImageLoadedListener listener);

    /**
     * One listener is told about the whole list of URLs.
     */
    void loadImagesAsync(List<String> imageUrlList, OnMultipleImagesLoadedListener listener);

    void clearCache();

    void terminate();
}
