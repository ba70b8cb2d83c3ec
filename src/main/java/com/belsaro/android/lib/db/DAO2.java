/*
 * Abstract base for data-access objects over one table: a subclass supplies the table descriptor,
 * the SQL for a bulk insert-or-replace, and the mapping from a result row to an object. Queries
 * run a DAOStatement through db.rawQuery, wrap the cursor in a DAOResultset, map rows with
 * getRecordFromResultSet and close what they opened. The constructor compiles one
 * insert-or-replace statement that is reused for the whole life of the object. For each bulk row,
 * call getMassiveInsertOrReplaceStatement, bind its parameters, then call
 * executeMassiveInsertOrReplaceSQL. Call close() once at the end.
 */
package com.belsaro.android.lib.db;

import android.database.Cursor;

import com.belsaro.android.lib.GulliverLib;
import com.belsaro.android.lib.log.GulliverLibLog;
import com.belsaro.android.lib.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DAO2 {

	private final static String TAG = "DAO2";

	// Reused statement for the massive insert-or-replace operations
	private DAOStatement massiveInsertStatement = null;
	private SQLiteDatabase db = null;
	private DAOTableDesc table = null;

	/**
	 * Static, so every DAO2 instance shares it. executeQuerySQL resets it after the query so that
	 * it also times building the list.
	 */
	private static long queryStartTime;
	private static long listStartTime;

	protected DAO2(SQLiteDatabase aDb, DAOTableDesc aTable) {
		
		if(GulliverLib.DEBUG){
			GulliverLibLog.d(TAG, "DB : "+aDb);
		}
		this.db = aDb;
		this.table = aTable;
		// This runs during construction, before the subclass constructor body, so the subclass SQL
		// builder cannot rely on the subclass's own instance fields.
		massiveInsertStatement = DAOStatement.prepareStatement(getSqlStatementForMassiveInsertOrReplace().toString(), aDb);
	}

	/**
	 * The caller owns the returned resultset and must close it. The statement is not closed here.
	 */
	protected DAOResultset executeRawQuery(DAOStatement aDAOStatement) throws Exception{
		// Performs the SQL query on the database and receives the result
		Cursor cursor = db.rawQuery(aDAOStatement.getQuery(), aDAOStatement.getStrParams());
		DAOResultset rs = new DAOResultset(cursor);
		return rs;
	}
	  	
	protected Object executeOneQuerySQL(DAOStatement aDAOStatement) throws Exception  {
		return executeOneQuerySQL(aDAOStatement, GulliverLib.DEBUG);
	}
	
	/**
	 * Maps only the first row and returns null when there are no rows. The statement is not
	 * closed, unlike in executeQuerySQL. Any failure is logged and rethrown with the original as
	 * its cause.
	 */
	private Object executeOneQuerySQL(DAOStatement aDAOStatement, boolean aDebug) throws Exception {
		DAOResultset rs = null;
		Cursor cursor = null;
		Object record = null;
		try {

			if(aDebug)GulliverLibLog.d(TAG, aDAOStatement.toString());

			cursor = db.rawQuery(aDAOStatement.getQuery(), aDAOStatement.getStrParams());
			rs = new DAOResultset(cursor);
			
			if(rs.first()){
				record = getRecordFromResultSet(rs);
			}
			return record;

		} catch (Exception exc) {
			GulliverLibLog.e(TAG, this, exc);
			throw new Exception(exc);			
		} finally {
			IOUtils.closeSilently(cursor);
			IOUtils.closeSilently(rs);
		}	
	}

	protected List executeQuerySQL(DAOStatement aDAOStatement) throws Exception  {
		return executeQuerySQL(aDAOStatement, GulliverLib.DEBUG);
	}


	/**
	 * Rows whose mapping returns null are skipped, so the list can be shorter than the cursor. The
	 * statement is closed in finally, so it cannot be reused afterwards.
	 */
	private List executeQuerySQL(DAOStatement aDAOStatement, boolean aDebug) throws Exception {
		DAOResultset rs = null;
		Cursor cursor = null;
		Object elm = null;
		List<Object> lst = new ArrayList<Object>();

		if(GulliverLib.DEBUG) queryStartTime = System.currentTimeMillis();
		if(aDebug)GulliverLibLog.d(TAG, aDAOStatement.toString());

		try {
			
			cursor = db.rawQuery(aDAOStatement.getQuery(), aDAOStatement.getStrParams());
			rs = new DAOResultset(cursor);
						
			if(GulliverLib.DEBUG) {
				long queryTime = System.currentTimeMillis() - queryStartTime;
				GulliverLibLog.d(TAG, "Query time : " + queryTime);
				queryStartTime = System.currentTimeMillis();
			}

			while(rs.next()){
				elm = getRecordFromResultSet(rs);
				if(elm != null) lst.add(elm);
			}
			
			if(GulliverLib.DEBUG) {
				long listTime = System.currentTimeMillis() - queryStartTime;
				GulliverLibLog.d(TAG, "Creating obj List time : " + listTime);
			}

		} catch (Exception exc) {
			GulliverLibLog.e(TAG, this, exc);
			throw new Exception(exc);			
		} finally {
			IOUtils.closeSilently(cursor);
			IOUtils.closeSilently(rs);
			IOUtils.closeSilently(aDAOStatement);
		}
		
		return lst;
		
	}

	protected int executeUpdateSQL(DAOStatement aDAOStatement) throws Exception {
		return executeUpdateSQL(aDAOStatement, GulliverLib.DEBUG);
	}

	
	/**
	 * Always returns 0, since execSQL gives no row count.
	 */
	private int executeUpdateSQL(DAOStatement aDAOStatement, boolean aDebug) throws Exception {

		if(aDebug)GulliverLibLog.d(TAG, aDAOStatement.toString());
		
		int res = 0;
		try {

			db.execSQL(aDAOStatement.getQuery(), aDAOStatement.getStrParams());

		} catch (Exception exc) {

			GulliverLibLog.d(TAG,exc.getMessage());
			throw new Exception(exc);

		} finally {

			IOUtils.closeSilently(aDAOStatement);

		}
		
		return res;
	}

	protected int executeMassiveInsertOrReplaceSQL() throws Exception {
		return executeMassiveInsertOrReplaceSQL(false);
	}

	
	/**
	 * With a compiled statement the result is the new rowid, cast to int. Without one, the string
	 * parameters go through execSQL and the result is 0. The public overload passes false, so this
	 * path never logs. The statement stays open for reuse.
	 */
	private int executeMassiveInsertOrReplaceSQL(boolean aDebug) throws Exception  {
		
		if(aDebug)GulliverLibLog.d(TAG, massiveInsertStatement.toString());

		int retval = 0;
		SQLiteStatement stmt = massiveInsertStatement.getSQLiteStatement();
		if(stmt != null){
			// Performs the SQL query on the database and receives the result
			retval = (int) stmt.executeInsert();
		}else{
			db.execSQL(massiveInsertStatement.getQuery(), massiveInsertStatement.getStrParams());
		}
		return retval;	
	}

	/**
	 * Clearing first keeps values bound for the previous row from leaking into the next.
	 */
	protected DAOStatement getMassiveInsertOrReplaceStatement(){
		massiveInsertStatement.clearParams();
		return massiveInsertStatement;
	}

	/**
	 * On any failure this logs and returns an empty list instead of throwing. The filter uses a
	 * column literally named modified.
	 */
	public List getModifiedRecord(){

		List list = new ArrayList<Object>();

		DAOStatement daoStatement = null;
		try{
			
			daoStatement = DAOStatement.prepareStatement("SELECT " + table.getColumns() + " FROM  " + table.getName() + " WHERE modified = 1");
			list = executeQuerySQL(daoStatement);
			
		}catch(Exception e){
			GulliverLibLog.e(TAG, this, e);
		}
		
		return list;

	}

	/**
	 * COUNT(*) yields a single row, so the loop reads it once. On failure the count stays 0.
	 */
	public int getRecordCount() {

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(*) AS nreccount FROM  ").append(table.getName());

		DAOStatement daoStatement = null;
		DAOResultset rs = null;
		Cursor cursor = null;

		int count = 0;

		try {

			daoStatement = DAOStatement.prepareStatement(sb.toString());
			cursor = db.rawQuery(daoStatement.getQuery(), daoStatement.getStrParams());
			rs = new DAOResultset(cursor);
			while(rs.next()){
				count = rs.getInt("nreccount");
			}
			
		} catch (Exception e) {
			GulliverLibLog.e(TAG, this, e);
		}finally{
			IOUtils.closeSilently(rs);
			IOUtils.closeSilently(daoStatement);
		}

		return count;
	}

	public void deleteAll() throws Exception {

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM  ").append(table.getName());

		DAOStatement daoStatement = null;

		try {

			daoStatement = DAOStatement.prepareStatement(sb.toString());
			executeUpdateSQL(daoStatement);

		}catch (Exception e) {
			GulliverLibLog.e(TAG, this, e);
			throw new Exception(e);
		}finally{
			IOUtils.closeSilently(daoStatement);
		}

	}
	
	/**
	 * After this the shared statement's params are null, so a later
	 * getMassiveInsertOrReplaceStatement would throw in clearParams.
	 */
	public void close(){
		IOUtils.closeSilently(massiveInsertStatement);
	}

	protected abstract List getRecord() throws Exception;
	protected abstract Object getRecordFromResultSet(DAOResultset rs)throws Exception;
	
	/**
	 * The number of "?" in this SQL sets how many parameters the reused statement holds.
	 */
	protected abstract StringBuilder getSqlStatementForMassiveInsertOrReplace();
	
	public abstract int insertRecord(Object obj, boolean closeAfterExec) throws Exception;
	public abstract int massiveInsertOrReplaceRecord(Object obj, boolean closeAfterExec) throws Exception;
	public abstract int updateRecord(Object obj, boolean closeAfterExec) throws Exception;
	public abstract int deleteRecord(Object obj) throws Exception;

}
