/*
 * Thin wrapper over an Android Cursor. Navigation calls delegate directly. Typed getters read by
 * index or by column name. The by-name getters return a default ("", 0 or the epoch Date) when the
 * column is absent. Strings are trimmed, and dates are parsed with the same pattern DAOStatement
 * writes.
 */
package com.belsaro.android.lib.db;

import android.database.Cursor;

import com.belsaro.android.lib.util.StringUtils;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DAOResultset implements Closeable{

	private Cursor cursor;
	private int columnsCount = 0;
	/**
	 * SimpleDateFormat is not thread-safe, so each resultset keeps its own.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public DAOResultset(Cursor cursor){
		this.cursor = cursor;

		// Counted once. If the column names can't be read, for instance with a null cursor, the
		// count is 0.
		try {
			String[] cols  = cursor.getColumnNames();
			columnsCount = cols.length;
		} catch (Exception e) {
			columnsCount = 0;
		}
	}

	public boolean first(){
		return cursor.moveToFirst();
	}

	public boolean next(){
		return cursor.moveToNext();
	}

	public boolean previous(){
		return cursor.moveToPrevious();
	}

	public boolean last(){
		return cursor.moveToLast();
	}

	@Override
	public void close(){
		cursor.close();
	}

	public int getColumnIndex(String columnName){
		return cursor.getColumnIndex(columnName);
	}
	
	
	public int getColumnsCount(){
		return columnsCount;
	}

	public String getString(int columnIndex){
		String value = cursor.getString(columnIndex);
		return StringUtils.trim(value);
	}
	
	/**
	 * A missing column yields "" rather than null.
	 */
	public String getString(String columnName){
		String value = "";
		int columnIndex = cursor.getColumnIndex(columnName);
		if(columnIndex >=0){
			value = getString(columnIndex);
		}
		return value;
	}


	public int getInt(int columnIndex){
		return cursor.getInt(columnIndex);
	}
	
	public int getInt(String columnName){
		int value = 0;
		int columnIndex = cursor.getColumnIndex(columnName);
		if(columnIndex >=0){
			value = getInt(columnIndex);
		}
		return value;
	}


	public long getLong(int columnIndex){
		return cursor.getLong(columnIndex);
	}
	
	public long getLong(String columnName){
		long value = 0;
		int columnIndex = cursor.getColumnIndex(columnName);
		if(columnIndex >=0){
			value = getLong(columnIndex);
		}
		return value;
	}

	
	public double getDouble(int columnIndex){
		return cursor.getDouble(columnIndex);
	}  
	
	public double getDouble(String columnName){
		double value = 0;
		int columnIndex = cursor.getColumnIndex(columnName);
		if(columnIndex >=0){
			value = getDouble(columnIndex);
		}
		return value;
	}
	
	/**
	 * An unparsable or empty value, such as "abc", falls back to Date(0) instead of throwing.
	 */
	public Date getDate(int columnIndex){
		String value = getString(columnIndex);
		Date date = new Date(0);
		try { date = sdf.parse(value); } catch( Exception e) {}
		return date;
	}
	
	public Date getDate(String columnName){
		Date date = new Date(0);
		int columnIndex = cursor.getColumnIndex(columnName);
		if(columnIndex >=0){
			date = getDate(columnIndex);
		}
		return date;
	}

}
