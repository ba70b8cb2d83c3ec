/*
 * Maps (name, folder) pairs to files under a root folder in the app's files directory, and reads
 * and writes them as bytes, streams or Gson JSON. The root is set once by initialize, or lazily by
 * prepare from the SDK's context. Relative lookups go through base, which calls prepare, so a
 * removed root is recreated. Failures come back as null or false, mostly logged through dbglog,
 * while readAll passes its IOException on. Cached downloads keep their Last-Modified header in a
 * side file, which deleteFile removes along with them.
 */
package com.quadarix.mapssdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Files of the SDK, under the app's files directory ("quadarix/"). A file is named by (name, folder): a
 * relative folder is taken under that root, a null folder means the root; an absolute name or folder is used
 * as it is.
 */
final class AssetUtils {
    private static final String TAG = AssetUtils.class.getSimpleName();
    private static final String ROOT_FOLDER = "quadarix";
    /**
     * A file's side file is named after the file plus this suffix, for example
     * maps/a.json.lastmodified.
     */
    private static final String LAST_MODIFIED_SUFFIX = ".lastmodified";
    private static final AssetUtils INSTANCE = new AssetUtils();
    /**
     * Written under the class lock in initialize and read without the lock everywhere else.
     * Volatile makes the value set there visible to those reads. It stays null until a context is
     * available.
     */
    private static volatile File root;

    private AssetUtils() {
    }

    static AssetUtils getInstance() {
        return INSTANCE;
    }

    static synchronized void initialize(Context context) {
        // Only the first call with a context sets the root. Later calls, or a call with a null
        // context, change nothing.
        if (root == null && context != null) {
            root = new File(context.getApplicationContext().getFilesDir(), ROOT_FOLDER);
            root.mkdirs();
        }
    }

    static boolean isInitialized() {
        return root != null;
    }

    /** Makes sure the root exists (initializing from the SDK's context when needed). */
    static void prepare() {
        // Callers need not call initialize first. If QuadaRix has no context either, the root
        // stays null.
        if (root == null) initialize(QuadaRix.getApplicationContext());
        // Recreates the root if it was deleted after initialization, for example by
        // deleteDirectory(null).
        if (root != null && !root.exists()) root.mkdirs();
    }

    static String getRootPath() {
        prepare();
        return root != null ? root.getAbsolutePath() : null;
    }

    private static File base(String folder) {
        prepare();
        // A null folder means the root itself, which is null when no context was ever available.
        if (folder == null) return root;
        File f = new File(folder);
        // Without a root, a relative folder is returned as is and stays relative.
        return f.isAbsolute() || root == null ? f : new File(root, folder);
    }

    static File getFile(String name, String folder) {
        File n = new File(name);
        // An absolute name ignores the folder. For example, ("a.json", "maps") gives
        // <root>/maps/a.json, while ("/x/a.json", "maps") gives /x/a.json.
        return n.isAbsolute() ? n : new File(base(folder), name);
    }

    static File getFile(String path) {
        return getFile(path, null);
    }

    static File getDirectory(String folder) {
        File d = base(folder);
        // The result of mkdirs is ignored, so the directory is returned even if it could not be
        // created.
        d.mkdirs();
        return d;
    }

    static boolean createFolder(String folder) {
        File d = base(folder);
        // True if the folder already existed or was just created.
        return d.isDirectory() || d.mkdirs();
    }

    static boolean fileExists(String name, String folder) {
        // False for a null name, a missing file and a directory alike.
        return name != null && getFile(name, folder).isFile();
    }

    static InputStream openInputStream(String name, String folder) {
        try {
            // A missing or unreadable file raises FileNotFoundException, an IOException, and so
            // gives null.
            return new FileInputStream(getFile(name, folder));
        } catch (IOException e) {
            return null;
        }
    }

    static boolean deleteFile(String name, String folder) {
        File f = getFile(name, folder);
        // The side file is removed first and its result is ignored, so the return value reports
        // only the main file.
        new File(f.getPath() + LAST_MODIFIED_SUFFIX).delete();
        return f.delete();
    }

    static boolean deleteFile(String path) {
        return deleteFile(path, null);
    }

    static boolean deleteDirectory(String folder) {
        // With a null folder this deletes the whole root, which prepare recreates on its next use.
        return deleteRecursive(base(folder));
    }

