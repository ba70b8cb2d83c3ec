package com.belsaro.mdc.android.gui.frmmodel.callback;

/**
 * The int argument identifies the permission asked for.
 */
public interface FrmModelRequestPermissionCallback {

    /**
     * Callback called when a permission is granted
     */
    void onPermissionGranted(int permission);

    /**
     * Callback called when a permission is denied
     */
    void onPermissionDenied(int permission);
}
