package com.belsaro.mdc.android.gui.frmmodel.callback;

import android.content.Intent;

/**
 * Receives results routed by request code or form id through FrmModelController.
 */
public interface FrmModelResultCallback {

    /**
     * this callback is called to retrieve the result of a request
     *
     * @param requestCode The integer request code identifying who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child
     * @param data An Intent, which can return result data to the caller
     *
     */
    void onResult(int requestCode, int resultCode, Intent data);

}
