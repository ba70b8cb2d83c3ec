/*
 * Checked exception holding either a SQLCipher or a platform SQLiteException. Each constructor
 * sets one field and leaves the other null.
 */
package com.belsaro.android.lib.db;

import net.sqlcipher.database.SQLiteException;

public class SQLException extends Exception {

	private SQLiteException sqLiteExceptionCph = null;
	private android.database.sqlite.SQLiteException sqLiteException = null;

	public SQLException(SQLiteException e){
		this.sqLiteExceptionCph = e;
	}

	public SQLException(android.database.sqlite.SQLiteException e){
		this.sqLiteException = e;
	}
}
