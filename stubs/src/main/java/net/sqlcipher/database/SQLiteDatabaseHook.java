/*
 * STAND-IN for net.sqlcipher.database.SQLiteDatabaseHook (SQLCipher for Android): called before and
 * after the point where SQLCipher would key the database. See SQLiteDatabase: no encryption here.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
