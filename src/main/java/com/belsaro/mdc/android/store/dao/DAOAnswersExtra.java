/*
 * Reads and writes rows of the extra answers table as AnswerExtra objects identified by idd, idgr,
 * idq and progressivo, each holding keyval and ten text values. Inserts, bulk inserts and updates
 * bind values by position, so the order keyval, val01 to val10, the four key parts, a fixed 0 and
 * modified must match AppDb.TABLE_ANSWERSEXTRA.getColumns(). Lookups go through executeQuerySQL or
 * executeOneQuerySQL, and rows become objects in getRecordFromResultSet. getRecordKeyFromObject
 * turns the same four key parts into a single string.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.AnswerExtra;

import java.util.List;

class DAOAnswersExtra extends ADAOMdc {
	
	/**
	 * Passes the SQLite handle of the given AppDb and the TABLE_ANSWERSEXTRA description to the
	 * base class.
	 */
	DAOAnswersExtra(AppDb database) {		
		super(database.getSqliteDb(),AppDb.TABLE_ANSWERSEXTRA);
	}


	/**
	 * Returns the single row that matches all four key parts, cast to AnswerExtra. Unlike the
	 * other answer DAOs, this class offers no lookup by idq and idd alone.
	 */
	public AnswerExtra getRecord(int idd, int idgr, int idq, int progressivo) throws Exception {
		DAOStatement stmt=null;
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("SELECT ").append(AppDb.TABLE_ANSWERSEXTRA.getColumns()).append(" FROM ").append(" ").append(AppDb.TABLE_ANSWERSEXTRA.getName());
		sql.append(" WHERE ");
		sql.append("idd= ? AND ");
		sql.append("idgr= ? AND ");
		sql.append("idq= ? AND ");
		sql.append("progressivo= ? ");
		stmt= DAOStatement.prepareStatement(sql.toString());
		stmt.setInt(1, idd);
		stmt.setInt(2, idgr);
		stmt.setInt(3, idq);
		stmt.setInt(4, progressivo);
	
		return (AnswerExtra) executeOneQuerySQL(stmt);
	}

	
	
	/**
	 * Returns all rows of the table, unfiltered and unordered, as a raw List.
	 */
	public List getRecord() throws Exception {
		
		DAOStatement stmt = null;

		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("SELECT ").append(AppDb.TABLE_ANSWERSEXTRA.getColumns()).append(" FROM ").append(" ").append(AppDb.TABLE_ANSWERSEXTRA.getName());
		stmt= DAOStatement.prepareStatement(sql.toString());

		return executeQuerySQL(stmt);
	}	
	

	
	/**
	 * Inserts one row and returns the result of executeUpdateSQL. Indexes 1 to 11 take keyval and
	 * val01 to val10, 12 to 15 take idd, idgr, idq and progressivo, 16 takes the constant 0 and 17
	 * takes the modified flag, so modified true puts 1 in the last column.
	 */
	public int insertRecord(Object object, boolean modified) throws Exception {
		AnswerExtra record = (AnswerExtra)object;		
		DAOStatement stmt=null;
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("INSERT INTO ").append(AppDb.TABLE_ANSWERSEXTRA.getName()).append(" ( ").append(AppDb.TABLE_ANSWERSEXTRA.getColumns());
		sql.append(" ) ");
		sql.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		
		stmt= DAOStatement.prepareStatement(sql.toString());			
		stmt.setString(1, record.getKeyval());
		stmt.setString(2, record.getVal01());
		stmt.setString(3, record.getVal02());
		stmt.setString(4, record.getVal03());
		stmt.setString(5, record.getVal04());
		stmt.setString(6, record.getVal05());
		stmt.setString(7, record.getVal06());
		stmt.setString(8, record.getVal07());
		stmt.setString(9, record.getVal08());
		stmt.setString(10, record.getVal09());
		stmt.setString(11, record.getVal10());
		stmt.setInt(12, record.getIdd());
		stmt.setInt(13, record.getIdgr());
		stmt.setInt(14, record.getIdq());
		stmt.setInt(15, record.getProgressivo());
		stmt.setInt(16, 0);
		stmt.setInt(17, modified ? 1 : 0);
		
		return executeUpdateSQL(stmt);
	}
	
	
	
	/**
	 * Binds the same seventeen values as insertRecord into the statement from
	 * getMassiveInsertOrReplaceStatement and runs it with executeMassiveInsertOrReplaceSQL. j goes
	 * from 1 to 17, and the statement text comes from getSqlStatementForMassiveInsertOrReplace, so
	 * the two must agree on count and order.
	 */
	public int massiveInsertOrReplaceRecord(Object object, boolean modified) throws Exception {
		AnswerExtra record = (AnswerExtra)object;		
		DAOStatement stmt=getMassiveInsertOrReplaceStatement();

		int j=1;		
		stmt.setString(j++, record.getKeyval());
		stmt.setString(j++, record.getVal01());
		stmt.setString(j++, record.getVal02());
		stmt.setString(j++, record.getVal03());
		stmt.setString(j++, record.getVal04());
		stmt.setString(j++, record.getVal05());
		stmt.setString(j++, record.getVal06());
		stmt.setString(j++, record.getVal07());
		stmt.setString(j++, record.getVal08());
		stmt.setString(j++, record.getVal09());
		stmt.setString(j++, record.getVal10());
		stmt.setInt(j++, record.getIdd());
		stmt.setInt(j++, record.getIdgr());
		stmt.setInt(j++, record.getIdq());		
		stmt.setInt(j++, record.getProgressivo());		
		stmt.setInt(j++, 0);
		stmt.setInt(j++, modified ? 1 : 0);
				
		return executeMassiveInsertOrReplaceSQL();
	}
	
	
	
	/**
	 * Rewrites keyval, the ten values and modified on the row matched by the four key parts,
	 * leaving the keys and the column written as 0 on insert unchanged. SET values take indexes 1
	 * to 12 and the WHERE keys take 13 to 16.
	 */
	public int updateRecord(Object object, boolean modified)  throws Exception {
		AnswerExtra record = (AnswerExtra)object;	
		DAOStatement stmt=null;
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("UPDATE ").append(AppDb.TABLE_ANSWERSEXTRA.getName()).append(" SET ");
		sql.append(" keyval = ? ,");
		sql.append("val01 = ? ,");
		sql.append("val02 = ? ,");
		sql.append("val03 = ? ,");
		sql.append("val04 = ? ,");
		sql.append("val05 = ? ,");
		sql.append("val06 = ? ,");
		sql.append("val07 = ? ,");
		sql.append("val08 = ? ,");
		sql.append("val09 = ? ,");
		sql.append("val10 = ? ,");
		sql.append("modified = ? ");
		sql.append(" WHERE ");
		sql.append(" idd = ? ");
		sql.append(" AND idgr = ? ");
		sql.append(" AND idq = ? ");
		sql.append(" AND progressivo = ? ");
		
		stmt= DAOStatement.prepareStatement(sql.toString());
		stmt.setString(1, record.getKeyval());
		stmt.setString(2, record.getVal01());
		stmt.setString(3, record.getVal02());
		stmt.setString(4, record.getVal03());
		stmt.setString(5, record.getVal04());
		stmt.setString(6, record.getVal05());
		stmt.setString(7, record.getVal06());
		stmt.setString(8, record.getVal07());
		stmt.setString(9, record.getVal08());
		stmt.setString(10, record.getVal09());
		stmt.setString(11, record.getVal10());
		stmt.setInt(12, modified ? 1 : 0);
		stmt.setInt(13, record.getIdd());
		stmt.setInt(14, record.getIdgr());
		stmt.setInt(15, record.getIdq());
		stmt.setInt(16, record.getProgressivo());
		
		return executeUpdateSQL(stmt);
	}
	
	
	
	/**
	 * Uses only idd, idgr, idq and progressivo from the passed record to pick the row to delete.
	 */
	public int deleteRecord(Object object) throws Exception {
		AnswerExtra record = (AnswerExtra)object;				
		DAOStatement stmt=null;

		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("DELETE FROM ").append(AppDb.TABLE_ANSWERSEXTRA.getName());
		sql.append(" WHERE ");
		sql.append("idd= ? AND ");
		sql.append("idgr= ? AND ");
		sql.append("idq= ? AND ");
		sql.append("progressivo= ? ");
		stmt= DAOStatement.prepareStatement(sql.toString());
		stmt.setInt(1, record.getIdd());
		stmt.setInt(2, record.getIdgr());
		stmt.setInt(3, record.getIdq());
		stmt.setInt(4, record.getProgressivo());
		
		return executeUpdateSQL(stmt);
	}
	

	/**
	 *  0) set the statement for massive insert or replace 
	 */
	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		// Builds the INSERT OR REPLACE text for bulk loads, so SQLite replaces a row that clashes
		// with a uniqueness constraint instead of rejecting it. The seventeen placeholders match
		// the binding in massiveInsertOrReplaceRecord.
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ANSWERSEXTRA.getName()).append(" (  ").append(AppDb.TABLE_ANSWERSEXTRA.getColumns());
		sql.append(" ) ");
		sql.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");		
		return sql;
	}	
	

	
	/**
	 * 7) build the record key from idd, idgr, idq and progressivo
	 */
	protected Object getRecordKeyFromObject(Object object) {
		// Returns a String such as "4_1_7_2" for idd 4, idgr 1, idq 7 and progressivo 2, built
		// from the same four parts used in every WHERE clause of this class.
		AnswerExtra record = (AnswerExtra)object;
		// The key parts are joined with a separator, so different records give different keys.
		// For example, idd 1 and idgr 23 give "1_23_..." while idd 12 and idgr 3 give "12_3_...".
		return String.valueOf(record.getIdd()) + "_" + String.valueOf(record.getIdgr()) + "_" + String.valueOf(record.getIdq()) + "_" + String.valueOf(record.getProgressivo());
	}		
	
	
	/**
	 * 10) decode the resultset and create an instance of the model object 
	 */
	@Override
	protected Object getRecordFromResultSet(DAOResultset rs)throws Exception {
		
		// Reads by column name. The constructor takes keyval and the ten values first and the four
		// key parts last, the reverse of the AnswerExt order, so the argument order must follow
		// the AnswerExtra constructor.
		AnswerExtra record = new AnswerExtra(
			rs.getString("keyval")
			,rs.getString("val01")
			,rs.getString("val02")
			,rs.getString("val03")
			,rs.getString("val04")
			,rs.getString("val05")
			,rs.getString("val06")
			,rs.getString("val07")
			,rs.getString("val08")
			,rs.getString("val09")
			,rs.getString("val10")
			,rs.getInt("idd")
			,rs.getInt("idgr")
			,rs.getInt("idq")
			,rs.getInt("progressivo")
		);
		return record;
	}
	
	

	
}
