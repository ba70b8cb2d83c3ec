/*
 * STAND-IN for the MuPDF viewer library (see MuPDFCore): taps on a page. A tap inside a form field
 * gives the page index, the field name, its widget type (7 = signature), its value and the part
 * of the page under the field as a bitmap; a tap elsewhere gives onClickOutOfField().
 */
package com.belsaro.mupdf;

import android.graphics.Bitmap;

public interface OnClickFieldListener {

    void onClickInField(int index, String fieldName, int widgetType, String fieldValue, Bitmap backgroundBitmap);

    void onClickOutOfField();
}
