/*
 * Stores and reads TabGenLocalSortOrder objects in the table described by
 * AppDb.TABLE_TABGEN_LOCAL_SORTORDER. A row is keyed by ls_reckey, ls_tabname, ls_idd and ls_idq
 * and carries an ls_sortorder value plus a modified flag, six columns in all. As in the other
 * DAOs, each method builds SQL text, binds positional parameters and runs it through helpers
 * inherited from ADAOMdc. getRecordKeyFromObject flattens the four key fields into one string for
 * the base class.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenLocalSortOrder;

import java.util.List;

class DAOTabGenLocalSortOrder extends ADAOMdc {

	DAOTabGenLocalSortOrder ( AppDb db) {
		super(db.getSqliteDb(), AppDb.TABLE_TABGEN_LOCAL_SORTORDER);
	}
	
	/**
	 * Fetches one row by its full four-part key. The parameters bind in the same order as the
	 * placeholders: reckey, tabname, idd, idq.
	 */
	public TabGenLocalSortOrder getRecord(String ls_reckey, String ls_tabname, int ls_idd, int ls_idq) throws Exception {
		DAOStatement sql = null;
		StringBuilder sqlBuilder = null;
		
		sqlBuilder = new StringBuilder();
		{
			sqlBuilder.append("SELECT ").append( AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getColumns() );
			sqlBuilder.append(" FROM  ").append( AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getName() ).append("");
			// Filter
			sqlBuilder.append(" WHERE ls_reckey= ? AND ls_tabname= ? AND ls_idd= ? AND ls_idq= ? ");
		}
		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// Where
		sql.setString(1, ls_reckey);
		sql.setString(2, ls_tabname);
		sql.setInt(3, ls_idd);
		sql.setInt(4, ls_idq);
		
		// return the object reference
		return (TabGenLocalSortOrder) executeOneQuerySQL(sql);
	}
	
	/**
	 * Rows are returned without an ORDER BY, so they are not sorted by ls_sortorder. Callers that
	 * need that order must sort the list themselves.
	 */
	public List getRecord() throws Exception  {
		DAOStatement sql = null;
		StringBuilder sqlBuilder = null;
		List recordFound = null;
		
		sqlBuilder = new StringBuilder();
		{
			sqlBuilder.append("SELECT ").append( AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getColumns() );
			sqlBuilder.append(" FROM  ").append( AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getName() ).append("");
		}		
		sql = DAOStatement.prepareStatement(sqlBuilder.toString());
		
		// get resultset
		recordFound = executeQuerySQL(sql);
		
		// return all records
		return recordFound;
	}

	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name. The constructor arguments run: reckey, tabname, idd, idq,
		// sortorder.
		TabGenLocalSortOrder sz = new TabGenLocalSortOrder(  rs.getString("ls_reckey"),  rs.getString("ls_tabname"),  rs.getInt("ls_idd"),  rs.getInt("ls_idq"),  rs.getInt("ls_sortorder") );
		return sz;
	}
	
	/**
	 * The six placeholders depend on getColumns() listing reckey, tabname, idd, idq, sortorder and
	 * the modified flag, in that order.
	 */
	public int insertRecord(Object obj, boolean isModifiedData) throws Exception {
		TabGenLocalSortOrder sz = (TabGenLocalSortOrder) obj;
		DAOStatement sql = null;
		StringBuilder sqlBuilder = null;
		
		sqlBuilder = new StringBuilder();
		{
			sqlBuilder.append("INSERT INTO ").append( AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getName() ).append(" ( ").append( AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getColumns() ).append(" ) ");
			sqlBuilder.append(" VALUES ( ?,?,?,?,?,? ) ");
		}
		sql = DAOStatement.prepareStatement(sqlBuilder.toString());
		
		// Set
		sql.setString(1, sz.getLs_reckey() );
		sql.setString(2, sz.getLs_tabname() );
		sql.setInt(3, sz.getLs_idd() );
		sql.setInt(4, sz.getLs_idq() );
		sql.setInt(5, sz.getLs_sortorder() );
		sql.setInt(6, isModifiedData ? 1 : 0);

		return executeUpdateSQL(sql);
	}
	
	/**
	 * The bindings mirror insertRecord because the bulk SQL uses the same six-column list.
	 */
	public int massiveInsertOrReplaceRecord(Object obj, boolean isModifiedData) throws Exception {
		TabGenLocalSortOrder sz = (TabGenLocalSortOrder) obj;
		DAOStatement sql = null;
		
		// Get sql
		sql = getMassiveInsertOrReplaceStatement();
		
		// Set
		sql.setString(1, sz.getLs_reckey() );
		sql.setString(2, sz.getLs_tabname() );
		sql.setInt(3, sz.getLs_idd() );
		sql.setInt(4, sz.getLs_idq() );
		sql.setInt(5, sz.getLs_sortorder() );
		sql.setInt(6, isModifiedData ? 1 : 0);
		
		return executeMassiveInsertOrReplaceSQL();
	}
	
	/**
	 * Only ls_sortorder and ls_modified change. The four key columns select the row and are never
	 * rewritten.
	 */
	public int updateRecord(Object obj, boolean isModifiedData) throws Exception {
		TabGenLocalSortOrder sz = (TabGenLocalSortOrder) obj;
		DAOStatement sql = null;
		StringBuilder sqlBuilder = null;
		
		sqlBuilder = new StringBuilder();
		{
			sqlBuilder.append("UPDATE ").append( AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getName() ).append("");
			sqlBuilder.append(" SET "); 
			sqlBuilder.append(" ls_sortorder = ? ,");
			sqlBuilder.append(" ls_modified = ? ");
			sqlBuilder.append(" WHERE ls_reckey= ?  AND ls_tabname= ? AND ls_idd= ? AND ls_idq= ? ");
		}
		
		// Create statement
		sql = DAOStatement.prepareStatement(sqlBuilder.toString());
		// Set
		sql.setInt(1, sz.getLs_sortorder());
		// Parameters 1 and 2 fill the SET list and 3 to 6 fill the key.
		sql.setInt(2, isModifiedData ? 1 : 0);
		// Where
		sql.setString(3, sz.getLs_reckey());
		sql.setString(4, sz.getLs_tabname());
		sql.setInt(5, sz.getLs_idd());
		sql.setInt(6, sz.getLs_idq());
		
		return executeUpdateSQL(sql);
	}	
	
	/**
	 * Deletes by the four key fields and ignores the object's sort order value.
	 */
	public int deleteRecord(Object obj) throws Exception {
		TabGenLocalSortOrder sz = (TabGenLocalSortOrder) obj;
		DAOStatement sql = null;
		StringBuilder sqlBuilder = null;

		sqlBuilder = new StringBuilder();
		{
			sqlBuilder.append("DELETE FROM ").append( AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getName() ).append("");
			sqlBuilder.append(" WHERE ls_reckey= ? AND ls_tabname= ? AND ls_idd= ? AND ls_idq= ? ");
		}
		sql = DAOStatement.prepareStatement(sqlBuilder.toString());

		// Where
		sql.setString(1, sz.getLs_reckey());
		sql.setString(2, sz.getLs_tabname());
		sql.setInt(3, sz.getLs_idd());
		sql.setInt(4, sz.getLs_idq());
		
		return executeUpdateSQL(sql);
	}

	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.setLength(0);
		{
			// INSERT OR REPLACE overwrites a row that clashes on a unique key, so a bulk reload of
			// an existing key replaces its sort order.
			sqlBuilder.append("INSERT OR REPLACE INTO ").append( AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getName() ).append(" (  ").append( AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getColumns() ).append(" ) ");
			sqlBuilder.append(" VALUES ( ?,?,?,?,?,? ) ");
		}
		return sqlBuilder;
	}

	/**
	 * The key parts are joined with a separator, so different field splits give distinct keys.
	 */
	protected Object getRecordKeyFromObject(Object obj) {
		TabGenLocalSortOrder sz = (TabGenLocalSortOrder) obj;
		// For example, reckey "A", tabname "T", idd 3 and idq 7 give the key "A_T_3_7".
		return sz.getLs_reckey()+"_"+sz.getLs_tabname()+"_"+String.valueOf(sz.getLs_idd())+"_"+String.valueOf(sz.getLs_idq());
	}
}
