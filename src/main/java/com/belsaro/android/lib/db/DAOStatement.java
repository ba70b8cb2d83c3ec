/*
 * Holds SQL text, a string parameter array with one slot per "?" in the text, and, when a database
 * is given, a statement compiled from that text. Each setter writes the value's string form for
 * rawQuery/execSQL and also binds it to the compiled statement. This lets one object serve both
 * execution paths.
 */
package com.belsaro.android.lib.db;

import com.belsaro.android.lib.util.StringUtils;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class DAOStatement implements Closeable {

	private String mSql = null;
	private String[] mStrParams = null;
	private SQLiteStatement mSqLiteStatement = null;
	private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	private enum DataType{
		INT,
		STRING,
		LONG,
		DOUBLE,
		DATE
	}

	private DAOStatement(String sql, int size, SQLiteDatabase db){

		mSql = sql;
		mStrParams = new String[size];
		if(db != null){
			mSqLiteStatement = db.compileStatement(sql);
		}
	}

	public static DAOStatement prepareStatement(String sql) throws SQLException{
		return prepareStatement(sql, null);
	}
	
	/**
	 * For "UPDATE t SET a=? WHERE b=?" the size is 2. setInt(1, 5) then writes slot 0 and binds
	 * position 1. Position 0 or 3 would throw ArrayIndexOutOfBoundsException.
	 */
	public static DAOStatement prepareStatement(String sql, SQLiteDatabase db){
		
		// Conta i ? presenti nella query per conoscere la dimensione dei parametri
		int size = StringUtils.countOccurrences(sql, "?");
		DAOStatement daoStatement = new DAOStatement(sql, size, db);
		
		return daoStatement;
	}

	public String getQuery(){
		return mSql;
	}
	
	public String[] getStrParams(){
		return mStrParams;
	}
	
	public SQLiteStatement getSQLiteStatement(){
		return mSqLiteStatement;
	}
	
	/**
	 * Slots are reset to "" rather than null.
	 */
	public void clearParams(){
		Arrays.fill(mStrParams, "");
		if(mSqLiteStatement != null){
			mSqLiteStatement.clearBindings();
		}
	}

	public void setInt(int position, int p) throws Exception{
		mStrParams[position-1] = String.valueOf(p);
		if(mSqLiteStatement != null){
			mSqLiteStatement.bindLong(position, p);
		}
	}

	public void setString(int position, String p) throws Exception{
		mStrParams[position-1] = p;
		if(mSqLiteStatement != null){
			mSqLiteStatement.bindString(position, p);
		}
	}

	public void setLong(int position, long p) throws Exception{
		mStrParams[position-1] = String.valueOf(p);
		if(mSqLiteStatement != null){
			mSqLiteStatement.bindLong(position, p);
		}
	}

	public void setDouble(int position, Double p) throws Exception{
		mStrParams[position-1] = String.valueOf(p);
		if(mSqLiteStatement != null){
			mSqLiteStatement.bindDouble(position, p);
		}
	}

	/**
	 * A null date or a formatting failure stores and binds "".
	 */
	public void setDate(int position, Date p) throws Exception{
		String data = "";
		try { data = mSdf.format(p); } catch( Exception e) {}
		mStrParams[position-1] = data;
		if(mSqLiteStatement != null){
			mSqLiteStatement.bindString(position, data);
		}
	}
	
	/**
	 * Fields are nulled, so toString or any setter called after close throws NullPointerException.
	 */
	@Override
	public void close(){
		mSql = null;
		mStrParams = null;
		if(mSqLiteStatement != null){
			mSqLiteStatement.close();
		}
	}
	
	@Override
	public String toString(){
		
		String txt = "SQL : "+mSql;
		for(int i=0;i<mStrParams.length;i++){
			txt += "\nPARAM "+i+" : "+mStrParams[i];
		}
		return txt;
	}
	
	
}
