package com.quadarix.mapssdk;

/** The kinds of downloadable resources of a dataset, with the folder each is cached in. */
enum UrlResourceGroupType {
    TYPE_JSON("json"),
    TYPE_IMAGES("images"),
    TYPE_EXT_IMAGES("ext_images"),
    TYPE_TILES("tiles");

    /**
     * Changing a folder name changes where that group's files are looked up in the cache.
     */
    final String folderName;

    UrlResourceGroupType(String folderName) {
        this.folderName = folderName;
    }
}
