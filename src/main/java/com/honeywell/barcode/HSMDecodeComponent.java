package com.honeywell.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.honeywell.camera.CameraManager;

/**
 * The camera preview view of the decoder: holds the preview layer (camera2) and, while
 * scanning is enabled, lets it decode frames.
 */
public class HSMDecodeComponent extends FrameLayout {
    private boolean scanning;

    public HSMDecodeComponent(Context context) {
        super(context);
        init();
    }

    public HSMDecodeComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HSMDecodeComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout editor shows an empty frame without touching the camera.
        if (isInEditMode()) return;
        enableScanning(true);
    }

    public void enableScanning(boolean enable) {
        // Repeating the current state does nothing, so reloadViews runs once per enable.
        if (enable == scanning) return;
        scanning = enable;
        CameraManager cm = CameraManager.getInstance(getContext());
        if (enable) {
            // Cleared first so a reload does not stack preview layers.
            removeAllViews();
            cm.reloadViews(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // The surface goes before the views are removed.
            cm.destroySurface();
            removeAllViews();
        }
    }

    public void dispose() {
        enableScanning(false);
        // Disabling first releases the surface before the CameraManager is disposed.
        CameraManager.getInstance(getContext()).dispose();
    }
}
