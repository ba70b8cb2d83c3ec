/*
 * Stores named integer values in the uid table, one row per uidname, and converts rows to and from
 * Uuid objects. Lookup, update and delete all pick the row by uidname. New rows go in either
 * through a fresh INSERT or through the shared INSERT OR REPLACE statement built in
 * getSqlStatementForMassiveInsertOrReplace. updateMarkFlag is written as 1 or 0 next to each
 * stored value.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Uuid;

import java.util.List;

/**
 * 
 * NB. DOBBIAMO GESTIRE PIU' UUID i cui nomi identificano
 * AnswersGroup
 * QuestionnairesDrafts
 */
class DAOUuid extends ADAOMdc {
	
	/**
	 * uidname keys that callers pass to getRecord(String) to fetch a particular value.
	 */
	public static final String UUID_NAME_ANSWERSGROUP = "answersgroup";
	public static final String UUID_NAME_QUESTIONNAIRESDRAFTS = "questionnairesdrafts";

	
	// Constructor
	DAOUuid(AppDb sqliteDb) {
		super(sqliteDb.getSqliteDb(), AppDb.TABLE_UID);
	}
	
	// Get Record
	public Uuid getRecord(String uuidName) throws Exception {
		final String sql = 
				  "SELECT " + AppDb.TABLE_UID.getColumns()
				+ " FROM  " + AppDb.TABLE_UID.getName() 
				+ " WHERE uidname= ? ";
		final DAOStatement stat = DAOStatement.prepareStatement(sql);
		stat.setString(1, uuidName);

		// A null result from executeOneQuerySQL passes through the cast, so an unknown name yields
		// null.
		return (Uuid) executeOneQuerySQL(stat);
	}
	// Get all Records
	public List getRecord() throws Exception {
		final String sql = "SELECT " + AppDb.TABLE_UID.getColumns()
				  + " FROM  " + AppDb.TABLE_UID.getName();
		final DAOStatement stat = DAOStatement.prepareStatement(sql);
		
		return executeQuerySQL(stat);
	}

	// Write new Record 
	public int insertRecord(Object record, boolean updateMarkFlag) throws Exception {
		final Uuid uuid = (Uuid)record;
		final String sql =
				  "INSERT INTO " + AppDb.TABLE_UID.getName() 
				+ " ( " + AppDb.TABLE_UID.getColumns() + " ) "
				+ " VALUES ( ?,?,? ) ";

		// Three values are bound by position (name, value, flag) and must match the order of
		// getColumns().
		final DAOStatement stat = DAOStatement.prepareStatement(sql);
		
		stat.setString(1, uuid.getUidName());
		stat.setInt(2, uuid.getUid());
		stat.setInt(3, (updateMarkFlag ? 1 : 0) );
		
		return executeUpdateSQL(stat);
	}

	@Override
	public int updateRecord(Object record, boolean updateMarkFlag)
			throws Exception {
		final Uuid uuid = (Uuid)record;
		final String sql =
				  "UPDATE " + AppDb.TABLE_UID.getName() 
				+ " SET " 
				+" uid = ? "
				+" ,modified = ? "
				+ " WHERE "
				+" uidname = ? ";
		
		// Only uid and modified change; a name with no row changes nothing, since UPDATE does not
		// create rows.
		final DAOStatement stat = DAOStatement.prepareStatement(sql);
		stat.setInt(1, uuid.getUid());
		stat.setInt(2, (updateMarkFlag ? 1 : 0) );
		stat.setString(3, uuid.getUidName());

		return executeUpdateSQL(stat);
	}
	
	@Override
	public int deleteRecord(Object record) throws Exception {
		final Uuid uuid = (Uuid)record;
		final String sql =
				  "DELETE FROM " + AppDb.TABLE_UID.getName()
				+ " WHERE uidname= ? ";
		
		final DAOStatement stat = DAOStatement.prepareStatement(sql);
		stat.setString(1, uuid.getUidName());
		
		return executeUpdateSQL(stat);
	}

	@Override
	public int massiveInsertOrReplaceRecord(Object record, boolean updateMarkFlag) throws Exception {
		final Uuid uuid = (Uuid)record;
		// Uses the statement held by the base class, so each record must be bound and then
		// executed before the next one.
		final DAOStatement stat = getMassiveInsertOrReplaceStatement();
		
		stat.setString(1, uuid.getUidName());
		stat.setInt(2, uuid.getUid());
		stat.setInt(3, (updateMarkFlag ? 1 : 0) );
		
		return executeMassiveInsertOrReplaceSQL();
	}


	// Construct an Object from a DAOResultSet
	@Override
	protected Object getRecordFromResultSet(DAOResultset resultSet) throws Exception {
		// Columns are read by name, independent of the SELECT's column order.
		return new Uuid(
				resultSet.getString("uidname"),
				resultSet.getInt("uid")
		);
	}

	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		final StringBuilder sMassiveInsert = new StringBuilder();
		sMassiveInsert.setLength(0);
		// INSERT OR REPLACE overwrites a row that conflicts on a unique or primary key instead of
		// raising an error.
		sMassiveInsert.append("INSERT OR REPLACE INTO ");
		sMassiveInsert.append(AppDb.TABLE_UID.getName());
		sMassiveInsert.append(" ( ");
		sMassiveInsert.append(AppDb.TABLE_UID.getColumns());
		sMassiveInsert.append(" ) ");
		sMassiveInsert.append(" VALUES ( ?,?,? ) ");
		return sMassiveInsert;
	}
	
}
