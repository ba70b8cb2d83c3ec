/*
 * Opens FrmSignatureAdvanced through Robolectric with the intent extras it reads (PDF path,
 * signature field name, background PNG path) and checks what it does next. The checks cover the
 * licence label once background work has had time to post back, a cancelled result when the sign
 * item is picked with nothing captured or with no PDF file, a stylus stroke whose first touch has
 * zero pressure, and Bitmaps.scaleBitmap asked for an image's own size. Each test that opens the
 * form first constructs an AppHost. The only state the tests share is the TemporaryFolder rule,
 * which JUnit renews for every test.
 */
package com.belsaro.mdc.android.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsaro.mdc.android.run.AppHost;
import com.dalnedor.android.namirialfea.DalnedorFEASignatureView;
import com.dalnedor.android.namirialfea.DalnedorSignatureFieldTest;
import com.dalnedor.android.utils.Bitmaps;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The advanced (graphometric) signature form, opened with the extras the summary panel gives it: the licence
 * check is refused (its server stand-in always refuses), the form says so and the PDF is not signed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class FrmSignatureAdvancedTest {

    // JUnit creates this folder before each test and deletes it afterwards, so the PDF, the
    // missing-file path and the PNG never carry over from one test to another.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void refusedLicenceIsShownAndNothingIsSigned() throws Exception {
        // The AppHost is constructed and then dropped, so only what its constructor does takes
        // part in the test.
        new AppHost();
        File pdf = DalnedorSignatureFieldTest.pdfWithSignatureField(tmp);
        // The bytes are read before the form opens so the final assertArrayEquals can show the
        // file was left unchanged byte for byte.
        byte[] before = Files.readAllBytes(pdf.toPath());

        // the extras PanelQuestionAnswerSummary puts in the bundle it opens the form with
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmSignatureAdvanced.class)
                .putExtra(FrmSignatureAdvanced.KEY_EXTRA_PDF_FILE_NAME, pdf.getAbsolutePath())
                .putExtra(FrmSignatureAdvanced.KEY_EXTRA_SIGN_FIELD_NAME, "Firma1")
                .putExtra(FrmSignatureAdvanced.KEY_EXTRA_SIGN_BACKGROUND_PNG_FILE_NAME, "");
        // setup() carries the activity through create, start and resume and makes it visible, so
        // the form has already read its extras when this returns.
        FrmSignatureAdvanced form = Robolectric.buildActivity(FrmSignatureAdvanced.class, intent).setup().get();
        // Forty rounds of 50 ms of main-looper time plus 5 ms of real sleep give about 2 s of
        // looper time and 200 ms of wall time, so results posted to the main thread from
        // background work can arrive and run before the label is read.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }

        // The whole label text is compared with the localized string, so any extra prefix or
        // suffix fails the test.
        TextView licence = form.findViewById(R.id.tvLicenseData);
        assertEquals(form.getString(R.string.msgSignatureLicenceRefused), licence.getText().toString());

        // "Sign" with nothing captured: the form returns cancelled and the PDF stays as it was
        RoboMenu menu = new RoboMenu(form);
        // The menu is filled by calling onCreateOptionsMenu directly; findItem(1) depends on the
        // form giving its sign item the id 1 and returns null if that id changes.
        form.onCreateOptionsMenu(menu);
        form.onOptionsItemSelected(menu.findItem(1));
        // RESULT_CANCELED is 0, which is also an activity's result when setResult is never called,
        // so this holds whether the form sets it or not.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        assertArrayEquals(before, Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void signWithoutThePdfReturnsCancelled() throws Exception {
        new AppHost();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmSignatureAdvanced.class)
                .putExtra(FrmSignatureAdvanced.KEY_EXTRA_PDF_FILE_NAME, new File(tmp.getRoot(), "missing.pdf").getAbsolutePath())
                .putExtra(FrmSignatureAdvanced.KEY_EXTRA_SIGN_FIELD_NAME, "Firma1")
                .putExtra(FrmSignatureAdvanced.KEY_EXTRA_SIGN_BACKGROUND_PNG_FILE_NAME, "");
        FrmSignatureAdvanced form = Robolectric.buildActivity(FrmSignatureAdvanced.class, intent).setup().get();
        // idle() runs only the tasks already due, without moving the clock on as the first test's
        // loop does; the path given points at a file that was never created in the folder.
        shadowOf(Looper.getMainLooper()).idle();

        // "Sign" on a form that has no PDF to sign: it closes cancelled
        RoboMenu menu = new RoboMenu(form);
        form.onCreateOptionsMenu(menu);
        form.onOptionsItemSelected(menu.findItem(1));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        // isFinishing turns true once finish() has been called, which shows the form closes and
        // does not only set its result.
        assertTrue(form.isFinishing());
    }

    @Test
    public void stylusStrokeStartingWithoutPressureDoesNotFreezeThePad() throws Exception {
        // a tablet with a supported stylus: the view takes stylus input only
        ShadowBuild.setModel("GT-N7000");
        // Build.MODEL is changed before the form is built so that the view reads the new model
        // when it is created; Robolectric resets it between tests.
        new AppHost();
        File pdf = DalnedorSignatureFieldTest.pdfWithSignatureField(tmp);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmSignatureAdvanced.class)
                .putExtra(FrmSignatureAdvanced.KEY_EXTRA_PDF_FILE_NAME, pdf.getAbsolutePath())
                .putExtra(FrmSignatureAdvanced.KEY_EXTRA_SIGN_FIELD_NAME, "Firma1")
                .putExtra(FrmSignatureAdvanced.KEY_EXTRA_SIGN_BACKGROUND_PNG_FILE_NAME, "");
        FrmSignatureAdvanced form = Robolectric.buildActivity(FrmSignatureAdvanced.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // If no pad is found this is null, and the test fails with a NullPointerException instead
        // of an assertion message.
        DalnedorFEASignatureView pad = findPad(form.getWindow().getDecorView());

        // the pen touches down before it reports pressure, then moves on pressing (a watchdog
        // thread, so a pad that never returns fails the test instead of hanging it)
        Thread pen = new Thread(() -> {
            // The event times run 0, 20 and 30 ms, all from downTime 0; only this first event has
            // pressure 0, which is the case under test.
            pad.dispatchTouchEvent(stylus(MotionEvent.ACTION_DOWN, 40, 40, 0f, 0));
            pad.dispatchTouchEvent(stylus(MotionEvent.ACTION_MOVE, 140, 60, 0.6f, 20));
            pad.dispatchTouchEvent(stylus(MotionEvent.ACTION_UP, 150, 62, 0.5f, 30));
        });
        // As a daemon, a pen thread stuck inside the pad cannot keep the JVM running after the
        // test ends.
        pen.setDaemon(true);
        pen.start();
        // join waits at most 60 s; if the thread is still alive, one of the three dispatches has
        // not returned.
        pen.join(60000);
        assertFalse("the pad froze on the stroke", pen.isAlive());

        // the stroke is taken and the pad answers again
        assertTrue(pad.isStylusTouched());
        assertFalse(pad.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scalingAnImageToItsOwnSizeReturnsADrawableBitmap() throws Exception {
        File png = tmp.newFile("sign.png");
        // A blank 40 by 30 bitmap written as PNG; PNG is lossless, so the quality of 100 has no
        // effect. Native graphics mode makes this a real encoded file that scaleBitmap can decode.
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The target 40 by 30 equals the source size, so the requested scale factor is 1 in both
        // directions.
        Bitmap scaled = Bitmaps.scaleBitmap(png, 40, 30);
        assertFalse(scaled.isRecycled());
        assertEquals(40, scaled.getWidth());
    }

    // Depth-first search through children in index order; it returns the first
    // DalnedorFEASignatureView met, or null when the tree holds none.
    private static DalnedorFEASignatureView findPad(View view) {
        if (view instanceof DalnedorFEASignatureView) {
            return (DalnedorFEASignatureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DalnedorFEASignatureView found = findPad(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Builds a one-pointer event from pointer id 0 with stylus tool type and stylus source,
    // downTime 0, no meta or button state, precision 1 on both axes, and device id, edge flags and
    // flags all 0; the events are never recycled.
    private static MotionEvent stylus(int action, float x, float y, float pressure, long time) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.id = 0;
        props.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = pressure;
        coords.size = 0.1f;
        return MotionEvent.obtain(0, time, action, 1, new MotionEvent.PointerProperties[]{props},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 0, 0, android.view.InputDevice.SOURCE_STYLUS, 0);
    }
}
