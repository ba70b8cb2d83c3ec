/*
 * Gson-mapped width and height of an icon; both stay 0 when the JSON omits them.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/** Icon size in dp. */
public class ImageSize {
    @SerializedName("width")
    int width;
    @SerializedName("height")
    int height;

    public ImageSize() {
    }

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
