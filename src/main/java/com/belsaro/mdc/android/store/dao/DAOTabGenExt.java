/*
 * Maps TabGenExt objects to and from rows of the AppDb.TABLE_TABGENEXT SQLite table, whose rows
 * are addressed by tabname together with reckey and, in some lookups, idd. Three lookups narrow by
 * tabname plus reckey, plus reckey and idd, or plus idd alone, and a fourth returns all rows; each
 * row becomes a TabGenExt through getRecordFromResultSet. Writes bind ten positional parameters
 * from the object's getters and the isModified flag. Insert, update and delete prepare their own
 * statements, while massiveInsertOrReplaceRecord binds into the statement supplied by the base
 * class.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenExt;

import java.util.List;

class DAOTabGenExt extends ADAOMdc{

	/**
	 * Passes the SQLite handle and the TABGENEXT table descriptor to ADAOMdc.
	 */
	DAOTabGenExt(AppDb appDb) {
		super( appDb.getSqliteDb(), AppDb.TABLE_TABGENEXT  );
	}


	/**
	 * Matches on tabname and reckey without looking at idd; the overload below also requires a
	 * given idd.
	 */
	public TabGenExt getRecord(String tabname, String key) throws Exception {
		final String sql = "SELECT " + AppDb.TABLE_TABGENEXT.getColumns() + " FROM  " + AppDb.TABLE_TABGENEXT.getName() + " WHERE tabname=? AND reckey=?";
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);
		daoStatement.setString(1, tabname);
		daoStatement.setString(2, key);
		return (TabGenExt) executeOneQuerySQL(daoStatement);
	}

	public TabGenExt getRecord(String tabname, String key, int idd) throws Exception {
		final String sql = "SELECT " + AppDb.TABLE_TABGENEXT.getColumns() + " FROM  " + AppDb.TABLE_TABGENEXT.getName() + " WHERE tabname=? AND reckey=? AND idd=?";
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);
		daoStatement.setString(1, tabname);
		daoStatement.setString(2, key);
		daoStatement.setInt(3, idd);
		return (TabGenExt) executeOneQuerySQL(daoStatement);
	}

	/**
	 * Returns every row of one tabname with the given idd, whatever its reckey, as a raw List.
	 */
	public List getRecord(String tabname, int idd ) throws Exception {
		final String sql = "SELECT " + AppDb.TABLE_TABGENEXT.getColumns() + " FROM  " + AppDb.TABLE_TABGENEXT.getName() + " WHERE tabname= ? AND idd = ?";
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);
		daoStatement.setString(1, tabname);
		daoStatement.setInt(2, idd);
		return executeQuerySQL(daoStatement);
	}

	@Override
	public List getRecord() throws Exception {
		final String sql = "SELECT " + AppDb.TABLE_TABGENEXT.getColumns() + " FROM  " + AppDb.TABLE_TABGENEXT.getName() ;
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);
		return executeQuerySQL(daoStatement);
	}


	@Override
	public int insertRecord(Object object, boolean isModified) throws Exception {
		// Make cast
		TabGenExt obj = (TabGenExt) object;

		// Generate SQL statement
		final String sql = "INSERT INTO " + AppDb.TABLE_TABGENEXT.getName() + " ( " + AppDb.TABLE_TABGENEXT.getColumns() + " )  VALUES ( ?,?,?,?,?,?,?,?,?,? ) ";
		// Values go in the order defvalue, Custom4, Custom5, key, tabname, Custom1 to Custom3,
		// idd, modified flag, and that must be the column order of getColumns() for the ten
		// placeholders to line up.
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);

		// Prepare statement
		daoStatement.setString(1, obj.getDefValue() );
		daoStatement.setString(2, obj.getCustom4() );
		daoStatement.setString(3, obj.getCustom5() );
		daoStatement.setString(4, obj.getKey() );
		daoStatement.setString(5, obj.getTabName() );
		daoStatement.setInt(6, obj.getCustom1() );
		daoStatement.setInt(7, obj.getCustom2() );
		daoStatement.setInt(8, obj.getCustom3() );
		daoStatement.setInt(9, obj.getIdd() );
		// isModified is stored as 1 or 0.
		daoStatement.setInt(10, (isModified ? 1:0) );

		return executeUpdateSQL(daoStatement);
	}


	/**
	 * Finds the row by reckey and tabname, which stay unchanged, while idd is in the SET list and
	 * can change: a row (tab A, key K, idd 1) updated with idd 2 becomes (A, K, 2).
	 */
	@Override
	public int updateRecord(Object object, boolean isModified) throws Exception {
		// Make cast
		TabGenExt obj = (TabGenExt) object;

		// Generate SQL statement
		final String sql = "UPDATE " + AppDb.TABLE_TABGENEXT.getName() + " SET " +
				" defvalue = ? ," +
				"flag4 = ? ," +
				"flag5 = ? ," +
				"flag1 = ? ," +
				"flag2 = ? ," +
				"flag3 = ? ," +
				"idd = ? ," +
				"modified = ? " 
				+ " WHERE " 
				+ " reckey = ? " 
				+ " AND tabname = ? ";
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);

		// Prepare statement
		daoStatement.setString(1, obj.getDefValue() );
		daoStatement.setString(2, obj.getCustom4() );
		daoStatement.setString(3, obj.getCustom5() );
		daoStatement.setInt(4, obj.getCustom1() );
		daoStatement.setInt(5, obj.getCustom2() );
		daoStatement.setInt(6, obj.getCustom3() );
		daoStatement.setInt(7, obj.getIdd() );
		daoStatement.setInt(8, (isModified ? 1:0) );
		// The WHERE parameters come last, reckey at 9 and tabname at 10, whereas insertRecord
		// binds them at 4 and 5.
		daoStatement.setString(9, obj.getKey());
		daoStatement.setString(10, obj.getTabName());

		return executeUpdateSQL(daoStatement);
	}
	
	/**
	 * The condition is reckey and tabname only, so every row with that pair is deleted, whatever
	 * its idd.
	 */
	@Override
	public int deleteRecord(Object object) throws Exception {
		// Make cast
		TabGenExt obj = (TabGenExt) object;
		
		// Generate SQL statement
		final String sql = "DELETE FROM " + AppDb.TABLE_TABGENEXT.getName() + " WHERE reckey= ? AND tabname= ? ";
		DAOStatement daoStatement = DAOStatement.prepareStatement(sql);

		// Prepare statement
		daoStatement.setString(1, obj.getKey() );
		daoStatement.setString(2, obj.getTabName() );

		return executeUpdateSQL(daoStatement);
	}


	/**
	 * Same bind order as insertRecord, applied to the statement from
	 * getMassiveInsertOrReplaceStatement and then run by executeMassiveInsertOrReplaceSQL, so no
	 * SQL is built per record.
	 */
	@Override
	public int massiveInsertOrReplaceRecord(Object object, boolean isModified) throws Exception{
		// Make cast
		TabGenExt obj = (TabGenExt) object;
		// Get cached statement
		DAOStatement daoStatement = getMassiveInsertOrReplaceStatement();
		// Prepare statement
		daoStatement.setString(1, obj.getDefValue() );
		daoStatement.setString(2, obj.getCustom4() );
		daoStatement.setString(3, obj.getCustom5() );
		daoStatement.setString(4, obj.getKey() );
		daoStatement.setString(5, obj.getTabName() );
		daoStatement.setInt(6, obj.getCustom1() );
		daoStatement.setInt(7, obj.getCustom2() );
		daoStatement.setInt(8, obj.getCustom3() );
		daoStatement.setInt(9, obj.getIdd() );
		daoStatement.setInt(10, (isModified ? 1:0) );
		// Execute statement
		return executeMassiveInsertOrReplaceSQL();
	}

	/**
	 * Reads columns by name, so the SELECT column order does not matter. The constructor takes
	 * tabname, reckey, idd, defvalue, flag1 to flag3, flag4, flag5, an order unlike the write
	 * binds.
	 */
	@Override
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		return new TabGenExt(
				rs.getString("tabname"), 
				rs.getString("reckey"), 
				rs.getInt("idd"), 
				rs.getString("defvalue"), 
				rs.getInt("flag1"), 
				rs.getInt("flag2"), 
				rs.getInt("flag3"),
				rs.getString("flag4"),
				rs.getString("flag5") );
	}
	
	/**
	 * INSERT OR REPLACE over all ten columns: on a unique-key conflict SQLite deletes the old row
	 * and inserts this one, so bulk reloads overwrite existing entries.
	 */
	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		// Generate SQL statement
		StringBuilder sql = new StringBuilder();
		
		sql.setLength(0);
		sql.append( "INSERT OR REPLACE INTO " )
		.append( AppDb.TABLE_TABGENEXT.getName() )
		.append(" ( " )
		.append( AppDb.TABLE_TABGENEXT.getColumns() )
		.append(" ) " )
		.append(" VALUES ( ?,?,?,?,?,?,?,?,?,? ) " );

		return sql;
	}
}
