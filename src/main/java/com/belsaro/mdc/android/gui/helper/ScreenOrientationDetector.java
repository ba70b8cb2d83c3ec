/*
 * Turns raw orientation-sensor events into the display's current rotation in degrees.
 * enable(Display) stores the display, starts listening and reports once. After that, each known
 * sensor event re-reads the display rotation and reports it, so the same value can be reported
 * many times.
 */
package com.belsaro.mdc.android.gui.helper;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Reports the screen's rotation, in degrees (0, 90, 180, 270), each time the device's sensor sees it move.
 */
public abstract class ScreenOrientationDetector extends OrientationEventListener {

    private Display mDisplay;

    public ScreenOrientationDetector(Context context) {
        super(context);
    }

    public abstract void onScreenOrientationChanged(int screenOrientation);

    public void enable(Display display) {
        mDisplay = display;
        enable();
        onScreenOrientationChanged(getRotationDegrees());
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Events from a device lying flat, and events arriving before enable(Display), are
        // dropped.
        if (orientation == ORIENTATION_UNKNOWN || mDisplay == null) return;
        onScreenOrientationChanged(getRotationDegrees());
    }

    private int getRotationDegrees() {
        switch (mDisplay.getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }
}
