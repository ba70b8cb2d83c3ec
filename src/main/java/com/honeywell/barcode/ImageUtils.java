package com.honeywell.barcode;

import android.os.Environment;

import com.honeywell.misc.HSMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Debug helper: writes raw frame bytes to a file in the app's external files folder. */
public class ImageUtils {
    public static boolean SaveRawImage(String fileName, byte[] data) {
        if (fileName == null || data == null) return false;
        // Writes to the shared public Pictures directory, creating it if needed.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) return false;
        // A file of the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            HSMLog.e(e);
            return false;
        }
    }
}
