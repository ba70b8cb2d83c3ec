/*
 * A full-screen activity that shows the scanner preview layout, asks for camera permission when it
 * is missing, and closes once a plugin reports a result. onCreate sets the window flags and may
 * request permission before setting the layout. onRequestPermissionsResult sets the layout again
 * on grant or backs out on denial. While started, the activity listens to PluginManager; on a
 * result it stops the preview and plugins and finishes, and a back press closes the camera first.
 */
package com.honeywell.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.honeywell.barcode.GlobalState;
import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.PluginMonitorEventListener;
import com.honeywell.plugins.SwiftPlugin;

public class HSMCameraPreview extends Activity implements PluginMonitorEventListener {
    /**
     * The request code that onRequestPermissionsResult matches against.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 0;

    public void onCreate(Bundle b) {
        HSMLog.trace();
        try {
            super.onCreate(b);
            InitializeUI();
            // The layout is set even while the permission request is still pending.
            setContentView();
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so plugin events arrive only while the activity is
        // started.
        PluginManager.addPluginMonitorEventListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PluginManager.removePluginMonitorEventListener(this);
    }

    private void InitializeUI() {
        HSMLog.trace();
        try {
            // requestWindowFeature must run before any content view is set, which is why
            // InitializeUI comes before setContentView in onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // On grant, the layout is set again.
                    setContentView();
                } else {
                    // Denial goes through onBackPressed, so the camera is closed before the
                    // activity finishes.
                    this.onBackPressed();
                }
                return;
            }
        }
    }

    private void setContentView() {
        // Looks up the layout id by name at run time through GlobalState instead of using a
        // generated constant.
        setContentView(GlobalState.getResId(getApplication(), "layout", "hsm_preview"));
    }

    @Override
    public void onBackPressed() {

        HSMLog.trace();
        CameraManager.getInstance(getApplicationContext()).closeCamera();
        try {
            this.finish();
        } catch (Exception ex) {
            HSMLog.e(ex);
        }
    }

    @Override
    public void onPluginAdded(SwiftPlugin plugin) {

    }

    @Override
    public void onPluginResultFound() {
        // Stops the preview and all plugins, then finishes the activity.
        CameraManager.getInstance(this).stopPreview();
        PluginManager.stopPlugins();
        this.finish();
    }

    @Override
    public void onPluginRemoved(SwiftPlugin plugin) {

    }
}
