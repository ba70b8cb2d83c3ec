/*
 * Reads and writes Tab objects in the table described by AppDb.TABLE_TABBARS, where a row is keyed
 * by the two ints idt and idtb. Besides the key, a row holds ten custom text fields, an img field,
 * a tabname field and a modified flag, fifteen columns in all. Each method builds its SQL in a
 * buffer, binds parameters by position and runs the statement through ADAOMdc helpers.
 * getRecordKeyFromObject gives the base class one string per key pair.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Tab;

import java.util.List;

class DAOTabs extends ADAOMdc {

	DAOTabs ( AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_TABBARS);
	}

	/**
	 * Looks up a single tab by idt and idtb, bound in that order.
	 */
	public Tab getRecord(int idt, int idtb) throws Exception {
		DAOStatement sql = null;
		StringBuffer sqlBuilder = null;

		sqlBuilder = new StringBuffer();
		{

			sqlBuilder.append("SELECT ").append(AppDb.TABLE_TABBARS.getColumns());
			sqlBuilder.append(" FROM  ").append(AppDb.TABLE_TABBARS.getName()).append("");

			// Where
			sqlBuilder.append(" WHERE idt= ? AND idtb= ? ");
		}

		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// Where
		sql.setInt(1, idt);
		sql.setInt(2, idtb);

		// return the object reference
		return (Tab) executeOneQuerySQL(sql);
	}

	/**
	 * Returns all rows, unfiltered and unordered, as a raw List of Tab objects.
	 */
	public List getRecord() throws Exception  {
		DAOStatement sql = null;
		StringBuffer sqlBuilder = null;
		List recordFound = null;

		sqlBuilder = new StringBuffer();
		{
			sqlBuilder.append("SELECT ").append(AppDb.TABLE_TABBARS.getColumns());
			sqlBuilder.append(" FROM  ").append(AppDb.TABLE_TABBARS.getName()).append("");
		}
		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// get resultset
		recordFound = executeQuerySQL(sql);

		// return all records
		return recordFound;
	}


	public int insertRecord(Object obj, boolean isModifiedData) throws Exception {
		Tab sz = (Tab) obj;
		DAOStatement sql = null;
		StringBuffer sqlBuilder = null;

		sqlBuilder = new StringBuffer();
		{
			// getColumns() must list fifteen columns in the bind order below. Note that custom10
			// comes second, straight after custom1, as in lexical order, followed by custom2 to
			// custom9, img, tabname, idt, idtb and the modified flag.
			sqlBuilder.append("INSERT INTO ").append(AppDb.TABLE_TABBARS.getName()).append(" ( ").append(AppDb.TABLE_TABBARS.getColumns()).append(" ) ");
			sqlBuilder.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		}

		// prepare statement
		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// Set
		sql.setString(1, sz.getCustom1() );
		sql.setString(2, sz.getCustom10() );
		sql.setString(3, sz.getCustom2() );
		sql.setString(4, sz.getCustom3() );
		sql.setString(5, sz.getCustom4() );
		sql.setString(6, sz.getCustom5() );
		sql.setString(7, sz.getCustom6() );
		sql.setString(8, sz.getCustom7() );
		sql.setString(9, sz.getCustom8() );
		sql.setString(10, sz.getCustom9() );
		sql.setString(11, sz.getImg() );
		sql.setString(12, sz.getTabname() );
		sql.setInt(13, sz.getIdt() );
		sql.setInt(14, sz.getIdtb() );
		// The modified flag is stored as 1 for true and 0 for false.
		sql.setInt(15, isModifiedData ? 1 : 0);

		return executeUpdateSQL(sql);
	}

	/**
	 * The bindings are identical to insertRecord because the bulk SQL shares the fifteen-column
	 * list.
	 */
	public int massiveInsertOrReplaceRecord(Object obj, boolean isModifiedData) throws Exception {
		Tab sz = (Tab) obj;
		DAOStatement sql = null;

		// Create statement
		sql = getMassiveInsertOrReplaceStatement();

		// Set
		sql.setString(1, sz.getCustom1() );
		sql.setString(2, sz.getCustom10() );
		sql.setString(3, sz.getCustom2() );
		sql.setString(4, sz.getCustom3() );
		sql.setString(5, sz.getCustom4() );
		sql.setString(6, sz.getCustom5() );
		sql.setString(7, sz.getCustom6() );
		sql.setString(8, sz.getCustom7() );
		sql.setString(9, sz.getCustom8() );
		sql.setString(10, sz.getCustom9() );
		sql.setString(11, sz.getImg() );
		sql.setString(12, sz.getTabname() );
		sql.setInt(13, sz.getIdt() );
		sql.setInt(14, sz.getIdtb() );
		sql.setInt(15, isModifiedData ? 1 : 0);

		return executeMassiveInsertOrReplaceSQL();
	}

	/**
	 * Rewrites all fourteen non-key fields, including tabname, for the row matching idt and idtb.
	 * Here tabname is ordinary data, not part of the key.
	 */
	public int updateRecord(Object obj, boolean isModifiedData) throws Exception {
		Tab sz = (Tab) obj;
		DAOStatement sql = null;
		StringBuffer sqlBuilder = null;

		sqlBuilder = new StringBuffer();
		{
			sqlBuilder.append("UPDATE ").append(AppDb.TABLE_TABBARS.getName()).append("");
			sqlBuilder.append(" SET "); 
			sqlBuilder.append(" custom1 = ? ,");
			sqlBuilder.append("custom10 = ? ,");
			sqlBuilder.append("custom2 = ? ,");
			sqlBuilder.append("custom3 = ? ,");
			sqlBuilder.append("custom4 = ? ,");
			sqlBuilder.append("custom5 = ? ,");
			sqlBuilder.append("custom6 = ? ,");
			sqlBuilder.append("custom7 = ? ,");
			sqlBuilder.append("custom8 = ? ,");
			sqlBuilder.append("custom9 = ? ,");
			sqlBuilder.append("img = ? ,");
			sqlBuilder.append("tabname = ? ,");
			// modified has no trailing comma because it ends the SET list. Parameters 1 to 13 are
			// SET values and 14 and 15 are the key.
			sqlBuilder.append("modified = ? ");
			sqlBuilder.append(" WHERE "); 
			sqlBuilder.append(" idt = ? "); 
			sqlBuilder.append(" AND idtb = ? "); 
		}

		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// Set
		sql.setString(1, sz.getCustom1() );
		sql.setString(2, sz.getCustom10() );
		sql.setString(3, sz.getCustom2() );
		sql.setString(4, sz.getCustom3() );
		sql.setString(5, sz.getCustom4() );
		sql.setString(6, sz.getCustom5() );
		sql.setString(7, sz.getCustom6() );
		sql.setString(8, sz.getCustom7() );
		sql.setString(9, sz.getCustom8() );
		sql.setString(10, sz.getCustom9() );
		sql.setString(11, sz.getImg() );
		sql.setString(12, sz.getTabname() );
		sql.setInt(13, isModifiedData ? 1 : 0);

		// Where
		sql.setInt(14, sz.getIdt());
		sql.setInt(15, sz.getIdtb());

		return executeUpdateSQL(sql);
	}	

	/**
	 * Only idt and idtb from the object decide which row is removed.
	 */
	public int deleteRecord(Object obj) throws Exception {
		Tab sz = (Tab) obj;
		DAOStatement sql = null;
		StringBuffer sqlBuilder = null;


		sqlBuilder = new StringBuffer();
		{

			sqlBuilder.append("DELETE FROM ").append(AppDb.TABLE_TABBARS.getName()).append("");

			// Where
			sqlBuilder.append(" WHERE idt= ? AND idtb= ? ");
		}

		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// Where
		sql.setInt(1, sz.getIdt());
		sql.setInt(2, sz.getIdtb());

		return executeUpdateSQL(sql);
	}

	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.setLength(0);
		{
			// INSERT OR REPLACE replaces a row that clashes on a unique key, so a bulk reload of
			// an existing idt and idtb overwrites it.
			sqlBuilder.append("INSERT OR REPLACE INTO ").append(AppDb.TABLE_TABBARS.getName()).append(" (  ").append(AppDb.TABLE_TABBARS.getColumns()).append(" ) ");
			sqlBuilder.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		}
		return sqlBuilder;
	}

	/**
	 * The ids are joined with a separator, so idt 1, idtb 23 and idt 12, idtb 3 give distinct keys.
	 */
	protected Object getRecordKeyFromObject(Object obj) throws Exception {
		Tab sz = (Tab) obj;
		// For example, idt 4 and idtb 12 give "4_12".
		return String.valueOf(sz.getIdt())+"_"+String.valueOf(sz.getIdtb());

	}
	
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name. The modified column is not read, so the flag does not appear
		// on the returned Tab. The argument order follows the Tab constructor, matching the insert
		// bind order minus the flag.
		Tab sz = new Tab (rs.getString("custom1"), 
				rs.getString("custom10"), 
				rs.getString("custom2"), 
				rs.getString("custom3"), 
				rs.getString("custom4"), 
				rs.getString("custom5"), 
				rs.getString("custom6"), 
				rs.getString("custom7"), 
				rs.getString("custom8"), 
				rs.getString("custom9"), 
				rs.getString("img"), 
				rs.getString("tabname"), 
				rs.getInt("idt"), 
				rs.getInt("idtb") 
				);
		return sz;
	}

}
