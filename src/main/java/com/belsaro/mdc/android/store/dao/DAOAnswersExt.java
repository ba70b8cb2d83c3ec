/*
 * Reads and writes rows of the extended answers table, each mapped to an AnswerExt identified by
 * idd, idgr, idq and progressivo and holding keyval plus ten text values val01 to val10. Writes
 * bind seventeen values by position: keyval, the ten values, the four key parts, a fixed 0 and the
 * modified flag. That order must match AppDb.TABLE_ANSWERSEXT.getColumns(). Query results become
 * AnswerExt objects in getRecordFromResultSet, and bulk loads bind into the statement from
 * getMassiveInsertOrReplaceStatement, whose SQL comes from
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.AnswerExt;

import java.util.List;

class DAOAnswersExt extends ADAOMdc {
	
	/**
	 * Passes the SQLite handle of the given AppDb and the TABLE_ANSWERSEXT description to the base
	 * class.
	 */
	DAOAnswersExt(AppDb database) {		
		super(database.getSqliteDb(),AppDb.TABLE_ANSWERSEXT);
	}
	
	

	/**
	 * Returns every row of the table as a raw List, with no filter or ordering.
	 */
	public List getRecord() throws Exception {
		
		DAOStatement stmt = null;

		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("SELECT ").append(AppDb.TABLE_ANSWERSEXT.getColumns()).append(" FROM ").append(" ").append(AppDb.TABLE_ANSWERSEXT.getName());
		stmt= DAOStatement.prepareStatement(sql.toString());

		return executeQuerySQL(stmt);
	}	
	


	/**
	 * Returns all rows for one idq and idd, spanning every idgr and progressivo. Here idq is the
	 * first argument, while the four-argument lookup takes idd first.
	 */
	public List getRecord(int idq, int idd) throws Exception {
		DAOStatement stmt=null;
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("SELECT ").append(AppDb.TABLE_ANSWERSEXT.getColumns()).append(" FROM ").append(" ").append(AppDb.TABLE_ANSWERSEXT.getName());
		sql.append(" WHERE ");
		sql.append("idq= ? AND ");
		sql.append("idd= ? ");
		stmt= DAOStatement.prepareStatement(sql.toString());
		stmt.setInt(1, idq);
		stmt.setInt(2, idd);
	
		return executeQuerySQL(stmt);
	}
	

	/**
	 * Fetches the row that matches all four key parts and casts the single result to AnswerExt.
	 * Placeholders bind in the WHERE order idd, idgr, idq, progressivo.
	 */
	public AnswerExt getRecord(int idd, int idgr, int idq, int progressivo) throws Exception {
		DAOStatement stmt=null;
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("SELECT ").append(AppDb.TABLE_ANSWERSEXT.getColumns()).append(" FROM ").append(" ").append(AppDb.TABLE_ANSWERSEXT.getName());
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
	
		return (AnswerExt) executeOneQuerySQL(stmt);
	}
	

	
	/**
	 * Inserts one row and returns the result of executeUpdateSQL. Indexes 1 to 11 take keyval and
	 * val01 to val10, 12 to 15 take idd, idgr, idq and progressivo, 16 takes a fixed 0 and 17
	 * takes the modified flag as 1 or 0. For example, with progressivo 2 and modified false,
	 * positions 15, 16 and 17 get 2, 0 and 0.
	 */
	public int insertRecord(Object object, boolean modified) throws Exception {
		AnswerExt record = (AnswerExt)object;		
		DAOStatement stmt=null;
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("INSERT INTO ").append(AppDb.TABLE_ANSWERSEXT.getName()).append(" ( ").append(AppDb.TABLE_ANSWERSEXT.getColumns());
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
	 * Rewrites keyval, the ten values and modified on the row found by the four key parts, leaving
	 * the key columns and the column set to 0 on insert unchanged. The twelve SET placeholders
	 * come first and the four WHERE placeholders take indexes 13 to 16, so the bindings below must
	 * keep that split.
	 */
	public int updateRecord(Object object, boolean modified)  throws Exception {
		AnswerExt record = (AnswerExt)object;	
		DAOStatement stmt=null;
		
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("UPDATE ").append(AppDb.TABLE_ANSWERSEXT.getName()).append(" SET ");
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
	 * Only the four key parts of the passed AnswerExt are used to find the row, so the text values
	 * play no part in the delete.
	 */
	public int deleteRecord(Object object) throws Exception {
		AnswerExt record = (AnswerExt)object;				
		DAOStatement stmt=null;

		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("DELETE FROM ").append(AppDb.TABLE_ANSWERSEXT.getName());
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
		// Uses the same seventeen-column shape as insertRecord, but INSERT OR REPLACE lets SQLite
		// replace a row that clashes with a uniqueness constraint rather than fail. The
		// placeholder count must stay equal to the bindings in massiveInsertOrReplaceRecord.
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_ANSWERSEXT.getName()).append(" ( ").append(AppDb.TABLE_ANSWERSEXT.getColumns());
		sql.append(" ) ");
		sql.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");		
		return sql;
	}	
	
	
	
	/**
	 * 10) decode the resultset and create an instance of the model object 
	 */
	@Override
	protected Object getRecordFromResultSet(DAOResultset rs)throws Exception {
		
		// Reads by column name, so column order does not matter here. The constructor order is
		// idq, idd, idgr, progressivo, then keyval and the ten values, which differs from the idq,
		// idgr, idd order used for Answer, so edits must follow the AnswerExt constructor.
		AnswerExt record = new AnswerExt(
			rs.getInt("idq")
			,rs.getInt("idd")
			,rs.getInt("idgr")
			,rs.getInt("progressivo")
			,rs.getString("keyval")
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
		);
		return record;
	}
	

	
	
	/**
	 * Binds one record into the bulk statement and runs it with executeMassiveInsertOrReplaceSQL.
	 * j runs from 1 to 17 in exactly the insertRecord order, ending with the constant 0 and the
	 * modified flag.
	 */
	@Override
	/**
	 *  9) insert the record in the table instance using the massive insert or replace 
	 */
	public int massiveInsertOrReplaceRecord(Object object, boolean modified) throws Exception  {

		AnswerExt record = (AnswerExt)object;
		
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
	
}
