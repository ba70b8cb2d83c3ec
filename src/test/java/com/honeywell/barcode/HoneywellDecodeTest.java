/*
 * Two Robolectric tests of the decoding path, each gathering delivered results into a local list
 * through a listener. The first has activation refused, then feeds a camera frame holding a drawn
 * QR code and expects no results from either the frame call or the listener. The second registers
 * a windowing plugin after the plugins have started, pushes one result through
 * PluginManager.onDecode and expects that plugin's listener to receive it.
 */
package com.honeywell.barcode;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.honeywell.camera2.Camera_2_Manager;
import com.honeywell.license.ActivationManager;
import com.honeywell.license.ActivationResult;
import com.honeywell.plugins.PluginManager;
import com.honeywell.plugins.decode.DecodeResultListener;
import com.honeywell.plugins.decode.WindowingPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The decoder's licence stays in force: its activation is refused and a camera frame then decodes to nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HoneywellDecodeTest {

    @Test
    public void withoutLicenceAFrameGivesNoResult() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The refusal is asserted before any frame is fed, so the rest of the test runs without a
        // licence.
        assertEquals(ActivationResult.FAILED_REFUSED, ActivationManager.activate(ctx, "KEY-1"));
        List<HSMDecodeResult> got = new ArrayList<>();
        // The listener is registered before the frame, so any result that got through would show
        // up in got.
        HSMDecoder.getInstance(ctx).addResultListener(results -> {
            for (HSMDecodeResult r : results) got.add(r);
        });

        BitMatrix qr = new QRCodeWriter().encode("ORDER-4711", BarcodeFormat.QR_CODE, 240, 240);
        // The frame is one luminance byte per pixel with a row stride of 320; the 240-wide code
        // starts at column 40, leaving 40 columns on each side (40 + 240 + 40 = 320).
        byte[] frame = new byte[320 * 240];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++)
                if (qr.get(x, y)) frame[y * 320 + 40 + x] = 0;

        assertEquals(0, Camera_2_Manager.getInstance(ctx).onFrame(frame, 320, 240, 320).length);
        assertEquals(0, got.size());
    }

    @Test
    public void aPluginAddedWhileThePreviewRunsGetsTheResults() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<HSMDecodeResult> got = new ArrayList<>();
        WindowingPlugin plugin = new WindowingPlugin(ctx);
        plugin.setWindow(new android.graphics.Rect(0, 0, 100, 100));
        plugin.addResultListener((DecodeResultListener) results -> {
            for (HSMDecodeResult r : results) got.add(r);
        });
        PluginManager.startPlugins();
        // The plugin is added after startPlugins, which is the order under test.
        PluginManager.addPlugin(plugin);
        try {
            PluginManager.onDecode(new HSMDecodeResult[]{new HSMDecodeResult("ORDER-4711".getBytes(), "QR", 0, 0, 'Q', null)});
            assertEquals(1, got.size());
        } finally {
            PluginManager.removePlugin(plugin);
            PluginManager.stopPlugins();
        }
    }
}
