/*
 * Reads and writes rows of the answers table through prepared statements, mapping each row to an
 * Answer identified by idd, idgr and idq. Every write binds values by position in the order
 * dttime, val, idd, idgr, idq, a fixed 0 and the modified flag, so
 * AppDb.TABLE_ANSWERS.getColumns() must list its columns in that same order. Query results come
 * back as Answer objects built in getRecordFromResultSet. The bulk path binds into the statement
 * returned by getMassiveInsertOrReplaceStatement, whose SQL this class supplies in
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Answer;

import java.util.List;

class DAOAnswers extends ADAOMdc {
	
	/**
	 * Passes the SQLite handle of the given AppDb and the TABLE_ANSWERS description to the base
	 * class; the class is package-private, so only code in this package can create it.
	 */
	DAOAnswers(AppDb database) {		
		super(database.getSqliteDb(),AppDb.TABLE_ANSWERS);
	}
	
	

	/**
	 * Returns every row of the answers table, unfiltered and in whatever order the database
	 * yields, since the query has neither WHERE nor ORDER BY.
	 */
	public List<Answer> getRecord() throws Exception {
		
		DAOStatement stmt = null;

		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("SELECT ").append(AppDb.TABLE_ANSWERS.getColumns()).append(" FROM ").append(" ").append(AppDb.TABLE_ANSWERS.getName());
		stmt= DAOStatement.prepareStatement(sql.toString());

		return executeQuerySQL(stmt);
	}	
	


	/**
	 * Returns all answers for one idq and idd across every idgr. The parameter order is idq then
	 * idd, unlike the three-argument overload, and the values bind to the placeholders in that
	 * order.
	 */
	public List<Answer> getRecord(int idq, int idd) throws Exception {
		DAOStatement stmt=null;
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("SELECT ").append(AppDb.TABLE_ANSWERS.getColumns()).append(" FROM ").append(" ").append(AppDb.TABLE_ANSWERS.getName());
		sql.append(" WHERE ");
		sql.append("idq= ? AND ");
		sql.append("idd= ? ");
		stmt= DAOStatement.prepareStatement(sql.toString());
		stmt.setInt(1, idq);
		stmt.setInt(2, idd);
	
		return executeQuerySQL(stmt);
	}
	

	/**
	 * Looks up one answer by the full key of idd, idgr and idq and casts the single result to
	 * Answer. Here the caller passes idd first, unlike the two-argument overload.
	 */
	public Answer getRecord(int idd, int idgr, int idq) throws Exception {
		DAOStatement stmt=null;
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("SELECT ").append(AppDb.TABLE_ANSWERS.getColumns()).append(" FROM ").append(" ").append(AppDb.TABLE_ANSWERS.getName());
		sql.append(" WHERE ");
		sql.append("idd= ? AND ");
		sql.append("idgr= ? AND ");
		sql.append("idq= ? ");
		stmt= DAOStatement.prepareStatement(sql.toString());
		stmt.setInt(1, idd);
		stmt.setInt(2, idgr);
		stmt.setInt(3, idq);
	
		return (Answer) executeOneQuerySQL(stmt);
	}
	

	
	/**
	 * Inserts a new row and returns the result of executeUpdateSQL. The seven placeholders follow
	 * the column list by position: a record with dttime d, val v, idd 1, idgr 2, idq 3 and
	 * modified true gives the row d, v, 1, 2, 3, 0, 1. The sixth column always receives 0 here.
	 */
	public int insertRecord(Object object, boolean modified) throws Exception {
		Answer record = (Answer)object;		
		DAOStatement stmt=null;
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("INSERT INTO ").append(AppDb.TABLE_ANSWERS.getName()).append(" ( ").append(AppDb.TABLE_ANSWERS.getColumns());
		sql.append(" ) ");
		sql.append(" VALUES ( ?,?,?,?,?,?,? ) ");
		
		stmt= DAOStatement.prepareStatement(sql.toString());			
		stmt.setString(1, record.getDttime());
		stmt.setString(2, record.getVal());
		stmt.setInt(3, record.getIdd());
		stmt.setInt(4, record.getIdgr());
		stmt.setInt(5, record.getIdq());
		stmt.setInt(6, 0);
		stmt.setInt(7, modified ? 1 : 0);
		
		return executeUpdateSQL(stmt);
	}
	
	
	
	/**
	 * Rewrites only dttime, val and modified on the row that matches idd, idgr and idq, leaving
	 * the key columns and the sixth column, written as 0 on insert, as they are. SET values take
	 * indexes 1 to 3 and the WHERE keys take 4 to 6, so adding a SET column shifts every key
	 * index.
	 */
	public int updateRecord(Object object, boolean modified)  throws Exception {
		Answer record = (Answer)object;	
		DAOStatement stmt=null;
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("UPDATE ").append(AppDb.TABLE_ANSWERS.getName()).append(" SET ");
		sql.append(" dttime = ? ,");
		sql.append("val = ? ,");
		sql.append("modified = ? ");
		sql.append(" WHERE ");
		sql.append(" idd = ? ");
		sql.append(" AND idgr = ? ");
		sql.append(" AND idq = ? ");
		
		stmt= DAOStatement.prepareStatement(sql.toString());
		stmt.setString(1, record.getDttime());
		stmt.setString(2, record.getVal());
		stmt.setInt(3, modified ? 1 : 0);
		stmt.setInt(4, record.getIdd());
		stmt.setInt(5, record.getIdgr());
		stmt.setInt(6, record.getIdq());
		
		return executeUpdateSQL(stmt);
	}
	
	
	
	/**
	 * Deletes by the key taken from the record, so only idd, idgr and idq matter and the other
	 * fields of the passed Answer are ignored.
	 */
	public int deleteRecord(Object object) throws Exception {
		Answer record = (Answer)object;				
		DAOStatement stmt=null;

		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("DELETE FROM ").append(AppDb.TABLE_ANSWERS.getName());
		sql.append(" WHERE ");
		sql.append("idd= ? AND ");
		sql.append("idgr= ? AND ");
		sql.append("idq= ? ");
		stmt= DAOStatement.prepareStatement(sql.toString());
		stmt.setInt(1, record.getIdd());
		stmt.setInt(2, record.getIdgr());
		stmt.setInt(3, record.getIdq());
		
		return executeUpdateSQL(stmt);
	}
	

	
	/**
	 *  0) set the statement for massive insert or replace 
	 */
	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		// With INSERT OR REPLACE, SQLite replaces an existing row that clashes with a uniqueness
		// constraint instead of failing. The seven placeholders must match the binding in
		// massiveInsertOrReplaceRecord.
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ANSWERS.getName()).append(" ( ").append(AppDb.TABLE_ANSWERS.getColumns());
		sql.append(" ) ");
		sql.append(" VALUES ( ?,?,?,?,?,?,? ) ");		
		return sql;
	}	
	
	
	
	/**
	 * 10) decode the resultset and create an instance of the model object 
	 */
	@Override
	protected Object getRecordFromResultSet(DAOResultset rs)throws Exception {
		
		// Columns are read by name, so this does not depend on the order of getColumns(). The
		// constructor takes idq, idgr, idd, val, dttime, which is not the insert binding order.
		Answer record = new Answer(
			rs.getInt("idq")
			,rs.getInt("idgr")
			,rs.getInt("idd")
			,rs.getString("val")
			,rs.getString("dttime")
		);
		return record;
	}
	

	
	
	/**
	 * Binds one record into the bulk statement and runs it through
	 * executeMassiveInsertOrReplaceSQL. j counts from 1 to 7 in the same order as insertRecord, so
	 * both must change together with the column list.
	 */
	@Override
	/**
	 * 9)  insert the record in the table instance using the massive insert or replace 
	 */
	public int massiveInsertOrReplaceRecord(Object object, boolean modified) throws Exception  {

		Answer record = (Answer)object;
		
		DAOStatement stmt=getMassiveInsertOrReplaceStatement();		
		int j=1;		
		stmt.setString(j++, record.getDttime());
		stmt.setString(j++, record.getVal());
		stmt.setInt(j++, record.getIdd());
		stmt.setInt(j++, record.getIdgr());
		stmt.setInt(j++, record.getIdq());		
		stmt.setInt(j++, 0);
		stmt.setInt(j++, modified ? 1 : 0);
		
		return executeMassiveInsertOrReplaceSQL();
	}	
	
}
