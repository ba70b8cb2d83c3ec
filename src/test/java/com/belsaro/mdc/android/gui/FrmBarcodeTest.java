package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.run.DeviceActions;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The camera barcode form reads a QR code from the camera frames (the camera is Robolectric's, fed by
 * the test) with the ML Kit library and returns it in KEY_RETURN_BARCODES; codes the caller lists as
 * exceptions are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class FrmBarcodeTest {

    @Test
    public void mlKitCameraReadsQrCode() throws Exception {
        // The rear camera must exist before the form is built, or the form finds no camera to
        // open.
        DeviceActions.addRearCamera();
        // The ML Kit reader is chosen through config, read when the form is created.
        AppConfig.getInstance().setValue("barcodelibrary", "MLKIT");

        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FrmBarcode.class);
        intent.putStringArrayListExtra(FrmMdcApp.KEY_BARCODE_EXCEPTIONS, new ArrayList<>(Arrays.asList("SKIP-ME")));
        ActivityController<FrmBarcode> controller = Robolectric.buildActivity(FrmBarcode.class, intent).setup();
        FrmBarcode form = controller.get();

        // Creating the surfaces is what starts the camera preview, and with it the frames the
        // reader sees.
        DeviceActions.createSurfaces(form.getWindow().getDecorView()); // the preview surface appears, as on a device
        Camera camera = DeviceActions.camera(form);

        feed(camera, "SKIP-ME");
        // A code on the exceptions list is read but ignored: the form stays open.
        assertTrue(!form.isFinishing());
        feed(camera, "MDC-0001");

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(Arrays.asList("MDC-0001"),
                shadowOf(form).getResultIntent().getStringArrayListExtra(FrmMdcApp.KEY_RETURN_BARCODES));
    }

    /** One camera frame showing a QR code of the text; waits until it is read. */
    private static void feed(Camera camera, String text) throws Exception {
        DeviceActions.showQrCode(camera, text);
        // the frame is read off the main thread, the result comes back through the main looper
        for (int i = 0; i < 200; i++) {
            // Always runs the full 200 passes, about 2 s of real time, idling the main looper each
            // time so a result posted from the reader thread is delivered.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
