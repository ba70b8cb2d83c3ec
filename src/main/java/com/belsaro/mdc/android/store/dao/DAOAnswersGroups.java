/*
 * Maps AnswerGroup objects to and from rows of the answers-groups table, where each row is picked
 * out by the pair idgr and idq. Every statement is built from the table name and column list held
 * by AppDb, so the positional values bound here must follow the order of that column list. Single
 * inserts, updates and deletes prepare their own statement. Bulk loads instead fill a prepared
 * INSERT OR REPLACE statement held by the base class. getRecordFromResultSet turns one result row
 * back into an AnswerGroup.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.AnswerGroup;

import java.util.List;

class DAOAnswersGroups extends ADAOMdc {

	/**
	 * Hands the base class the SQLite database held by AppDb and the table descriptor whose name
	 * and column list every statement here uses.
	 */
	DAOAnswersGroups( AppDb tdb ) {
		super( tdb.getSqliteDb(), AppDb.TABLE_ANSWERSGROUPS );
	}

	/**
	 * Return the object based on the table primary key
	 * @return An object if record(s) is (are) present or null if record is not found and exeption in case of error
	 */
	public AnswerGroup getRecord( int idgr, int idq ) throws Exception {

		// Both halves of the key must match, so a row with the right idgr but a different idq is
		// not returned.
		DAOStatement stmt = DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_ANSWERSGROUPS.getColumns()+" FROM  " + AppDb.TABLE_ANSWERSGROUPS.getName()+" WHERE idgr= ? AND idq= ? ");
		stmt.setInt(1, idgr);
		stmt.setInt(2, idq);
		
		return (AnswerGroup) executeOneQuerySQL(stmt);	
	}

	/**
	 * @return List of records rows
	 */
	@Override
	public List getRecord() throws Exception {

		// There is no WHERE or ORDER BY, so this reads every row in an order SQLite does not
		// guarantee.
		return executeQuerySQL(DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_ANSWERSGROUPS.getColumns()+" FROM  " + AppDb.TABLE_ANSWERSGROUPS.getName()));	
	}

	/**
	 * Insert an istance of the record in the table 
	 */
	@Override
	public int insertRecord( final Object as, boolean modified ) throws Exception {

		AnswerGroup obj = (AnswerGroup)as;

		// Twelve placeholders, one per column in getColumns(); a new column there needs another
		// placeholder here and in getSqlStatementForMassiveInsertOrReplace, plus a matching bind
		// at the same position.
		DAOStatement stmt = DAOStatement.prepareStatement("INSERT INTO "+AppDb.TABLE_ANSWERSGROUPS.getName()
				+ " ( " + AppDb.TABLE_ANSWERSGROUPS.getColumns() + " )  VALUES ( ?,?,?,?,?,?,?,?,?,?,?,? ) ");

		stmt.setString(1, obj.getDtttimeend() );
		stmt.setString(2, obj.getDttimestart() );
		stmt.setInt(3, obj.getIdgr() );
		stmt.setInt(4, obj.getIdq() );
		stmt.setString(5, obj.getLocation() );
		stmt.setString(6, obj.getCustom1() );
		stmt.setString(7, obj.getCustom2() );
		stmt.setString(8, obj.getCustom3() );
		stmt.setString(9, obj.getCustom4() );
		stmt.setString(10, obj.getCustom5() );
		// Position 11 is always written as 0, whatever the object holds.
		stmt.setInt(11, (0) );
		// The flag is stored as an integer: true becomes 1 and false becomes 0.
		stmt.setInt(12, ( modified ? 1 : 0 ) );
		
		return executeUpdateSQL(stmt);
	}
	
	/**
	 * Update an istance of the record in the table 
	 */
	@Override
	public int updateRecord( final Object as, boolean modified ) throws Exception {

		AnswerGroup obj = (AnswerGroup)as;

		// Only the descriptive columns and modified are rewritten; idgr and idq just select the
		// row, and the column filled at position 11 on insert is left unchanged.
		DAOStatement stmt = DAOStatement.prepareStatement("UPDATE "+AppDb.TABLE_ANSWERSGROUPS.getName()
				+ " SET  dttimeend = ?"
				+ " ,dttimestart = ?"
				+ " ,location = ?"
				+ " ,custom1 = ?"
				+ " ,custom2 = ?"
				+ " ,custom3 = ?"
				+ " ,custom4 = ?"
				+ " ,custom5 = ?"
				+ " ,modified = ? "
				+ " WHERE  idgr = ?  AND idq = ? ");

		stmt.setString(1, obj.getDtttimeend()  );
		stmt.setString(2, obj.getDttimestart()  );
		stmt.setString(3, obj.getLocation()  );
		stmt.setString(4, obj.getCustom1()  );
		stmt.setString(5, obj.getCustom2()  );
		stmt.setString(6, obj.getCustom3()  );
		stmt.setString(7, obj.getCustom4()  );
		stmt.setString(8, obj.getCustom5()  );
		stmt.setInt(9, ( modified ? 1 : 0 ) );
		
		// The key values bind after the nine SET values, at 10 and 11, to match the placeholder
		// order in the SQL above.
		stmt.setInt(10, obj.getIdgr() );
		stmt.setInt(11, obj.getIdq() );
		
		return executeUpdateSQL(stmt);
	}

	/**
	 * Delete an istance of record in the table <br />
	 */
	@Override
	public int deleteRecord( Object as ) throws Exception {

		AnswerGroup obj = (AnswerGroup)as; 
		
		// Only idgr and idq of the passed object are used; its other fields are ignored.
		DAOStatement stmt = DAOStatement.prepareStatement( "DELETE FROM " + AppDb.TABLE_ANSWERSGROUPS.getName() + " WHERE idgr= ? AND idq= ? " );
		stmt.setInt(1, obj.getIdgr() );
		stmt.setInt(2, obj.getIdq() );
		
		return executeUpdateSQL(stmt);
	}

	/**
	 * Insert (if not exists) or Replace an istance of the record in the table <br />
	 *  
	 * @throws Exception for generic SQL error
	 */
	@Override
	public int massiveInsertOrReplaceRecord( final Object as, boolean modified ) throws Exception {

		AnswerGroup obj = ( AnswerGroup )as;

		// The statement belongs to the base class, so all twelve values must be bound on it before
		// executeMassiveInsertOrReplaceSQL, which takes no arguments, runs it.
		DAOStatement statement = this.getMassiveInsertOrReplaceStatement();

		// The values and order are the same as in insertRecord, so both paths write identical
		// rows.
		statement.setString(1, obj.getDtttimeend() );
		statement.setString(2, obj.getDttimestart() );
		statement.setInt(3, obj.getIdgr() );
		statement.setInt(4, obj.getIdq() );
		statement.setString(5, obj.getLocation() );
		statement.setString(6, obj.getCustom1() );
		statement.setString(7, obj.getCustom2() );
		statement.setString(8, obj.getCustom3() );
		statement.setString(9, obj.getCustom4() );
		statement.setString(10, obj.getCustom5() );
		statement.setInt(11, (0) );
		statement.setInt(12, ( modified ? 1 : 0 ) );
		
		return executeMassiveInsertOrReplaceSQL();

	}

	@Override
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Columns are read by name, so the constructor's argument order (idq before idgr, start
		// before end) need not match the column order; the position-11 column and modified are not
		// read back.
		AnswerGroup h = new AnswerGroup(
				rs.getInt("idq"), 
				rs.getInt("idgr"), 
				rs.getString("dttimestart"), 
				rs.getString("dttimeend"), 
				rs.getString("location"), 
				rs.getString("custom1"), 
				rs.getString("custom2"), 
				rs.getString("custom3"), 
				rs.getString("custom4"), 
				rs.getString("custom5")); 
		return h;
	}

	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		// With INSERT OR REPLACE, SQLite removes an existing row that collides on a unique or
		// primary key before inserting, so reloading the same key overwrites instead of failing.
		sql.append("INSERT OR REPLACE INTO ");
		sql.append(AppDb.TABLE_ANSWERSGROUPS.getName());
		sql.append(" ( ");
		sql.append(AppDb.TABLE_ANSWERSGROUPS.getColumns());
		sql.append(" ) ");
		sql.append(" VALUES ");
		sql.append(" ( ?,?,?,?,?,?,?,?,?,?,?,? ) ");
		return sql;
	}
	
}
