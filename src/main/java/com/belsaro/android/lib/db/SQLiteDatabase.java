/*
 * Gives callers one database type that wraps either a platform SQLite handle or a SQLCipher
 * handle. openDatabase picks the handle from the trimmed secret, and encrypt converts a plain
 * database file into an encrypted one. Each constructor fills one of two handle fields. Every
 * instance method forwards to the platform handle if it is set, otherwise to the SQLCipher one.
 * When neither is set, methods do nothing or return a default. loadLibs must run before any
 * SQLCipher call, which both openDatabase and encrypt do.
 */
package com.belsaro.android.lib.db;

import android.content.Context;
import android.database.Cursor;

import com.belsaro.android.lib.log.GulliverLibLog;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class SQLiteDatabase {

    /**
     * Log tag for the timing and progress messages below.
     */
    private static final String TAG = "SQLITE_DATABASE";

    /**
     * Each constructor sets exactly one of these two handles and nothing reassigns them later, so
     * the plain-first checks in every method pick the backend chosen at construction.
     */
    private net.sqlcipher.database.SQLiteDatabase sqLiteDatabaseCph = null;
    private android.database.sqlite.SQLiteDatabase sqLiteDatabase = null;

    public SQLiteDatabase(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabaseCph = sqLiteDatabase;
    }

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    /**
     * Loads SQLCipher's native libraries and logs the elapsed milliseconds. Any exception is
     * printed and swallowed, so callers carry on regardless. It is package-private so the open
     * helper can call it too.
     */
    static void loadLibs(Context context) {
        try {
            long currenttm = System.currentTimeMillis();

            net.sqlcipher.database.SQLiteDatabase.loadLibs(context);

            GulliverLibLog.d(TAG, "SQLiteDatabase.loadLibs ts: " + (System.currentTimeMillis() - currenttm));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes an empty secret, which always takes the plain branch below.
     */
    public static SQLiteDatabase openDatabase(Context context, String dbName, int dbVersion) {
        return openDatabase(context, dbName, "", dbVersion);
    }

    public static SQLiteDatabase openDatabase(Context context, String dbName, String secret, int dbVersion) {
        return openDatabase(context, dbName, secret, dbVersion, null);
    }

    /**
     * A null secret, or one that is blank after trimming, selects the platform database; anything
     * else opens SQLCipher keyed with the trimmed secret, so " x " and "x" give the same key. The
     * plain branch uses neither context, dbVersion nor the hook.
     */
    public static SQLiteDatabase openDatabase(Context context, String dbName, String secret, int dbVersion, final SQLiteDatabaseHook databaseHook) {
        if (secret == null) secret = "";
        secret = secret.trim();

        GulliverLibLog.d(TAG, "SQLiteDatabase.loadLibs openDatabase");

        net.sqlcipher.database.SQLiteDatabase db = null;

        if (secret.isEmpty()) {

            // dbVersion is a schema version, not open flags: the file is opened for writing and
            // created if missing; the version is neither checked nor set here.
            android.database.sqlite.SQLiteDatabase database = android.database.sqlite.SQLiteDatabase.openDatabase(dbName, null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE | android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY);
            return new SQLiteDatabase(database);

        } else {

            // Native libraries must be loaded before openDatabase is called on the SQLCipher
            // class.
            loadLibs(context);

            // Likewise opened for writing and created if missing; the caller's hook is adapted so it
            // receives this wrapper type, and a null hook is tolerated in each callback.
            db = net.sqlcipher.database.SQLiteDatabase.openDatabase(dbName, secret, null, net.sqlcipher.database.SQLiteDatabase.OPEN_READWRITE | net.sqlcipher.database.SQLiteDatabase.CREATE_IF_NECESSARY, new net.sqlcipher.database.SQLiteDatabaseHook() {
                @Override
                public void preKey(net.sqlcipher.database.SQLiteDatabase database) {
                    // SQLCipher calls preKey before the key is applied and postKey after it; each
                    // callback gets a fresh wrapper around the same native handle.
                    if (databaseHook != null) databaseHook.preKey(new SQLiteDatabase(database));
                }

                @Override
                public void postKey(net.sqlcipher.database.SQLiteDatabase database) {
                    if (databaseHook != null) databaseHook.postKey(new SQLiteDatabase(database));
                }
            });

            return new SQLiteDatabase(db);
        }
    }

    /**
     * Writes an encrypted copy of fromDatabase to toDatabase, keyed with secret, then deletes the
     * plain source. It returns true only when every step finished. A missing source returns false
     * and touches no file. Any exception is printed and gives false; because the deletes come
     * last, the source then stays in place.
     */
    public static boolean encrypt(Context context, File fromDatabase, File toDatabase, String secret) {
        GulliverLibLog.d(TAG, "SQLiteDatabase.encrypt");

        boolean hasEncrypted = false;

        try {

            if (!fromDatabase.exists()) {
                GulliverLibLog.d(TAG, "SQLiteDatabase.encrypt " + fromDatabase.getAbsolutePath() + " not found");
            } else {
                loadLibs(context);
                GulliverLibLog.d(TAG, "SQLiteDatabase.encrypt plain db file exist");

                // The export goes to a sibling .tmp file first, so /data/app.db becomes
                // /data/app.db.tmp and toDatabase is only written after the export completed.
                // touch creates the empty file to attach.
                String fileTemp = toDatabase.getAbsolutePath() + ".tmp";
                File encryptedTempFile = new File(fileTemp);
                FileUtils.touch(encryptedTempFile);

                long currenttm = System.currentTimeMillis();
                GulliverLibLog.d(TAG, "SQLiteDatabase.encrypt start conversion");
                // Export the plain database into an attached encrypted copy
                net.sqlcipher.database.SQLiteDatabase db = net.sqlcipher.database.SQLiteDatabase.openDatabase(fromDatabase.getAbsolutePath(), "", null, net.sqlcipher.database.SQLiteDatabase.OPEN_READWRITE);
                // Single quotes are doubled to keep the path and key inside their SQL string
                // literals, so a path it's.db becomes 'it''s.db'. String.valueOf turns a null
                // secret into the text null.
                db.rawExecSQL("ATTACH DATABASE '" + encryptedTempFile.getPath().replace("'", "''") + "' AS encrypted KEY '" + String.valueOf(secret).replace("'", "''") + "';");
                // sqlcipher_export copies the schema and data of the main database into the
                // attached encrypted one, which is then detached.
                db.rawExecSQL("SELECT sqlcipher_export('encrypted');");
                db.rawExecSQL("DETACH DATABASE encrypted;");

                // Closing before the copy ensures the temp file holds the finished export.
                db.close();
                GulliverLibLog.d(TAG, "SQLiteDatabase.encrypt end conversion ts: "+ (System.currentTimeMillis() - currenttm));

                currenttm = System.currentTimeMillis();
                FileUtils.copyFile(encryptedTempFile, toDatabase);
                GulliverLibLog.d(TAG, "SQLiteDatabase.encrypt tmp file copied ts: "+ (System.currentTimeMillis() - currenttm));

                // Quiet deletes ignore failures, so leftover files do not change the returned
                // result.
                FileUtils.deleteQuietly(encryptedTempFile);
                FileUtils.deleteQuietly(fromDatabase);

                GulliverLibLog.d(TAG, "SQLiteDatabase.encrypt encrypted");
                hasEncrypted = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasEncrypted;
    }


    public void close() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        } else if (sqLiteDatabaseCph != null) {
            sqLiteDatabaseCph.close();
        }
    }

    public void enableWriteAheadLogging() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.enableWriteAheadLogging();
        } else if (sqLiteDatabaseCph != null) {
            // SQLCipher has no WAL switch here; locking is toggled instead
            sqLiteDatabaseCph.setLockingEnabled(false);
        }
    }

    public void disableWriteAheadLogging() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.disableWriteAheadLogging();
        } else if (sqLiteDatabaseCph != null) {

            // Turns locking back on, reversing the SQLCipher branch of enableWriteAheadLogging.
            sqLiteDatabaseCph.setLockingEnabled(true);
        }
    }

    /**
     * Pair each call with endTransaction: both backends commit at endTransaction only if
     * setTransactionSuccessful was called in between, and roll back otherwise.
     */
    public void beginTransaction() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.beginTransaction();
        } else if (sqLiteDatabaseCph != null) {
            sqLiteDatabaseCph.beginTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.setTransactionSuccessful();
        } else if (sqLiteDatabaseCph != null) {
            sqLiteDatabaseCph.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.endTransaction();
        } else if (sqLiteDatabaseCph != null) {
            sqLiteDatabaseCph.endTransaction();
        }
    }

    /**
     * Returns false when no handle is held.
     */
    public boolean inTransaction() {
        if (sqLiteDatabase != null) {
            return sqLiteDatabase.inTransaction();
        } else if (sqLiteDatabaseCph != null) {
            return sqLiteDatabaseCph.inTransaction();
        }

        return false;
    }

    /**
     * whereArgs fill the ? placeholders in order; returns null when no handle is held.
     */
    public Cursor rawQuery(String sql, String[] whereArgs) {
        Cursor cursor = null;

        if (sqLiteDatabase != null) {
            cursor = sqLiteDatabase.rawQuery(sql, whereArgs);
        } else if (sqLiteDatabaseCph != null) {
            cursor = sqLiteDatabaseCph.rawQuery(sql, whereArgs);
        }

        return cursor;
    }

    public void execSQL(String sql, Object[] bindArgs) {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL(sql, bindArgs);
        } else if (sqLiteDatabaseCph != null) {
            sqLiteDatabaseCph.execSQL(sql, bindArgs);
        }
    }

    public void execSQL(String sql) {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.execSQL(sql);
        } else if (sqLiteDatabaseCph != null) {
            sqLiteDatabaseCph.execSQL(sql);
        }
    }

    /**
     * The statement is wrapped with the same backend as this database, so its calls reach the
     * matching native statement; returns null when no handle is held.
     */
    public SQLiteStatement compileStatement(String sql) {

        SQLiteStatement sqLiteStatement = null;
        if (sqLiteDatabase != null) {
            sqLiteStatement = new SQLiteStatement(sqLiteDatabase.compileStatement(sql));
        } else if (sqLiteDatabaseCph != null) {
            sqLiteStatement = new SQLiteStatement(sqLiteDatabaseCph.compileStatement(sql));
        }

        return sqLiteStatement;
    }

}
