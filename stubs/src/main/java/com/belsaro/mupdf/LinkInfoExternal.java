/*
 * STAND-IN for the MuPDF viewer library (see MuPDFCore): a link to a URL.
 */
package com.belsaro.mupdf;

public class LinkInfoExternal extends LinkInfo {

    public final String url;

    public LinkInfoExternal(float left, float top, float right, float bottom, String url) {
        super(left, top, right, bottom);
        this.url = url;
    }
}
