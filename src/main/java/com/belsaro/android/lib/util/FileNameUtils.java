package com.belsaro.android.lib.util;

import org.apache.commons.io.FilenameUtils;

/**
 * File name parts, as commons-io FilenameUtils gives them: getBaseName("/a/b/c.txt") = "c",
 * getExtension("/a/b/c.txt") = "txt", getFullPath("/a/b/c.txt") = "/a/b/". A null name gives null.
 */
public class FileNameUtils {

    private FileNameUtils() {
    }

    public static String getBaseName(String fileName) {
        return FilenameUtils.getBaseName(fileName);
    }

    public static String getExtension(String fileName) {
        // A name without a dot gives "", e.g. "/a/b/c"; only the last dot counts, so "a.tar.gz"
        // gives "gz".
        return FilenameUtils.getExtension(fileName);
    }

    public static String getFullPath(String fileName) {
        return FilenameUtils.getFullPath(fileName);
    }
}
