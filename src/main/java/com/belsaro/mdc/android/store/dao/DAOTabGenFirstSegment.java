/*
 * Maps rows of the table described by AppDb.TABLE_TABGEN_FIRST_SEGMENT to and from TabGenSegment
 * objects. A row is identified by the three text fields s1_reckey, s1_rectype and s1_tabname. Each
 * method builds its SQL text in a StringBuilder, prepares a DAOStatement, binds positional
 * parameters and passes the statement to an execute helper inherited from ADAOMdc. Lookups turn
 * each result row into an object through getRecordFromResultSet. Insert and bulk insert-or-replace
 * bind the same sixteen values, ending with the modified flag, so both depend on the column order
 * returned by the table descriptor's getColumns().
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenSegment;

import java.util.List;

class DAOTabGenFirstSegment extends ADAOMdc {

	DAOTabGenFirstSegment(AppDb db){
		// The SQLite handle and the table descriptor go to ADAOMdc, and the SQL below reads the
		// table name and column list from the same descriptor, so the two cannot drift apart.
		super(db.getSqliteDb(), AppDb.TABLE_TABGEN_FIRST_SEGMENT);
	}

	/**
	 * Looks up a single row by its full three-part key. The parameters arrive as tabname, reckey,
	 * rectype, but the placeholders are ordered reckey, rectype, tabname, so the setters reorder
	 * them. Keep the WHERE text and the setters in step when editing either.
	 */
	protected TabGenSegment getRecord(String s1Tabname, String s1Reckey, String s1Rectype) throws Exception {
		DAOStatement sql = null;
		StringBuilder sqlBuilder = null;

		sqlBuilder = new StringBuilder();
		{
			// The select list comes from getColumns(), so every column that getRecordFromResultSet
			// reads by name must be in that list.
			sqlBuilder.append("SELECT ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns() );
			sqlBuilder.append(" FROM  ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName() ).append("");

			// Where
			sqlBuilder.append(" WHERE s1_reckey= ? AND s1_rectype= ? AND s1_tabname= ? ");
		}

		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// Where
		sql.setString(1, s1Reckey);
		// Positions follow the placeholder order in the WHERE text, not the method's parameter
		// order.
		sql.setString(2, s1Rectype);
		sql.setString(3, s1Tabname);

		// return the object reference
		return (TabGenSegment) executeOneQuerySQL(sql);
	}
	
	/**
	 * Same lookup as the three-key version, narrowed further by s1_isupdated. For example, a row
	 * stored with s1_isupdated 0 is not matched when 1 is passed.
	 */
	protected TabGenSegment getRecord(String s1Tabname, String s1Reckey, String s1Rectype, int S1Isupdated) throws Exception {
		DAOStatement sql = null;
		StringBuilder sqlBuilder = null;

		sqlBuilder = new StringBuilder();
		{
			sqlBuilder.append("SELECT ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns() );
			sqlBuilder.append(" FROM  ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName() ).append("");

			// Where
			sqlBuilder.append(" WHERE s1_reckey= ? AND s1_rectype= ? AND s1_tabname= ? AND s1_isupdated = ?");
		}

		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// Where
		sql.setString(1, s1Reckey);
		sql.setString(2, s1Rectype);
		sql.setString(3, s1Tabname);
		sql.setInt(4, S1Isupdated);

		// return the object reference
		return (TabGenSegment) executeOneQuerySQL(sql);
	}

	/**
	 * Returns every row with no filter and no ORDER BY, so the list order is whatever SQLite
	 * yields. The raw List holds the objects built by getRecordFromResultSet.
	 */
	public List getRecord() throws Exception {
		DAOStatement sql = null;
		StringBuilder sqlBuilder = null;
		List recordFound = null;

		sqlBuilder = new StringBuilder();
		{
			sqlBuilder.append("SELECT ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns() );
			sqlBuilder.append(" FROM  ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName() ).append("");
		}
		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// get record from resultset
		recordFound = executeQuerySQL(sql);

		return recordFound;
	}

	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name, so their position in the select list does not matter here. The
		// argument order must match the TabGenSegment constructor: three key strings, the
		// isupdated int, ten value strings, then downloadsync.
		TabGenSegment sz = new TabGenSegment ( rs.getString("s1_reckey"), 
				rs.getString("s1_rectype"), 
				rs.getString("s1_tabname"), 
				rs.getInt("s1_isupdated"), 
				rs.getString("s1_val01"), 
				rs.getString("s1_val02"), 
				rs.getString("s1_val03"), 
				rs.getString("s1_val04"), 
				rs.getString("s1_val05"), 
				rs.getString("s1_val06"), 
				rs.getString("s1_val07"), 
				rs.getString("s1_val08"), 
				rs.getString("s1_val09"), 
				rs.getString("s1_val10"), 
				rs.getInt("s1_downloadsync") );
		return sz;
	}

	public int insertRecord(Object obj, boolean isModifiedData) throws Exception {
		TabGenSegment sz = (TabGenSegment) obj;
		DAOStatement sql = null;
		StringBuilder sqlBuilder = null;
		
		sqlBuilder = new StringBuilder();
		{
			// The sixteen placeholders are filled by position. getColumns() must therefore list
			// exactly sixteen columns in this order: reckey, rectype, tabname, isupdated, val01 to
			// val10, downloadsync, then the modified flag.
			sqlBuilder.append("INSERT INTO ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName() ).append(" ( ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns() ).append(" ) ");
			sqlBuilder.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		}
		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		sql.setString(1, sz.getReckey() );
		sql.setString(2, sz.getRectype() );
		sql.setString(3, sz.getTabname() );
		sql.setInt(4, sz.getIsUpdated() );
		sql.setString(5, sz.getVal01() );
		sql.setString(6, sz.getVal02() );
		sql.setString(7, sz.getVal03() );
		sql.setString(8, sz.getVal04() );
		sql.setString(9, sz.getVal05() );
		sql.setString(10, sz.getVal06() );
		sql.setString(11, sz.getVal07() );
		sql.setString(12, sz.getVal08() );
		sql.setString(13, sz.getVal09() );
		sql.setString(14, sz.getVal10() );
		sql.setInt(15, sz.getDownloaSync() );
		// The boolean is stored as an int: true becomes 1 and false becomes 0.
		sql.setInt(16, isModifiedData ? 1 : 0);

		return executeUpdateSQL(sql);
	}
	
	/**
	 * Rewrites every non-key column of the row whose three key fields match the object's. Changing
	 * a key field in the object makes the update target a different row rather than renaming the
	 * existing one.
	 */
	public int updateRecord(Object obj, boolean isModifiedData) throws Exception {
		TabGenSegment sz = (TabGenSegment) obj;
		DAOStatement sql = null;
		StringBuilder sqlBuilder = null;
		
		sqlBuilder = new StringBuilder();
		{
			sqlBuilder.append("UPDATE ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName() );
			// Each SET fragment ends with a comma except the last one, s1_modified, which closes
			// the list before WHERE. A new column needs its own trailing comma and a renumbering
			// of the placeholders that follow.
			sqlBuilder.append(" SET  "); 
			sqlBuilder.append("s1_isupdated = ? ,"); 
			sqlBuilder.append("s1_val01 = ? ,"); 
			sqlBuilder.append("s1_val02 = ? ,"); 
			sqlBuilder.append("s1_val03 = ? ,"); 
			sqlBuilder.append("s1_val04 = ? ,"); 
			sqlBuilder.append("s1_val05 = ? ,"); 
			sqlBuilder.append("s1_val06 = ? ,"); 
			sqlBuilder.append("s1_val07 = ? ,"); 
			sqlBuilder.append("s1_val08 = ? ,"); 
			sqlBuilder.append("s1_val09 = ? ,"); 
			sqlBuilder.append("s1_val10 = ? ,"); 
			sqlBuilder.append("s1_downloadsync = ? ,");
			sqlBuilder.append("s1_modified = ? "); 
			sqlBuilder.append(" WHERE "); 
			sqlBuilder.append(" s1_reckey = ? "); 
			sqlBuilder.append(" AND s1_rectype = ? "); 
			sqlBuilder.append(" AND s1_tabname = ? "); 
		}
		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// Set
		sql.setInt(1, sz.getIsUpdated() );
		sql.setString(2, sz.getVal01() );
		sql.setString(3, sz.getVal02() );
		sql.setString(4, sz.getVal03() );
		sql.setString(5, sz.getVal04() );
		sql.setString(6, sz.getVal05() );
		sql.setString(7, sz.getVal06() );
		sql.setString(8, sz.getVal07() );
		sql.setString(9, sz.getVal08() );
		sql.setString(10, sz.getVal09() );
		sql.setString(11, sz.getVal10() );
		sql.setInt(12, sz.getDownloaSync() );
		sql.setInt(13, isModifiedData ? 1 : 0);
		
		// Where
		sql.setString(14, sz.getReckey() );
		sql.setString(15, sz.getRectype() );
		sql.setString(16, sz.getTabname() );

		return executeUpdateSQL(sql);
	}	

	/**
	 * Only the three key fields of the object are used. Its value fields play no part in which row
	 * is deleted.
	 */
	public int deleteRecord(Object obj) throws Exception {
		TabGenSegment sz = (TabGenSegment) obj;
		DAOStatement sql = null;
		StringBuilder sqlBuilder = null;
		
		sqlBuilder = new StringBuilder();
		{
			sqlBuilder.append("DELETE FROM ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName() ).append("");
			// Where
			sqlBuilder.append(" WHERE s1_reckey= ? AND s1_rectype= ? AND s1_tabname= ? ");
		}
		
		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// Where
		sql.setString(1, sz.getReckey() );
		sql.setString(2, sz.getRectype() );
		sql.setString(3, sz.getTabname() );

		return executeUpdateSQL(sql);
	}

	/**
	 * Binds the same sixteen values in the same order as insertRecord, because the SQL from
	 * getSqlStatementForMassiveInsertOrReplace uses the same column list.
	 */
	public int massiveInsertOrReplaceRecord(Object obj, boolean isModified) throws Exception {
		TabGenSegment sz = (TabGenSegment) obj;
		DAOStatement sql = null;

		// Get sql
		sql = getMassiveInsertOrReplaceStatement();

		// Set
		sql.setString(1, sz.getReckey() );
		sql.setString(2, sz.getRectype() );
		sql.setString(3, sz.getTabname() );
		sql.setInt(4, sz.getIsUpdated() );
		sql.setString(5, sz.getVal01() );
		sql.setString(6, sz.getVal02() );
		sql.setString(7, sz.getVal03() );
		sql.setString(8, sz.getVal04() );
		sql.setString(9, sz.getVal05() );
		sql.setString(10, sz.getVal06() );
		sql.setString(11, sz.getVal07() );
		sql.setString(12, sz.getVal08() );
		sql.setString(13, sz.getVal09() );
		sql.setString(14, sz.getVal10() );
		sql.setInt(15, sz.getDownloaSync() );
		sql.setInt(16, isModified ? 1 : 0);

		// The execute call takes no statement argument, so it works on the statement fetched from
		// the base class above. All sixteen bindings must be set before this call.
		return executeMassiveInsertOrReplaceSQL();
	}
	
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder sqlBuilder = new StringBuilder();
		{
			// In SQLite, INSERT OR REPLACE deletes any existing row that clashes on a unique or
			// primary key and then inserts the new one. Reloading the same key therefore
			// overwrites the row instead of failing.
			sqlBuilder.append("INSERT OR REPLACE INTO ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName() ).append(" ( ").append( AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns() ).append(" ) ");
			sqlBuilder.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		}
		return sqlBuilder;
	}
	
}
