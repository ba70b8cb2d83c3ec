/*
 * STAND-IN for net.sqlcipher.database.SQLiteStatement (SQLCipher for Android): hands on to the
 * platform android.database.sqlite.SQLiteStatement. See SQLiteDatabase: no encryption here.
 */
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement mStatement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        mStatement = statement;
    }

    public void execute() {
        mStatement.execute();
    }

    public long executeInsert() {
        return mStatement.executeInsert();
    }

    public int executeUpdateDelete() {
        return mStatement.executeUpdateDelete();
    }

    public long simpleQueryForLong() {
        return mStatement.simpleQueryForLong();
    }

    public String simpleQueryForString() {
        return mStatement.simpleQueryForString();
    }

    public final long getUniqueId() {
        return mStatement.getUniqueId();
    }

    public void bindNull(int index) {
        mStatement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        mStatement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        mStatement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        mStatement.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        mStatement.bindBlob(index, value);
    }

    public void clearBindings() {
        mStatement.clearBindings();
    }

    public void close() {
        mStatement.close();
    }
}
