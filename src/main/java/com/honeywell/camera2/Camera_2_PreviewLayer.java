/*
 * A preview view that opens the camera as soon as it is constructed, then starts plugins; tearing
 * down stops plugins first, then closes the camera. startScanning and stopScanning repeat those
 * two steps.
 */
package com.honeywell.camera2;

import android.content.Context;
import android.view.SurfaceHolder;

import com.honeywell.misc.HSMLog;
import com.honeywell.plugins.PluginManager;

public class Camera_2_PreviewLayer extends AutoFitTextureView implements SurfaceHolder.Callback {

    private Camera_2_Manager cameraMgr = null;
    private Context context;

    public Camera_2_PreviewLayer(Context context){
        super(context);
        this.context =  context;
        instantiateSurface();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        destroySurface();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }


    /**
     * Any exception is logged and swallowed, so callers get no sign that the camera failed to
     * open.
     */
    private void instantiateSurface() {
        HSMLog.trace();

        try {

            this.cameraMgr =  Camera_2_Manager.getInstance(context);
            // The camera is opened before the plugins are started.
            cameraMgr.open(1,this,this.cameraMgr.isFrontCameraUsed);
            PluginManager.startPlugins();
        } catch (Exception e) {
            HSMLog.e(e);
        }
    }

    /**
     * If instantiateSurface failed before cameraMgr was assigned, cameraMgr is null here; the
     * resulting exception is caught and logged.
     */
    public void destroySurface() {
        HSMLog.trace();
        try {

            PluginManager.stopPlugins();
            this.cameraMgr.closeCamera();

        } catch (Exception e) {
            HSMLog.e(e);
        }
    }
    public void startScanning(){
        instantiateSurface();
    }


    public void stopScanning(){
        destroySurface();
    }
}
