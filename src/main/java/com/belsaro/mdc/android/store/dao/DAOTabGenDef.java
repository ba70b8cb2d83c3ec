/*
 * Maps TabGenDef objects to and from rows of the AppDb.TABLE_TABGENDEF SQLite table, with lookups,
 * updates and deletes keyed on tabname. Reads build a SELECT over the table's column list, and
 * each row comes back through getRecordFromResultSet, which reads columns by name. Writes bind 29
 * positional parameters, taken from the object's getters plus the isModified flag. Insert, update
 * and delete each prepare their own statement. massiveInsertOrReplaceRecord instead binds values
 * into the statement from getMassiveInsertOrReplaceStatement and runs it, and
 * getSqlStatementForMassiveInsertOrReplace provides INSERT OR REPLACE text for bulk writes.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenDef;

import java.util.List;

class DAOTabGenDef extends ADAOMdc{

	/**
	 * Hands the AppDb's SQLite handle and the TABGENDEF table descriptor to ADAOMdc; the queries
	 * below also name AppDb.TABLE_TABGENDEF directly.
	 */
	DAOTabGenDef(AppDb appDb) {
		super( appDb.getSqliteDb(), AppDb.TABLE_TABGENDEF  );
	}


	/**
	 * Looks up one definition by tabname. The name is bound as a parameter, not concatenated into
	 * the SQL, so quotes in it cannot change the statement; the row is built by
	 * getRecordFromResultSet and cast to TabGenDef.
	 */
	protected TabGenDef getRecord(String tabName) throws Exception {	
		final String sql = "SELECT " + AppDb.TABLE_TABGENDEF.getColumns() + " FROM  " + AppDb.TABLE_TABGENDEF.getName() + " WHERE tabname= ? ";
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);
		daoStatement.setString(1,  tabName );
		return (TabGenDef) executeOneQuerySQL(daoStatement);
	}

	@Override
	protected List getRecord() throws Exception {
		// Unfiltered select: returns every row of the table as a raw List, each element built by
		// getRecordFromResultSet.
		final String sql = "SELECT " + AppDb.TABLE_TABGENDEF.getColumns() + " FROM  " + AppDb.TABLE_TABGENDEF.getName() ;
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);
		return executeQuerySQL(daoStatement);
	}

	/**
	 * Unlike massiveInsertOrReplaceRecord, this uses a plain INSERT, so the table's normal
	 * conflict handling applies; the result is the count from executeUpdateSQL.
	 */
	@Override
	public int insertRecord(Object object, boolean isModified) throws Exception {
		// Make cast
		TabGenDef obj = (TabGenDef) object;

		// Generate SQL statement
		final String sql = "INSERT INTO " + AppDb.TABLE_TABGENDEF.getName() + " ( " + AppDb.TABLE_TABGENDEF.getColumns() + " )  VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ";
		// The 29 placeholders are filled by position, so the bind order below must match the
		// column order of AppDb.TABLE_TABGENDEF.getColumns(). A new column needs a new placeholder
		// and a bind at the same position.
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);

		// Prepare statement
		daoStatement.setString(1, obj.getDescVal01() );
		daoStatement.setString(2, obj.getDescVal02() );
		daoStatement.setString(3, obj.getDescVal03() );
		daoStatement.setString(4, obj.getDescVal04() );
		daoStatement.setString(5, obj.getDescVal05() );
		daoStatement.setString(6, obj.getDescVal06() );
		daoStatement.setString(7, obj.getDescVal07() );
		daoStatement.setString(8, obj.getDescVal08() );
		daoStatement.setString(9, obj.getDescVal09() );
		daoStatement.setString(10, obj.getDescVal10() );
		daoStatement.setString(11, obj.getDescVal11() );
		daoStatement.setString(12, obj.getDescVal12() );
		daoStatement.setString(13, obj.getDescVal13() );
		daoStatement.setString(14, obj.getDescVal14() );
		daoStatement.setString(15, obj.getDescVal15() );
		daoStatement.setString(16, obj.getDescVal16() );
		daoStatement.setString(17, obj.getDescVal17() );
		daoStatement.setString(18, obj.getDescVal18() );
		daoStatement.setString(19, obj.getDescVal19() );
		daoStatement.setString(20, obj.getDescVal20() );
		// Custom4 and Custom5 are bound as strings and Custom1 to Custom3 as ints, matching the
		// getString reads of flag4/flag5 and the getInt reads of flag1 to flag3 in
		// getRecordFromResultSet.
		daoStatement.setString(21, obj.getCustom4() );
		daoStatement.setString(22, obj.getCustom5() );
		daoStatement.setString(23, obj.getTabDesc() );
		daoStatement.setString(24, obj.getTabName() );
		daoStatement.setInt(25, obj.getCustom1() );
		daoStatement.setInt(26, obj.getCustom2() );
		daoStatement.setInt(27, obj.getCustom3() );
		daoStatement.setInt(28, obj.getIdxVal() );
		// The boolean goes into the modified column as an integer: true becomes 1, false becomes
		// 0.
		daoStatement.setInt(29, (isModified ? 1:0) );

		return executeUpdateSQL(daoStatement);
	}


	/**
	 * Rewrites every other column of the row whose tabname matches. tabname appears only in the
	 * WHERE clause, so this method cannot rename a definition.
	 */
	@Override
	public int updateRecord(Object object, boolean isModified) throws Exception {
		// Make cast
		TabGenDef obj = (TabGenDef) object;

		// Generate SQL statement
		final String sql = "UPDATE " + AppDb.TABLE_TABGENDEF.getName() + " SET " +
				" descval01 = ? ," +
				"descval02 = ? ," +
				"descval03 = ? ," +
				"descval04 = ? ," +
				"descval05 = ? ," +
				"descval06 = ? ," +
				"descval07 = ? ," +
				"descval08 = ? ," +
				"descval09 = ? ," +
				"descval10 = ? ," +
				"descval11 = ? ," +
				"descval12 = ? ," +
				"descval13 = ? ," +
				"descval14 = ? ," +
				"descval15 = ? ," +
				"descval16 = ? ," +
				"descval17 = ? ," +
				"descval18 = ? ," +
				"descval19 = ? ," +
				"descval20 = ? ," +
				"flag4 = ? ," +
				"flag5 = ? ," +
				"tabdesc = ? ," +
				"flag1 = ? ," +
				"flag2 = ? ," +
				"flag3 = ? ," +
				"idxvalkey = ? ," +
				"modified = ? " 
				+ " WHERE " 
				+ " tabname = ? ";
		// Positions 1 to 28 follow the SET list above and 29 is the WHERE parameter, so the order
		// differs from insertRecord: e.g. getCustom1() is bound at 24 here (flag1) but at 25 in
		// insertRecord.
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);

		// Prepare statement
		daoStatement.setString(1, obj.getDescVal01() );
		daoStatement.setString(2, obj.getDescVal02() );
		daoStatement.setString(3, obj.getDescVal03() );
		daoStatement.setString(4, obj.getDescVal04() );
		daoStatement.setString(5, obj.getDescVal05() );
		daoStatement.setString(6, obj.getDescVal06() );
		daoStatement.setString(7, obj.getDescVal07() );
		daoStatement.setString(8, obj.getDescVal08() );
		daoStatement.setString(9, obj.getDescVal09() );
		daoStatement.setString(10, obj.getDescVal10() );
		daoStatement.setString(11, obj.getDescVal11() );
		daoStatement.setString(12, obj.getDescVal12() );
		daoStatement.setString(13, obj.getDescVal13() );
		daoStatement.setString(14, obj.getDescVal14() );
		daoStatement.setString(15, obj.getDescVal15() );
		daoStatement.setString(16, obj.getDescVal16() );
		daoStatement.setString(17, obj.getDescVal17() );
		daoStatement.setString(18, obj.getDescVal18() );
		daoStatement.setString(19, obj.getDescVal19() );
		daoStatement.setString(20, obj.getDescVal20() );
		daoStatement.setString(21, obj.getCustom4() );
		daoStatement.setString(22, obj.getCustom5() );
		daoStatement.setString(23, obj.getTabDesc() );
		daoStatement.setInt(24, obj.getCustom1() );
		daoStatement.setInt(25, obj.getCustom2() );
		daoStatement.setInt(26, obj.getCustom3() );
		daoStatement.setInt(27, obj.getIdxVal() );
		daoStatement.setInt(28, (isModified ? 1:0) );
		// The WHERE key is bound last to fill the final placeholder.
		daoStatement.setString(29, obj.getTabName());

		return executeUpdateSQL(daoStatement);
	}
	
	/**
	 * Deletes by tabname only; every other field of the passed object is ignored.
	 */
	@Override
	public int deleteRecord(Object object) throws Exception {
		// Make cast
		TabGenDef obj = (TabGenDef) object;
		
		// Generate SQL statement
		final String sql = "DELETE FROM " + AppDb.TABLE_TABGENDEF.getName() + " WHERE tabname= ? ";
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);

		// Prepare statement
		daoStatement.setString(1, obj.getTabName() );

		return executeUpdateSQL(daoStatement);
	}


	/**
	 * Prepares no SQL per call: it rebinds all 29 parameters on the statement from
	 * getMassiveInsertOrReplaceStatement and then runs executeMassiveInsertOrReplaceSQL. The bind
	 * positions are identical to insertRecord.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(Object object, boolean isModified) throws Exception{
		// Make cast
		TabGenDef obj = (TabGenDef) object;
		// Get cached statement
		DAOStatement daoStatement = getMassiveInsertOrReplaceStatement();
		// Prepare statement
		daoStatement.setString(1, obj.getDescVal01() );
		daoStatement.setString(2, obj.getDescVal02() );
		daoStatement.setString(3, obj.getDescVal03() );
		daoStatement.setString(4, obj.getDescVal04() );
		daoStatement.setString(5, obj.getDescVal05() );
		daoStatement.setString(6, obj.getDescVal06() );
		daoStatement.setString(7, obj.getDescVal07() );
		daoStatement.setString(8, obj.getDescVal08() );
		daoStatement.setString(9, obj.getDescVal09() );
		daoStatement.setString(10, obj.getDescVal10() );
		daoStatement.setString(11, obj.getDescVal11() );
		daoStatement.setString(12, obj.getDescVal12() );
		daoStatement.setString(13, obj.getDescVal13() );
		daoStatement.setString(14, obj.getDescVal14() );
		daoStatement.setString(15, obj.getDescVal15() );
		daoStatement.setString(16, obj.getDescVal16() );
		daoStatement.setString(17, obj.getDescVal17() );
		daoStatement.setString(18, obj.getDescVal18() );
		daoStatement.setString(19, obj.getDescVal19() );
		daoStatement.setString(20, obj.getDescVal20() );
		daoStatement.setString(21, obj.getCustom4() );
		daoStatement.setString(22, obj.getCustom5() );
		daoStatement.setString(23, obj.getTabDesc() );
		// tabname sits at position 24 here, as in insertRecord, because both follow the full
		// getColumns() order rather than the SET order of updateRecord.
		daoStatement.setString(24, obj.getTabName() );
		daoStatement.setInt(25, obj.getCustom1() );
		daoStatement.setInt(26, obj.getCustom2() );
		daoStatement.setInt(27, obj.getCustom3() );
		daoStatement.setInt(28, obj.getIdxVal() );
		daoStatement.setInt(29, (isModified ? 1:0) );
		// Execute statement
		return executeMassiveInsertOrReplaceSQL();
	}

	/**
	 * Builds a TabGenDef from the current row by column name, so it does not depend on the column
	 * order of the SELECT. The constructor order is tabname, tabdesc, flag1 to flag3, flag4,
	 * flag5, idxvalkey, then descval01 to descval20, which differs from the bind order used for
	 * writes.
	 */
	@Override
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new TabGenDef( 
				rs.getString("tabname"), 
				rs.getString("tabdesc"), 
				rs.getInt("flag1"), 
				rs.getInt("flag2"), 
				rs.getInt("flag3"),
				rs.getString("flag4"), 
				rs.getString("flag5"), 
				rs.getInt("idxvalkey"), 
				rs.getString("descval01"), 
				rs.getString("descval02"), 
				rs.getString("descval03"), 
				rs.getString("descval04"), 
				rs.getString("descval05"), 
				rs.getString("descval06"), 
				rs.getString("descval07"), 
				rs.getString("descval08"), 
				rs.getString("descval09"), 
				rs.getString("descval10"), 
				rs.getString("descval11"), 
				rs.getString("descval12"), 
				rs.getString("descval13"), 
				rs.getString("descval14"), 
				rs.getString("descval15"),
				rs.getString("descval16"), 
				rs.getString("descval17"), 
				rs.getString("descval18"), 
				rs.getString("descval19"), 
				rs.getString("descval20") );
	}
	
	/**
	 * On a unique or primary key conflict, SQLite's INSERT OR REPLACE deletes the existing row and
	 * inserts the new one, so a bulk load overwrites instead of failing. The 29 placeholders must
	 * equal the column count of getColumns().
	 */
	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		// Generate SQL statement
		StringBuilder sql = new StringBuilder();
		
		sql.setLength(0);
		sql.append( "INSERT OR REPLACE INTO " )
		.append( AppDb.TABLE_TABGENDEF.getName() )
		.append(" ( " )
		.append( AppDb.TABLE_TABGENDEF.getColumns() )
		.append(" ) " )
		.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) " );

		return sql;
	}
}
