/*
 * Keeps TabGenAcq records, each identified by the pair idacq and idgracq, which the single-row
 * lookup, update and delete match together. getAvailableTabGenAcq lists the rows of one idgracq
 * sorted by acqorder. Writes bind seventeen values by position against AppDb.TABLE_TABGENACQ's
 * column list, with custom10 bound right after custom1, while getRecordFromResultSet reads rows
 * back by column name. The bulk path binds onto a base-class statement built from
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenAcq;

import java.util.List;

class DAOTabGenAcq extends ADAOMdc {

	/**
	 * Hands the helper's SQLite database and the tabgenacq descriptor to the base class.
	 */
	DAOTabGenAcq (AppDb dbHelper){
		super(dbHelper.getSqliteDb(),AppDb.TABLE_TABGENACQ);
	}
	

	/**
	 * Returns the row for the idacq and idgracq pair, cast from executeOneQuerySQL. Protected
	 * access limits callers to this package and to subclasses.
	 */
	protected TabGenAcq getRecord(int idacq, int idgracq) throws Exception {
		String columns = AppDb.TABLE_TABGENACQ.getColumns();
		StringBuilder table = new StringBuilder(AppDb.TABLE_TABGENACQ.getName());
		String sqlSelect = "SELECT " + columns + " FROM  " + table + " WHERE idacq= ? AND idgracq= ? ";
		DAOStatement sqlStatement = DAOStatement.prepareStatement(sqlSelect);
		sqlStatement.setInt(1,idacq);
		sqlStatement.setInt(2,idgracq);
		return (TabGenAcq) this.executeOneQuerySQL(sqlStatement);
	}
	
	
	
	/******************************
	 * Standard crud
	 ******************************/

	@Override
	protected TabGenAcq getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name, so their order in the table does not matter. The arguments
		// must still match TabGenAcq's constructor: eleven strings, with custom10 second and
		// descrizione last, then five ints.
		return new TabGenAcq(
				rs.getString("custom1"),
				rs.getString("custom10"),
				rs.getString("custom2"),
				rs.getString("custom3"),
				rs.getString("custom4"),
				rs.getString("custom5"),
				rs.getString("custom6"),
				rs.getString("custom7"),
				rs.getString("custom8"),
				rs.getString("custom9"),
				rs.getString("descrizione"),
				rs.getInt("acqorder"),
				rs.getInt("idacq"),
				rs.getInt("idgracq"),
				rs.getInt("readonly"),
				rs.getInt("tipo"));
	}


	/**
	 * Returns every row with no ORDER BY; getAvailableTabGenAcq gives one group sorted by
	 * acqorder.
	 */
	@Override
	protected List getRecord() throws Exception {
		String columns = AppDb.TABLE_TABGENACQ.getColumns();
		StringBuilder table = new StringBuilder(AppDb.TABLE_TABGENACQ.getName());
		String sqlSelect = "SELECT " + columns + " FROM  " + table;
		DAOStatement sqlStatement = DAOStatement.prepareStatement(sqlSelect);
		return this.executeQuerySQL(sqlStatement);
	}

	/**
	 * Slot 2 is custom10, slots 12 to 16 are the five integers including both ids, and slot 17 is
	 * the flag. This order must match getColumns(), because the INSERT fills the named columns by
	 * position.
	 */
	@Override
	public int insertRecord(Object object, boolean updateWithoutPostBack) throws Exception {
		TabGenAcq record = (TabGenAcq) object;
		
		String columns = AppDb.TABLE_TABGENACQ.getColumns();
		StringBuilder table = new StringBuilder(AppDb.TABLE_TABGENACQ.getName());
		// Create prepared statement
		String sqlInsert = "INSERT INTO " + table + " ( " + columns + " ) "  + " VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ";
		DAOStatement stmtInsert = DAOStatement.prepareStatement(sqlInsert);
		// Set insert values
		stmtInsert.setString(1,  record.getCustom1());
		stmtInsert.setString(2,  record.getCustom10());
		stmtInsert.setString(3,  record.getCustom2());
		stmtInsert.setString(4,  record.getCustom3());
		stmtInsert.setString(5,  record.getCustom4());
		stmtInsert.setString(6,  record.getCustom5());
		stmtInsert.setString(7,  record.getCustom6());
		stmtInsert.setString(8,  record.getCustom7());
		stmtInsert.setString(9,  record.getCustom8());
		stmtInsert.setString(10, record.getCustom9());
		stmtInsert.setString(11, record.getDescrizione());
		stmtInsert.setInt(12,    record.getAcqorder());
		stmtInsert.setInt(13,    record.getIdacq());
		stmtInsert.setInt(14,    record.getIdgracq());
		stmtInsert.setInt(15,    record.getReadonly());
		stmtInsert.setInt(16,    record.getTipo());
		stmtInsert.setInt(17,    updateWithoutPostBack ? 1 : 0);

		return this.executeUpdateSQL(stmtInsert);
	}

	
	@Override
	public int massiveInsertOrReplaceRecord(Object object, boolean updateWithoutPostBack) throws Exception {
		// Binds the same seventeen values, in insertRecord's order, onto the statement from
		// getMassiveInsertOrReplaceStatement. All binds must be done before
		// executeMassiveInsertOrReplaceSQL, which takes no statement.
		TabGenAcq record = (TabGenAcq) object;

		// Get prepared statement to insert or replace the record
		DAOStatement stmtInsertOrReplace = this.getMassiveInsertOrReplaceStatement();
		
		// Bind values
		stmtInsertOrReplace.setString(1,   record.getCustom1());
		stmtInsertOrReplace.setString(2,   record.getCustom10());
		stmtInsertOrReplace.setString(3,   record.getCustom2());
		stmtInsertOrReplace.setString(4,   record.getCustom3());
		stmtInsertOrReplace.setString(5,   record.getCustom4());
		stmtInsertOrReplace.setString(6,   record.getCustom5());
		stmtInsertOrReplace.setString(7,   record.getCustom6());
		stmtInsertOrReplace.setString(8,   record.getCustom7());
        stmtInsertOrReplace.setString(9,   record.getCustom8());
		stmtInsertOrReplace.setString(10,  record.getCustom9());
		stmtInsertOrReplace.setString(11,  record.getDescrizione());
		stmtInsertOrReplace.setInt(12,     record.getAcqorder());
		stmtInsertOrReplace.setInt(13,     record.getIdacq());
		stmtInsertOrReplace.setInt(14,     record.getIdgracq());
		stmtInsertOrReplace.setInt(15,     record.getReadonly());
		stmtInsertOrReplace.setInt(16,     record.getTipo());
		stmtInsertOrReplace.setInt(17,     updateWithoutPostBack ? 1 : 0);
				
		return this.executeMassiveInsertOrReplaceSQL();
	}
	

	/**
	 * Rewrites every non-key column and modified for the row that matches idacq and idgracq.
	 * Because the ids move into WHERE, readonly and tipo take slots 13 and 14, the slots that held
	 * the ids in insertRecord, and the ids move to 16 and 17.
	 */
	@Override
	public int updateRecord(Object object, boolean updateWithoutPostBack) throws Exception {
		TabGenAcq record = (TabGenAcq) object;
		StringBuilder table = new StringBuilder(AppDb.TABLE_TABGENACQ.getName());
		// Create prepared statement
		String sqlUpdate = "UPDATE " + table + 
				" SET " + 
				" custom1 = ? ," +
				"custom10 = ? ," +
				"custom2 = ? ," +
				"custom3 = ? ," +
				"custom4 = ? ," +
				"custom5 = ? ," +
				"custom6 = ? ," +
				"custom7 = ? ," +
				"custom8 = ? ," +
				"custom9 = ? ," +
				"descrizione = ? ," +
				"acqorder = ? ," +
				"readonly = ? ," +
				"tipo = ? ," +
				"modified = ? " +
				" WHERE " + 
				" idacq = ? " + 
				" AND idgracq = ? ";
				
		DAOStatement stmtUpdate = DAOStatement.prepareStatement(sqlUpdate);
		// Set update values
		stmtUpdate.setString(1, record.getCustom1());
		stmtUpdate.setString(2, record.getCustom10());
		stmtUpdate.setString(3, record.getCustom2());
		stmtUpdate.setString(4, record.getCustom3());
		stmtUpdate.setString(5, record.getCustom4());
		stmtUpdate.setString(6, record.getCustom5());
		stmtUpdate.setString(7, record.getCustom6());
		stmtUpdate.setString(8, record.getCustom7());
        stmtUpdate.setString(9, record.getCustom8());
		stmtUpdate.setString(10,record.getCustom9());
		stmtUpdate.setString(11,record.getDescrizione());
		stmtUpdate.setInt(12,   record.getAcqorder());
		stmtUpdate.setInt(13,   record.getReadonly());
		stmtUpdate.setInt(14,   record.getTipo());
		// Slot 15 is the modified flag, between tipo and the two WHERE ids.
		stmtUpdate.setInt(15,   updateWithoutPostBack ? 1 : 0);
		stmtUpdate.setInt(16,   record.getIdacq());
		stmtUpdate.setInt(17,   record.getIdgracq());
		return this.executeUpdateSQL(stmtUpdate);
	}

	
	@Override
	public int deleteRecord(Object object) throws Exception {
		TabGenAcq record = (TabGenAcq) object;
		StringBuilder table = new StringBuilder(AppDb.TABLE_TABGENACQ.getName());
		// Only the id pair selects the row; the other fields of the record are ignored.
		String sqlDelete = "DELETE FROM " + table + " WHERE idacq= ? AND idgracq= ? ";
		DAOStatement stmtDelete = DAOStatement.prepareStatement(sqlDelete);
		stmtDelete.setInt(1,record.getIdacq());
		stmtDelete.setInt(2,record.getIdgracq());
		return this.executeUpdateSQL(stmtDelete);
	}

	/******************************
	 * Utilities
	 ******************************/

	protected Object getRecordKeyFromObject(Object object) {
		TabGenAcq record = (TabGenAcq) object;
		// The two ids are joined with a separator, so idacq 1, idgracq 23 and idacq 12, idgracq 3
		// give distinct keys.
		return String.valueOf(record.getIdacq()) + "_" + String.valueOf(record.getIdgracq());
	}	
	
	
	/**
	 * Implement the method to create the sql statement while preparing the massive insert or replace (it can be different for each entity)
	 */
	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder totalInsertSql = new StringBuilder();
		// Create SQL statement to prepare 
		totalInsertSql.setLength(0);
		// Uses the same column list and seventeen placeholders as insertRecord. INSERT OR REPLACE
		// makes SQLite delete a row that conflicts on a unique or primary key before inserting.
		totalInsertSql.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TABGENACQ.getName()).append(" (  ").append(AppDb.TABLE_TABGENACQ.getColumns()).append(" ) ").append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");		
		return totalInsertSql;
	}

	
	/**
	 * Get the TabGenAcq records of the given group, ordered by acqorder
	 * @param idgracq	Group id
	 * @return	List of TabGenAcq of the group
	 */
	protected List<TabGenAcq> getAvailableTabGenAcq(int idgracq) throws Exception {
		String columns = AppDb.TABLE_TABGENACQ.getColumns();
		StringBuilder table = new StringBuilder(AppDb.TABLE_TABGENACQ.getName());
		// ORDER BY with no direction sorts ascending, so the lowest acqorder comes first. Rows
		// with equal acqorder have no defined order relative to each other.
		String sqlSelect = "SELECT " + columns + " FROM  " + table + " WHERE idgracq= ? ORDER BY acqorder";
		DAOStatement stmtSelect = DAOStatement.prepareStatement(sqlSelect);
		stmtSelect.setInt(1,idgracq);
		return this.executeQuerySQL(stmtSelect);
	}	
		
	
}
