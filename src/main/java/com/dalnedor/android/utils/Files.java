package com.dalnedor.android.utils;

import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Files utility functions
 */
@SuppressWarnings("unused")
public class Files {

    public static File createTempFile(String prefix, String suffix) throws IOException {
        return File.createTempFile(prefix, suffix, null);
    }

    public static String getMimeType(String filename) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Splits on literal dots; the last piece is taken as the extension, or the whole name if
        // there is no dot.
        String[] exts = filename.split("[.]");

        if (exts != null && exts.length > 0 && filename.endsWith(exts[exts.length - 1])) {
            mime.getMimeTypeFromExtension(exts[exts.length - 1]);
        }

        boolean ok = Strings.isNotNullOrEmptyAND(filename);

        return mime.getMimeTypeFromExtension(exts[exts.length - 1]);
    }

    public static String getMimeType(File file) {
        return getMimeType(file.getName());
    }

    /**
     * Copy the content of an input file in output buffer
     * @param src File input
     * @param dest File output
     * @return true if success, false otherwise
     * @throws IOException thrown if fails to do operation
     */
    public static boolean copyFile(File src, File dest) throws IOException {
        if (src.exists()) {
            if (!dest.exists()) {
                dest.createNewFile();
                // After creating dest, the recursive call takes the stream branch, since dest now
                // exists.
                return copyFile(src, dest);
            } else {
                return copyFile(new FileInputStream(src), new FileOutputStream(dest));
            }
        } else {
            return false;
        }
    }

    /**
     * Closes both streams when done, so callers must not reuse them.
     */
    public static boolean copyFile(InputStream src, OutputStream dest) throws IOException {
        byte[] buf = new byte[1024];
        int len = 0;
        // Stops on a read of 0 or -1.
        while ((len = src.read(buf)) > 0) {
            dest.write(buf, 0, len);
        }
        dest.flush();
        src.close();
        dest.close();
        return true;
    }

    public static boolean copyFile(String src, String dest) throws IOException {
        File srcFile = new File(src);
        File destFile = new File(dest);
        return copyFile(srcFile, destFile);
    }

    public static boolean copyFile(File src, OutputStream dest) throws IOException {
        return copyFile(new FileInputStream(src), dest);
    }

    public static boolean copyFile(File src, String dest) throws IOException {
        return copyFile(src, new File(dest));
    }

    public static byte[] getByteArrayFromFile(File file) throws FileNotFoundException, IOException {
        byte[] ret = null;
        ByteArrayOutputStream baos;
        InputStream fis;
        fis = new FileInputStream(file);
        baos = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        int len = 0;

        while ((len = fis.read(buf)) > 0) {
            baos.write(buf, 0, len);
        }

        fis.close();
        baos.flush();
        baos.close();
        ret = baos.toByteArray();

        return ret;
    }

    public static byte[] getByteArrayFromInputStream(InputStream fis) throws FileNotFoundException, IOException {
        byte[] ret = null;
        ByteArrayOutputStream baos;
        baos = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        int len = 0;

        while ((len = fis.read(buf)) > 0) {
            baos.write(buf, 0, len);
        }

        fis.close();
        baos.flush();
        baos.close();
        ret = baos.toByteArray();

        return ret;
    }

    public static byte[] getByteArrayFromFile(String file) throws FileNotFoundException, IOException {
        return getByteArrayFromFile(new File(file));
    }

    /**
     * Write text to file
     * @param file File output
     * @param text Text to write
     * @throws FileNotFoundException thrown if cannot found the file output
     * @throws IOException thrown if fails to do operation
     */
    public static void writeTextToFile(File file, String text) throws FileNotFoundException, IOException {
        // Writes only into an existing file; a missing file is silently skipped.
        if (file.exists()) {
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter os = new OutputStreamWriter(fos);
            os.write(text);
            os.flush();
            os.close();
        }
    }

     /**
     * Save byte array buffer in the output file
     *
     * @param buf  Buffer data
     * @param file File output
     * @return true if success, false otherwise
     * @throws IOException thrown if fails to do operation
     */
    public static boolean writeByteArrayToFile(byte[] buf, File file) throws IOException {
        if (buf == null || file == null) {
            return false;
        }

        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(buf);
        fos.flush();
        fos.close();

        return true;
    }

    /**
     * Get extension of file
     * @param f File
     * @return Extension
     */
    public static String getFileExtension(File f) {
        return getFileExtension(f.getName());
    }

    /**
     * Get extension of filename
     * @param filename Name of file
     * @return Extension
     */
    public static String getFileExtension(String filename) {
        String ext = "";
        // Uses the last dot, e.g. "a.tar.gz" gives "gz"; no dot gives "".
        int mid = filename.lastIndexOf(".");
        if (mid > -1) {
            ext = filename.substring(mid + 1);
        }
        return ext;
    }

    /**
     * @param file File to transform in base64
     * @return Base64 corresponds to file content
     * @throws IOException thrown if fails to do operation
     */
    public static String getBase64StringFromFile(File file) throws IOException {
        return getBase64StringFromFile(getByteArrayFromFile(file));
    }

    public static String getBase64StringFromFile(String file) throws IOException {
       return getBase64StringFromFile(new File(file));
    }

    public static String getBase64StringFromFile(byte[] buf) throws IOException {
        String ret = null;

        if (buf != null) {
            // NO_WRAP keeps the output on a single line.
            ret = Base64.encodeToString(buf, Base64.NO_WRAP);
        }

        return ret;
    }

    public static byte[] getByteArrayFromBase64String(String bs64) {
        byte[] ret = null;

        // Empty or null input yields null rather than an empty array.
        if (bs64 != null && !bs64.equals("")) {
            ret = Base64.decode(bs64, Base64.NO_WRAP);
        }

        return ret;
    }

    /**
     * Copy base64 to file
     * @param base64 Base64 to write
     * @param file File output
     * @return true if succes, false otherwise
     * @throws IOException thrown if fails to do operation
     */
    public static boolean copyBase64StringToFile(String base64, File file) throws IOException {
        boolean ret = false;

        if(file != null) {
            byte[] buf = getByteArrayFromBase64String(base64);

            if (buf != null) {
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(buf);
                fos.flush();
                fos.close();

                ret = true;
            }
        }

        return ret;
    }

    /**
     * * Date last modified
     * @param file File
     * @return Data last modified
     */
    public static String getLastModifiedString(File file) {
        String ret = "";
        if (file != null) {
            long lastModifiedTimestamp = file.lastModified();
            if (lastModifiedTimestamp > 0) {
                // kk is the 1-24 hour field, so midnight prints as 24.
                ret = Dates.getStringFromDate(lastModifiedTimestamp, "dd/MM/yyyy - kk:mm");
            }
        }

        return ret;
    }

    public static String getDimensionsString(File file) {
        String ret = "";

        long size = file.length();

        // Zero-length or missing files give "".
        if (size > 0) {
            if (size > 1024) {
                float ksize = size / 1024f;
                if (ksize > 1024) {
                    float msize = ksize / 1024f;
                    // Rounds to two decimals, e.g. 1572864 bytes gives 1.5 MB.
                    msize = (float) Math.round(msize * 100) / 100;
                    ret = msize + " MB";
                } else {
                    ksize = (float) Math.round(ksize * 100) / 100;
                    ret = ksize + " KB";
                }
            } else {
                ret = size + " bytes";
            }
        }

        return ret;
    }

    public static String getDirectoryString(File file) {
        String directory = "";
        directory = file.getParent();
        // Rewrites the primary storage path to a shorter form for display.
        directory = directory.replace("storage/emulated/0", "sdcard");
        return directory;
    }

    /**
     * Remove directory
     * @param path Path of directory
     * @return true if success, false otherwise
     */
    public static boolean removeDirectory(String path) {
        File dir = new File(path);

        if (!dir.isDirectory())
            return false;

        // Deletes only direct children; a non-empty subdirectory fails to delete and so does the
        // parent.
        File[] files = dir.listFiles();

        for (File subf : files) {
            subf.delete();
        }

        return dir.delete();
    }

    /**
     * Get the list of directories contained in the input directory
     * @param path Path of directory to get the list directories
     * @return Directories names
     */
    public static ArrayList<String> getSubDirectoriesName(String path) {
        ArrayList<String> dirs = new ArrayList<>();

        File dir = new File(path);

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            for (File f : files) {
                if (f.isDirectory()) {
                    dirs.add(f.getName());
                }
            }
        }

        return dirs;
    }

}
