package com.quadarix.mapssdk;

import java.io.File;

/** Where a dataset's files are cached, and the file name used for a URL. */
final class FileCache {
    String filePath;

    FileCache(String dataSetId) {
        String root = AssetUtils.getRootPath();
        // Without a root path, the dataset id alone is used as a relative path.
        filePath = root != null ? root + File.separator + dataSetId : dataSetId;
    }

    /**
     * The file name for a URL: path and query without scheme and host, every character other than a letter,
     * digit, '-' or '_' replaced by '_' (so an image keeps its extension as the last "_" part).
     */
    static String getFileName(String url) {
        if (url == null) return "";
        String s = url;
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            int slash = s.indexOf('/', scheme + 3);
            // A URL with a host but no path gives an empty name.
            s = slash >= 0 ? s.substring(slash + 1) : "";
        }
        while (s.startsWith("/")) s = s.substring(1);
        return s.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    static String fileNameFor(String url) {
        return getFileName(url);
    }
}
