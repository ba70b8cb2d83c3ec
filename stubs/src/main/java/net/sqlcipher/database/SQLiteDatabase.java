/*
 * STAND-IN for net.sqlcipher.database.SQLiteDatabase (SQLCipher for Android, net.zetetic).
 * SQLCipher's native library does not load on the JVM (Robolectric), so this class hands every call
 * on to Android's own android.database.sqlite.SQLiteDatabase.
 * THE PASSWORD IS ACCEPTED AND NOT USED: databases opened through this stand-in are plain,
 * unencrypted SQLite files. Only the members that com.belsaro.android.lib.db calls are here.
 * rawExecSQL("SELECT sqlcipher_export('db')") is emulated by copying the schema and rows of main
 * into the attached database; the KEY of an ATTACH is parsed and ignored by SQLite.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;
    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

    private static final Pattern EXPORT = Pattern.compile(
            "^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE = Pattern.compile(
            "^\\s*CREATE\\s+(TEMP\\s+|TEMPORARY\\s+)?(UNIQUE\\s+)?(TABLE|INDEX|VIEW|TRIGGER)\\s+(IF\\s+NOT\\s+EXISTS\\s+)?",
            Pattern.CASE_INSENSITIVE);

    /** Cursor factory type of the SQLCipher API; the stand-in uses the platform cursors. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase mDb;
    private boolean mLockingEnabled = true;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /** Nothing to load: the platform SQLite is used. */
    public static synchronized void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return openDatabase(path, password, factory, flags, null);
    }

    /**
     * Opens path with the platform SQLite. The hook's preKey/postKey run around the point where
     * SQLCipher would key the database; password is not used.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags, SQLiteDatabaseHook hook) {
        try {
            // factory is not passed on, so the platform's own cursors are used. SQLCipher builds
            // query cursors with a given factory.
            SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
            if (hook != null) {
                hook.preKey(db);
                hook.postKey(db);
            }
            return db;
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /** The platform database this stand-in hands on to. */
    public android.database.sqlite.SQLiteDatabase getPlatformDatabase() {
        return mDb;
    }

    public void rawExecSQL(String sql) {
        try {
            Matcher m = EXPORT.matcher(sql);
            if (m.matches()) {
                export(m.group(1));
                return;
            }
            String trimmed = sql.trim();
            if (trimmed.regionMatches(true, 0, "SELECT", 0, 6) || trimmed.regionMatches(true, 0, "PRAGMA", 0, 6)) {
                Cursor c = mDb.rawQuery(trimmed, null);
                try {
                    c.moveToFirst();
                } finally {
                    c.close();
                }
            } else {
                mDb.execSQL(trimmed);
            }
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /**
     * What sqlcipher_export does, on plain databases: creates the schema objects of main in the
     * attached database target and copies every table's rows.
     */
    private void export(String target) {
        String schema = "\"" + target.replace("\"", "\"\"") + "\"";
        List<String[]> objects = new ArrayList<>();
        Cursor c = mDb.rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%' "
                + "ORDER BY CASE type WHEN 'table' THEN 0 WHEN 'index' THEN 1 ELSE 2 END", null);
        try {
            while (c.moveToNext()) objects.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
        } finally {
            c.close();
        }
        for (String[] o : objects) {
            Matcher m = CREATE.matcher(o[2]);
            if (!m.find()) continue;
            mDb.execSQL(o[2].substring(0, m.end()) + schema + "." + o[2].substring(m.end()));
        }
        for (String[] o : objects) {
            if (!"table".equals(o[0])) continue;
            String table = "\"" + o[1].replace("\"", "\"\"") + "\"";
            mDb.execSQL("INSERT INTO " + schema + "." + table + " SELECT * FROM main." + table);
        }
        mDb.execSQL("PRAGMA " + schema + ".user_version = " + mDb.getVersion());
    }

    public void close() {
        mDb.close();
    }

    /** Kept as a flag only: the platform database does its own locking. */
    public void setLockingEnabled(boolean lockingEnabled) {
        mLockingEnabled = lockingEnabled;
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public boolean inTransaction() {
        return mDb.inTransaction();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return mDb.rawQuery(sql, selectionArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        String[] args = null;
        if (selectionArgs != null) {
            args = new String[selectionArgs.length];
            // Every argument is bound as text here, and a byte[] becomes its toString() text.
            // SQLCipher's Object[] overload binds numbers and blobs by their type.
            for (int i = 0; i < args.length; i++) args[i] = selectionArgs[i] == null ? null : String.valueOf(selectionArgs[i]);
        }
        return rawQuery(sql, args);
    }

    public void execSQL(String sql) {
        try {
            mDb.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            // A null bindArgs runs the statement with nothing bound here. SQLCipher, like the
            // platform, throws IllegalArgumentException for it.
            mDb.execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try {
            return new SQLiteStatement(mDb.compileStatement(sql));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }
}
