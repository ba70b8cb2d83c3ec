/*
 * Lets a subclass define schema creation and upgrades once, whether the database underneath is
 * platform SQLite or SQLCipher. getWritableDatabase trims the secret: null or blank builds a
 * platform helper, and anything else loads SQLCipher and builds a cipher helper with that key.
 * Both inner helpers forward create, upgrade and open callbacks through the callOn* overloads,
 * which wrap the native handle in SQLiteDatabase before calling the subclass. A new inner helper
 * is built on each getWritableDatabase call. synchronized keeps calls on one instance from
 * overlapping.
 */
package com.belsaro.android.lib.db;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private Context mContext;
    private String mDatabaseName;
    /**
     * May be null; it is treated as empty when a database is requested.
     */
    private String mSecret;
    /**
     * Handed to the inner helper, which compares it with the stored version to choose between
     * onCreate and onUpgrade.
     */
    private int mDatabaseVersion;

    public SQLiteOpenHelper(Context context, String name, int dbVersion) {
        this(context, name, "", dbVersion);
    }

    public SQLiteOpenHelper(Context context, String name, String secret, int dbVersion) {
        this.mContext = context;
        this.mDatabaseName = name;
        this.mSecret = secret;
        this.mDatabaseVersion = dbVersion;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase(null);
    }

    /**
     * The hook is only used on the SQLCipher path; a platform database never calls it. For
     * example, the secret "  k " becomes "k" and opens the cipher helper keyed with "k".
     */
    public synchronized SQLiteDatabase getWritableDatabase(final SQLiteDatabaseHook databaseHook) {
        String secret = (mSecret == null ? "" : mSecret.trim());

        if (secret.isEmpty()) {
            MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(mContext, mDatabaseName, mDatabaseVersion);
            return new SQLiteDatabase(mySQLiteOpenHelper.getWritableDatabase());
        }

        // Native libraries must be loaded before the cipher helper is created.
        SQLiteDatabase.loadLibs(mContext);

        net.sqlcipher.database.SQLiteDatabaseHook cipherHook = new net.sqlcipher.database.SQLiteDatabaseHook() {
            @Override
            public void preKey(net.sqlcipher.database.SQLiteDatabase database) {
                if (databaseHook != null) databaseHook.preKey(new SQLiteDatabase(database));
            }

            @Override
            public void postKey(net.sqlcipher.database.SQLiteDatabase database) {
                if (databaseHook != null) databaseHook.postKey(new SQLiteDatabase(database));
            }
        };

        MySQLiteOpenHelperCph mySQLiteOpenHelperCph = new MySQLiteOpenHelperCph(mContext, mDatabaseName, mDatabaseVersion, cipherHook);
        return new SQLiteDatabase(mySQLiteOpenHelperCph.getWritableDatabase(secret));
    }

    /**
     * Invoked by either inner helper during its open, with the native handle already wrapped;
     * onUpgrade receives the stored and requested versions.
     */
    public abstract void onCreate(SQLiteDatabase database);
    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    /**
     * Runs after every open; does nothing by default.
     */
    public void onOpen(SQLiteDatabase database) {
    }


    /**
     * Declared inner (non-static) so its callbacks can reach the enclosing helper's callOn*
     * methods; the null factory gives default cursors.
     */
    private class MySQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

        public MySQLiteOpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase sqLiteDatabase) {
            callOnCreate(sqLiteDatabase);
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            callOnUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase sqLiteDatabase) {
            callOnOpen(sqLiteDatabase);
        }
    }

    private class MySQLiteOpenHelperCph extends net.sqlcipher.database.SQLiteOpenHelper {

        public MySQLiteOpenHelperCph(Context context, String name, int version, net.sqlcipher.database.SQLiteDatabaseHook hook) {
            super(context, name, null, version, hook);
        }

        @Override
        public void onCreate(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
            callOnCreate(sqLiteDatabase);
        }

        @Override
        public void onUpgrade(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            callOnUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }

        @Override
        public void onOpen(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
            callOnOpen(sqLiteDatabase);
        }
    }


    /**
     * Overloads are chosen by the handle's static type, so each inner helper reaches the wrapper
     * constructor for its own backend.
     */
    private void callOnCreate(android.database.sqlite.SQLiteDatabase sqLiteDatabase) {
        onCreate(new SQLiteDatabase(sqLiteDatabase));
    }

    private void callOnCreate(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
        onCreate(new SQLiteDatabase(sqLiteDatabase));
    }

    private void callOnUpgrade(android.database.sqlite.SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(sqLiteDatabase), oldVersion, newVersion);
    }

    private void callOnUpgrade(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(sqLiteDatabase), oldVersion, newVersion);
    }

    private void callOnOpen(android.database.sqlite.SQLiteDatabase sqLiteDatabase) {
        onOpen(new SQLiteDatabase(sqLiteDatabase));
    }

    private void callOnOpen(net.sqlcipher.database.SQLiteDatabase sqLiteDatabase) {
        onOpen(new SQLiteDatabase(sqLiteDatabase));
    }

}
