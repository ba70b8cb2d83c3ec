package com.dalnedor.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap utility functions
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Bitmaps {

    /**
     * Save a bitmap to file
     * @param bm Bitmap
     * @param format Format to save (JPEG, PNG)
     * @param quality Quality
     * @param file File to save
     * @return true if success, false otherwise
     */
    public static boolean saveBitmapToFile(Bitmap bm, Bitmap.CompressFormat format, int quality, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The compress result is ignored, so true means only that the stream was written and
            // closed.
            bm.compress(format, quality, out);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scale a bitmap
     * @param bitmap Bitmap to scale
     * @param reqWidth Width
     * @param reqHeight Height
     * @return Bitmap with size set
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        Bitmap resource = null;

        if(bitmap != null) {
            // Filtering is enabled for smoother scaling; the source bitmap is left untouched.
            resource = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }

        return resource;
    }

    /**
     * Scale a file image
     * @param file File
     * @param reqWidth Width
     * @param reqHeight Height
     * @return Bitmap with size set
     */
    public static Bitmap scaleBitmap(File file,
                                     int reqWidth, int reqHeight) {
        Bitmap scalledBitmap = null;

        if(file != null && file.exists()) {
            String file_path = file.getAbsolutePath();
            final Bitmap originalBitmap = BitmapFactory.decodeFile(file_path);

            if(originalBitmap != null) {
                scalledBitmap = scaleBitmap(originalBitmap, reqWidth, reqHeight);
                // The decoded bitmap is recycled after scaling, so only the scaled copy survives;
                // at the same size the scaling returns the decoded bitmap itself, which is kept.
                if (scalledBitmap != originalBitmap) {
                    originalBitmap.recycle();
                }
            }
        }

        return scalledBitmap;
    }

    /**
     * Scale a bitmap image
     * @param bitmap Bitmap to scale
     * @param reqWidth Width
     * @param reqHeight Height
     * @param image Image to save
     * @param format Format to save (JPEG, PNG)
     * @param quality Quality
     * @return true if success, false otherwise
     */
    public static boolean scaleBitmap(Bitmap bitmap,
                                      int reqWidth, int reqHeight,
                                      File image,
                                      Bitmap.CompressFormat format, int quality) throws IOException {
        boolean ret = false;

        if(bitmap != null) {
            Bitmap finalBitmap = scaleBitmap(bitmap, reqWidth, reqHeight);
            if (finalBitmap != null) {
                // Creates the target if missing; saveBitmapToFile then overwrites it.
                if (!image.exists()) {
                    image.createNewFile();
                }

                ret = saveBitmapToFile(finalBitmap, format, quality, image);
            }
        }

        return ret;
    }

    /**
     * Scale a file image
     * @param file File
     * @param reqWidth Width
     * @param reqHeight Height
     * @param image Image to save
     * @param format Format to save (JPEG, PNG)
     * @param quality Quality
     * @return true if success, false otherwise
     */
    public static boolean scaleBitmap(File file,
                                      int reqWidth, int reqHeight,
                                      File image,
                                      Bitmap.CompressFormat format, int quality) throws IOException {
        boolean ret = false;

        if(file != null && file.exists()) {
            String file_path = file.getAbsolutePath();
            final Bitmap originalBitmap = BitmapFactory.decodeFile(file_path);

            if(originalBitmap != null) {
                ret = scaleBitmap(originalBitmap, reqWidth, reqHeight, image, format, quality);
                // Only the decoded source is recycled; the scaled bitmap created inside is not
                // returned.
                originalBitmap.recycle();
            }
        }

        return ret;
    }
}