    private static boolean deleteRecursive(File f) {
        // listFiles returns null for a plain file, which is then deleted directly. Failures on
        // children are ignored, but a folder that still holds something fails its own delete.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteRecursive(c);
        }
        return f.delete();
    }

    static boolean moveFile(String name, String toFolder) {
        // The source is resolved against the root only. It keeps its file name inside the target
        // folder.
        File from = getFile(name, null);
        File dir = base(toFolder);
        dir.mkdirs();
        return from.isFile() && from.renameTo(new File(dir, from.getName()));
    }

    static byte[] readFile(String name, String folder) {
        InputStream in = openInputStream(name, folder);
        // Null when the file cannot be opened; otherwise its whole content.
        if (in == null) return null;
        try {
            return readAll(in);
        } catch (IOException e) {
            dbglog.LogE(TAG, "readFile: " + e.getMessage());
            return null;
        } finally {
            // The stream is closed whether readAll returns or throws.
            close(in);
        }
    }

    static File writeFile(String name, String folder, byte[] data) {
        File f = getFile(name, folder);
        // Missing parent folders are made first. FileOutputStream then replaces any earlier
        // content of the file.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return f;
        } catch (IOException e) {
            dbglog.LogE(TAG, "writeFile: " + e.getMessage());
            return null;
        }
    }

    /** Copies the stream into (name, folder) and returns the absolute path, or null. */
    static String writeAsset(String name, String folder, InputStream in) {
        try {
            // The whole stream is read into memory before writing. It is not closed here; the
            // caller owns it.
            File f = writeFile(name, folder, readAll(in));
            return f != null ? f.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    static File saveStream(File file, InputStream in) {
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(readAll(in));
            }
            return file;
        } catch (IOException e) {
            dbglog.LogE(TAG, "saveStream: " + e.getMessage());
            return null;
        }
    }

    /** Stores the Last-Modified header received for a cached file. */
    static void writeText(File file, String text) {
        // The header is written as UTF-8 into the side file. A failure is only logged, so the
        // cached file itself stays usable.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file.getPath() + LAST_MODIFIED_SUFFIX), StandardCharsets.UTF_8)) {
            w.write(text);
        } catch (IOException e) {
            dbglog.LogE(TAG, "writeText: " + e.getMessage());
        }
    }

    /** The Last-Modified header stored for the file, else the file's own time as an HTTP date. */
    static String getLastModifiedHeader(File file) {
        File side = new File(file.getPath() + LAST_MODIFIED_SUFFIX);
        // When no side file exists, or reading it fails, the method falls back to the file's
        // modification time.
        if (side.isFile()) {
            try (InputStream in = new FileInputStream(side)) {
                return new String(readAll(in), StandardCharsets.UTF_8).trim();
            } catch (IOException ignored) {
            }
        }
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        // HTTP dates are in GMT. A missing file has lastModified 0, which formats as "Thu, 01 Jan
        // 1970 00:00:00 GMT".
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(file.lastModified()));
    }

    static <T> T readObject(String name, String folder, Class<T> type) {
        File f = getFile(name, folder);
        // A missing file gives null without a log entry. A failed parse is logged and also gives
        // null.
        if (!f.isFile()) return null;
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, type);
        } catch (Exception e) {
            dbglog.LogE(TAG, "readObject: " + e.getMessage());
            return null;
        }
    }

    static <T> List<T> readList(String name, Class<T> type) {
        // Lists are looked up under the root only, with no folder.
        File f = getFile(name, null);
        if (!f.isFile()) return null;
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            // The parameterized ArrayList type makes Gson build elements of the given class
            // instead of generic maps.
            List<T> list = new Gson().fromJson(r, TypeToken.getParameterized(ArrayList.class, type).getType());
            return list;
        } catch (Exception e) {
            dbglog.LogE(TAG, "readList: " + e.getMessage());
            return null;
        }
    }

    static File writeObject(String name, String folder, Object object) {
        // The object is stored as UTF-8 JSON. The result is the written file, or null if writing
        // failed.
        return writeFile(name, folder, new Gson().toJson(object).getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is copied in 8 KB chunks until read returns -1 at its end. A non-empty buffer
        // makes read block until at least one byte arrives. The stream is not closed here.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * A failure while closing is ignored, because the data has already been read by then.
     */
    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
