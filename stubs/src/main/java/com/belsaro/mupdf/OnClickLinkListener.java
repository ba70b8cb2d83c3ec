/*
 * STAND-IN for the MuPDF viewer library (see MuPDFCore): taps on the links of a page.
 */
package com.belsaro.mupdf;

public interface OnClickLinkListener {

    void onClickInLinkInternal(LinkInfoInternal link);

    void onClickInLinkExternal(LinkInfoExternal link);

    void onClickInLinkRemote(LinkInfoRemote link);
}
