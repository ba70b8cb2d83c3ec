/*
 * STAND-IN for the MuPDF viewer library (see MuPDFCore): a link to a page of the same document.
 */
package com.belsaro.mupdf;

public class LinkInfoInternal extends LinkInfo {

    public final int pageNumber;

    public LinkInfoInternal(float left, float top, float right, float bottom, int pageNumber) {
        super(left, top, right, bottom);
        this.pageNumber = pageNumber;
    }
}
