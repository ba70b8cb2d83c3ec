/*
 * STAND-IN for net.sqlcipher.database.SQLiteOpenHelper (SQLCipher for Android): hands on to the
 * platform android.database.sqlite.SQLiteOpenHelper. THE PASSWORD OF getWritableDatabase /
 * getReadableDatabase IS ACCEPTED AND NOT USED: the file is plain SQLite. The hook's preKey/postKey
 * run when the platform helper configures the connection, before onCreate/onUpgrade/onOpen.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final PlatformHelper mHelper;
    private final SQLiteDatabaseHook mHook;
    private SQLiteDatabase mDatabase;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, SQLiteDatabaseHook hook) {
        mHook = hook;
        // factory is dropped, so the platform cursors are used, unlike SQLCipher's helper.
        mHelper = new PlatformHelper(context, name, version);
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            return wrap(mHelper.getWritableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
        return getWritableDatabase(password == null ? null : new String(password));
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (mDatabase == null || mDatabase.getPlatformDatabase() != db) mDatabase = new SQLiteDatabase(db);
        return mDatabase;
    }

    private class PlatformHelper extends android.database.sqlite.SQLiteOpenHelper {

        PlatformHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
            if (mHook != null) {
                SQLiteDatabase wrapped = wrap(db);
                mHook.preKey(wrapped);
                mHook.postKey(wrapped);
            }
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onOpen(wrap(db));
        }
    }
}
