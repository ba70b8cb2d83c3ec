/*
 * Callbacks run around keying an encrypted database, receiving the wrapper type.
 */
package com.belsaro.android.lib.db;

public abstract class SQLiteDatabaseHook {

    public abstract void preKey(SQLiteDatabase database);
    public abstract void postKey(SQLiteDatabase database);

}
