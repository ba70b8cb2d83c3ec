/*
 * STAND-IN for net.sqlcipher.database.SQLiteException (SQLCipher for Android): carries the platform
 * SQLite error that the stand-in SQLiteDatabase hands back.
 */
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {

    public SQLiteException() {
        super();
    }

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
