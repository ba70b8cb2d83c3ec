/*
 * Gives one compiled-statement type over either a platform or a SQLCipher statement. Each
 * constructor sets one of two handles. Every method forwards to the platform handle if set, else
 * to the SQLCipher one. With neither set, calls do nothing and getters return 0 or an empty
 * string. Instances come from SQLiteDatabase.compileStatement, which picks the constructor
 * matching the database's backend.
 */
package com.belsaro.android.lib.db;

public class SQLiteStatement {

    /**
     * At most one is non-null for the wrapper's lifetime, since only the constructors assign them.
     */
    private net.sqlcipher.database.SQLiteStatement sqLiteStatementCph = null;
    private android.database.sqlite.SQLiteStatement sqLiteStatement = null;

    public SQLiteStatement(net.sqlcipher.database.SQLiteStatement sqLiteStatement) {
        this.sqLiteStatementCph = sqLiteStatement;
    }

    public SQLiteStatement(android.database.sqlite.SQLiteStatement sqLiteStatement) {
        this.sqLiteStatement = sqLiteStatement;
    }

    public void execute() {
        if (sqLiteStatement != null) {
            sqLiteStatement.execute();
        } else if (sqLiteStatementCph != null) {
            sqLiteStatementCph.execute();
        }
    }

    /**
     * Returns the new row id as reported by the backend, or 0 when no statement is held.
     */
    public long executeInsert() {
        if (sqLiteStatement != null) {
            return sqLiteStatement.executeInsert();
        } else if (sqLiteStatementCph != null) {
            return sqLiteStatementCph.executeInsert();
        }

        return 0;
    }

    /**
     * Returns the number of rows changed, or 0 when no statement is held.
     */
    public int executeUpdateDelete() {
        if (sqLiteStatement != null) {
            return sqLiteStatement.executeUpdateDelete();
        } else if (sqLiteStatementCph != null) {
            return sqLiteStatementCph.executeUpdateDelete();
        }

        return 0;
    }

    /**
     * Reads the first column of the first result row, as for SELECT COUNT(*).
     */
    public long simpleQueryForLong() {
        if (sqLiteStatement != null) {
            return sqLiteStatement.simpleQueryForLong();
        } else if (sqLiteStatementCph != null) {
            return sqLiteStatementCph.simpleQueryForLong();
        }

        return 0;
    }

    /**
     * Returns an empty string, not null, when no statement is held.
     */
    public String simpleQueryForString() {
        if (sqLiteStatement != null) {
            return sqLiteStatement.simpleQueryForString();
        } else if (sqLiteStatementCph != null) {
            return sqLiteStatementCph.simpleQueryForString();
        }

        return "";
    }

    public final long getUniqueId () {
        if (sqLiteStatement != null) {
            return sqLiteStatement.getUniqueId();
        } else if (sqLiteStatementCph != null) {
            return sqLiteStatementCph.getUniqueId();
        }

        return 0;
    }

    /**
     * Bind indexes start at 1 and follow the ? placeholders in order; bindings persist across
     * executions until clearBindings.
     */
    public void bindNull(int index) {
        if (sqLiteStatement != null) {
            sqLiteStatement.bindNull(index);
        } else if (sqLiteStatementCph != null) {
            sqLiteStatementCph.bindNull(index);
        }
    }

    public void bindLong(int index, long value) {
        if (sqLiteStatement != null) {
            sqLiteStatement.bindLong(index, value);
        } else if (sqLiteStatementCph != null) {
            sqLiteStatementCph.bindLong(index, value);
        }
    }

    public void bindDouble(int index, double value) {
        if (sqLiteStatement != null) {
            sqLiteStatement.bindDouble(index, value);
        } else if (sqLiteStatementCph != null) {
            sqLiteStatementCph.bindDouble(index, value);
        }
    }

    public void bindString(int index, String value) {
        if (sqLiteStatement != null) {
            sqLiteStatement.bindString(index, value);
        } else if (sqLiteStatementCph != null) {
            sqLiteStatementCph.bindString(index, value);
        }
    }

    public void bindBlob(int index, byte[] value) {
        if (sqLiteStatement != null) {
            sqLiteStatement.bindBlob(index, value);
        } else if (sqLiteStatementCph != null) {
            sqLiteStatementCph.bindBlob(index, value);
        }
    }

    public void clearBindings() {
        if (sqLiteStatement != null) {
            sqLiteStatement.clearBindings();
        } else if (sqLiteStatementCph != null) {
            sqLiteStatementCph.clearBindings();
        }
    }

    /**
     * Releases the native statement once it is no longer needed.
     */
    public void close() {
        if (sqLiteStatement != null) {
            sqLiteStatement.close();
        } else if (sqLiteStatementCph != null) {
            sqLiteStatementCph.close();
        }
    }

}
