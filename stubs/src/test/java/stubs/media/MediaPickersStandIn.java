package stubs.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the device's camera app and its gallery and document pickers, which a device starts for the app's
 * implicit intents (ACTION_IMAGE_CAPTURE, ACTION_GET_CONTENT image/*, ACTION_OPEN_DOCUMENT). Robolectric starts no
 * other app: the host hands each such intent here, and the stand-in answers the requesting activity as the other app
 * would, through Robolectric's ShadowActivity.receiveResult: the camera writes a JPEG into the EXTRA_OUTPUT uri the
 * app gave, the pickers return the uri of a file they hold (a JPEG, or the document set by {@link #setDocument}).
 * Any other intent is left unanswered, as when no app on the device takes it.
 */
public final class MediaPickersStandIn {

    private static File sDocument;

    private MediaPickersStandIn() {
    }

    /** The file the document picker returns next (null: a small text file it makes). */
    public static void setDocument(File document) {
        sDocument = document;
    }

    /** @return true if the intent was one of a picker's and the requester got its result */
    public static boolean answer(Activity requester, Intent intent) {
        try {
            String action = intent.getAction();
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (out == null) return false;
                try (OutputStream os = requester.getContentResolver().openOutputStream(out)) {
                    picture(Color.rgb(30, 120, 200)).compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                shadowOf(requester).receiveResult(intent, Activity.RESULT_OK, null);
                return true;
            }
            if (Intent.ACTION_GET_CONTENT.equals(action) && intent.getType() != null && intent.getType().startsWith("image/")) {
                File f = new File(requester.getCacheDir(), "gallery/IMG_0001.jpg");
                f.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(f)) {
                    picture(Color.rgb(200, 80, 40)).compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                shadowOf(requester).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
                return true;
            }
            if (Intent.ACTION_OPEN_DOCUMENT.equals(action)) {
                File f = sDocument;
                if (f == null) {
                    f = new File(requester.getCacheDir(), "documents/ddt-0001.txt");
                    f.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(f)) {
                        os.write("Documento di trasporto 0001\n".getBytes(StandardCharsets.UTF_8));
                    }
                }
                shadowOf(requester).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
                return true;
            }
        } catch (Exception e) {
            System.out.println("MediaPickersStandIn: " + e);
        }
        return false;
    }

    private static Bitmap picture(int color) {
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(color);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        c.drawRect(160, 120, 480, 360, p);
        return bmp;
    }
}
