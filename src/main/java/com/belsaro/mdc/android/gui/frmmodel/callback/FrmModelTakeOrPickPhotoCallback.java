/*
 * Callback that receives the Bitmap produced by a photo request.
 */
package com.belsaro.mdc.android.gui.frmmodel.callback;

import android.graphics.Bitmap;

public interface FrmModelTakeOrPickPhotoCallback {
    void onPhoto(Bitmap bmp);
}
