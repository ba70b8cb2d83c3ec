/*
 * Maps rows of the scripts table to MdcScript objects and back, on top of the ADAOMdc base class.
 * A row is identified by four integers, idd, idq, idref and type, and the single-row lookup,
 * update and delete all match on them together. Reads build a SELECT over AppDb.TABLE_SCRIPTS's
 * column list, and getRecordFromResultSet turns each row into an object. Writes bind values by
 * position, so their order must follow that same column list. Bulk loading binds each record onto
 * an INSERT OR REPLACE statement that the base class gets from
 * getSqlStatementForMassiveInsertOrReplace.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.MdcScript;

import java.util.List;

class DAOScripts extends ADAOMdc {

	/**
	 * The constructor is package-private, so only code in this package can create the DAO; it
	 * hands the helper's SQLite database and the scripts table descriptor to the base class.
	 */
	DAOScripts (AppDb dbHelper){
		super(dbHelper.getSqliteDb(),AppDb.TABLE_SCRIPTS);
	}
	
	
	/**
	 * Fetches the one row whose four key columns all equal the arguments, and casts the result of
	 * executeOneQuerySQL to MdcScript. Placeholders 1 to 4 follow the order of the WHERE clause.
	 */
	public MdcScript getRecord(int idd, int idq, int idref, int type) throws Exception {
		String columns = AppDb.TABLE_SCRIPTS.getColumns();
		StringBuilder table = new StringBuilder(AppDb.TABLE_SCRIPTS.getName());
		String sqlSelect = "SELECT " + columns + " FROM  " + table + " WHERE idd= ? AND idq= ? AND idref= ? AND type= ? ";
		DAOStatement sqlStatement = DAOStatement.prepareStatement(sqlSelect);
		sqlStatement.setInt(1,idd);
		sqlStatement.setInt(2,idq);
		sqlStatement.setInt(3,idref);
		sqlStatement.setInt(4,type);
		return (MdcScript) this.executeOneQuerySQL(sqlStatement);
	}
	
	
	/******************************
	 * Standard crud
	 ******************************/

	@Override
	protected MdcScript getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name, so this mapping does not depend on the order of getColumns().
		// The arguments, six strings followed by the four integer keys, must still match
		// MdcScript's constructor.
		return new MdcScript(
				rs.getString("custom1"),
				rs.getString("custom2"),
				rs.getString("custom3"),
				rs.getString("custom4"),
				rs.getString("custom5"),
				rs.getString("script"),
				rs.getInt("idd"),
				rs.getInt("idq"),
				rs.getInt("idref"),
				rs.getInt("type"));
	}


	/**
	 * Returns every row with no filter and no ORDER BY, so SQL gives no guarantee about row order.
	 */
	@Override
	public List getRecord() throws Exception {
		String columns = AppDb.TABLE_SCRIPTS.getColumns();
		StringBuilder table = new StringBuilder(AppDb.TABLE_SCRIPTS.getName());
		String sqlSelect = "SELECT " + columns + " FROM  " + table;
		DAOStatement sqlStatement = DAOStatement.prepareStatement(sqlSelect);
		return this.executeQuerySQL(sqlStatement);
	}

	/**
	 * The INSERT names its columns from getColumns() but fills them by position. Binds 1 to 10
	 * must therefore follow that list's order, and the list must hold exactly eleven columns. The
	 * eleventh value is updateWithoutPostBack as 1 or 0, the same flag updateRecord writes into
	 * modified.
	 */
	@Override
	public int insertRecord(Object object, boolean updateWithoutPostBack) throws Exception {
		MdcScript record = (MdcScript) object;
		String columns = AppDb.TABLE_SCRIPTS.getColumns();
		StringBuilder table = new StringBuilder(AppDb.TABLE_SCRIPTS.getName());
		// Create prepared statement
		String sqlInsert = "INSERT INTO " + table + " ( " + columns + " ) "  + " VALUES ( ?,?,?,?,?,?,?,?,?,?,? ) ";
		DAOStatement stmtInsert = DAOStatement.prepareStatement(sqlInsert);
		// Set insert values
		stmtInsert.setString(1,record.getCustom1());
		stmtInsert.setString(2,record.getCustom2());
		stmtInsert.setString(3,record.getCustom3());
		stmtInsert.setString(4,record.getCustom4());
		stmtInsert.setString(5,record.getCustom5());
		stmtInsert.setString(6,record.getScript());
		stmtInsert.setInt(7,record.getIdd());
		stmtInsert.setInt(8,record.getIdq());
		stmtInsert.setInt(9,record.getIdref());
		stmtInsert.setInt(10,record.getType());
		stmtInsert.setInt(11,updateWithoutPostBack ? 1 : 0);
		return this.executeUpdateSQL(stmtInsert);
	}

	
	/**
	 * Binds the same eleven values, in insertRecord's order, onto the statement returned by
	 * getMassiveInsertOrReplaceStatement. executeMassiveInsertOrReplaceSQL is given no statement,
	 * so every bind must be made before that call.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(Object object, boolean updateWithoutPostBack) throws Exception {
		MdcScript record = (MdcScript) object;

		// Get prepared statement to insert or replace the record
		DAOStatement stmtInsertOrReplace = this.getMassiveInsertOrReplaceStatement();

		// Bind values
		stmtInsertOrReplace.setString(1,record.getCustom1());
		stmtInsertOrReplace.setString(2,record.getCustom2());
		stmtInsertOrReplace.setString(3,record.getCustom3());
		stmtInsertOrReplace.setString(4,record.getCustom4());
		stmtInsertOrReplace.setString(5,record.getCustom5());
		stmtInsertOrReplace.setString(6,record.getScript());
		stmtInsertOrReplace.setInt(7,record.getIdd());
		stmtInsertOrReplace.setInt(8,record.getIdq());
		stmtInsertOrReplace.setInt(9,record.getIdref());
		stmtInsertOrReplace.setInt(10,record.getType());
		stmtInsertOrReplace.setInt(11,updateWithoutPostBack ? 1 : 0);
		
		return this.executeMassiveInsertOrReplaceSQL();
	}
	

	/**
	 * Rewrites the six text columns and the modified flag of the row that matches all four keys;
	 * the key columns are never changed here. Placeholders 1 to 7 are the SET values and 8 to 11
	 * are the keys, so adding a SET column shifts every key index.
	 */
	@Override
	public int updateRecord(Object object, boolean updateWithoutPostBack) throws Exception {
		MdcScript record = (MdcScript) object;
		StringBuilder table = new StringBuilder(AppDb.TABLE_SCRIPTS.getName());
		// Create prepared statement
		String sqlUpdate = "UPDATE " + table + 
				" SET " + 
				" custom1 = ? ," +
				"custom2 = ? ," +
				"custom3 = ? ," +
				"custom4 = ? ," +
				"custom5 = ? ," +
				"script = ? ," +
				"modified = ? "+
				" WHERE " + 
				" idd = ? " + 
				" AND idq = ? " + 
				" AND idref = ? " + 
				" AND type = ? ";



		DAOStatement stmtUpdate = DAOStatement.prepareStatement(sqlUpdate);
		// Set update values

		stmtUpdate.setString(1,record.getCustom1());
		stmtUpdate.setString(2,record.getCustom2());
		stmtUpdate.setString(3,record.getCustom3());
		stmtUpdate.setString(4,record.getCustom4());
		stmtUpdate.setString(5,record.getCustom5());
		stmtUpdate.setString(6,record.getScript());
		stmtUpdate.setInt(7,updateWithoutPostBack ? 1 : 0);
		stmtUpdate.setInt(8,record.getIdd());
		stmtUpdate.setInt(9,record.getIdq());
		stmtUpdate.setInt(10,record.getIdref());
		stmtUpdate.setInt(11,record.getType());
		return this.executeUpdateSQL(stmtUpdate);
	}

	
	/**
	 * Deletes by the four key columns only; the text fields of the record play no part.
	 */
	@Override
	public int deleteRecord(Object object) throws Exception {
		MdcScript record = (MdcScript) object;
		StringBuilder table = new StringBuilder(AppDb.TABLE_SCRIPTS.getName());
		String sqlDelete = "DELETE FROM " + table + " WHERE idd= ? AND idq= ? AND idref= ? AND type= ? ";
		DAOStatement stmtDelete = DAOStatement.prepareStatement(sqlDelete);
		stmtDelete.setInt(1,record.getIdd());
		stmtDelete.setInt(2,record.getIdq());
		stmtDelete.setInt(3,record.getIdref());
		stmtDelete.setInt(4,record.getType());
		return this.executeUpdateSQL(stmtDelete);
	}

	/******************************
	 * Utilities
	 ******************************/

	protected Object getRecordKeyFromObject(Object object) {
		// Appends the decimal forms of idd, idq, idref and type with nothing between them; for
		// example 1, 2, 3 and 4 give "1234".
		MdcScript record = (MdcScript) object;
		return String.valueOf(record.getIdd()) + String.valueOf(record.getIdq()) +String.valueOf(record.getIdref())+String.valueOf(record.getType());
	}	
	

	/**
	 * Implement the method to create the sql statement while preparing the massive insert or replace (it can be different for each entity)
	 */
	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder totalInsertSql = new StringBuilder();
		// Create SQL statement to prepare 
		totalInsertSql.setLength(0);
		// Uses the same column list and eleven placeholders as insertRecord, so both paths bind in
		// one order. With INSERT OR REPLACE, SQLite first deletes any row that conflicts on a
		// unique or primary key.
		totalInsertSql.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_SCRIPTS.getName()).append(" (  ").append(AppDb.TABLE_SCRIPTS.getColumns()).append(" ) ").append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,? ) ");
		return totalInsertSql;
	}

}
