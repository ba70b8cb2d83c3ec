/*
 * STAND-IN for the MuPDF viewer library (com.belsaro.mupdf, a native MuPDF engine that does not
 * run on the JVM). A link of a page: its rectangle in PDF points.
 */
package com.belsaro.mupdf;

import android.graphics.RectF;

public class LinkInfo {

    public final RectF rect;

    public LinkInfo(float left, float top, float right, float bottom) {
        rect = new RectF(left, top, right, bottom);
    }
}
