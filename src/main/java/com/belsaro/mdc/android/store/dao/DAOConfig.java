package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.Config;

import java.util.List;

/**
 * DAO for the configuration table, a set of name/value pairs keyed by paramname.
 */
class DAOConfig extends ADAOMdc {

	DAOConfig( AppDb tdb ) {
		super( tdb.getSqliteDb(), AppDb.TABLE_CONFIGTABLE );
	}

	/**
	 * Return the object based on the table primary key
	 * @return An object if record(s) is (are) present or null if record is not found and exeption in case of error
	 */
	public Config getRecord( String paramname ) throws Exception {

		// This looks up one parameter by name. A missing name yields whatever executeOneQuerySQL
		// returns for no row, cast to Config.
		DAOStatement stmt = DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_CONFIGTABLE.getColumns()+" FROM  " + AppDb.TABLE_CONFIGTABLE.getName()+" WHERE paramname= ? ");
		stmt.setString(1, paramname);
		
		return (Config) executeOneQuerySQL(stmt);		
	}

	/**
	 * @return List of records rows
	 */
	@Override
	public List getRecord() throws Exception {


		return executeQuerySQL(DAOStatement.prepareStatement("SELECT "+AppDb.TABLE_CONFIGTABLE.getColumns()+" FROM  " + AppDb.TABLE_CONFIGTABLE.getName()));	
	}

	/**
	 * Insert an istance of the record in the table 
	 */
	@Override
	public int insertRecord( final Object as, boolean modified ) throws Exception {

		Config obj = (Config)as;

		// Three positional values against getColumns(): the name, the value and the modified flag.
		// Keep this order.
		DAOStatement stmt = DAOStatement.prepareStatement("INSERT INTO "+AppDb.TABLE_CONFIGTABLE.getName()
				+ " ( " + AppDb.TABLE_CONFIGTABLE.getColumns() + " )  VALUES ( ?,?,? ) ");
		
		// getKey() maps to the paramname column and getValue() to paramvalue.
		stmt.setString(1, obj.getKey() );
		stmt.setString(2, obj.getValue() );
		stmt.setInt(3, ( modified ? 1 : 0 ) );
		
		return executeUpdateSQL(stmt);
	}
	
	/**
	 * Update an istance of the record in the table 
	 */
	@Override
	public int updateRecord( final Object as, boolean modified ) throws Exception {

		Config obj = (Config)as;

		// Only the value and the flag change. An update for a name that has no row affects nothing
		// and does not create the row.
		DAOStatement stmt = DAOStatement.prepareStatement("UPDATE "+AppDb.TABLE_CONFIGTABLE.getName()
				+ " SET  paramvalue = ?"
				+ " ,modified = ? "
				+ " WHERE  paramname = ? ");
		
		stmt.setString(1, obj.getValue()  );
		stmt.setInt(2, ( modified ? 1 : 0 ) );

		// The name is bound last because it fills the WHERE placeholder.
		stmt.setString(3, obj.getKey()  );

		return executeUpdateSQL(stmt);
	}

	/**
	 * Delete an istance of record in the table <br />
	 */
	@Override
	public int deleteRecord( Object as ) throws Exception {

		Config obj = (Config)as; 

		// The delete matches on paramname only, so the object's value is not consulted.
		DAOStatement stmt = DAOStatement.prepareStatement( "DELETE FROM " + AppDb.TABLE_CONFIGTABLE.getName() + " WHERE paramname= ? " );
		stmt.setString(1, obj.getKey() );

		return executeUpdateSQL(stmt);
	}

	/**
	 * Insert (if not exists) or Replace an istance of the record in the table <br />
	 *  
	 * @throws Exception for generic SQL error
	 */
	@Override
	public int massiveInsertOrReplaceRecord( final Object as, boolean modified ) throws Exception {

		Config obj = (Config)as;

		// "INSERT OR REPLACE" lets the same parameter name be written again, overwriting the
		// earlier value.
		DAOStatement statement = this.getMassiveInsertOrReplaceStatement();
		
		statement.setString( 1, obj.getKey() );
		statement.setString( 2, obj.getValue() );
		statement.setInt(3, ( modified ? 1 : 0 ) );

		return executeMassiveInsertOrReplaceSQL();
	}

	@Override
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		// Only paramname and paramvalue are read back. The modified column is not carried into
		// Config.
		Config h = new Config(
				rs.getString("paramname"), 
				rs.getString("paramvalue")); 
		return h;
	}

	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace() {
		StringBuilder sql = new StringBuilder();
		sql.setLength(0);
		sql.append("INSERT OR REPLACE INTO ");
		sql.append(AppDb.TABLE_CONFIGTABLE.getName());
		sql.append(" ( ");
		sql.append(AppDb.TABLE_CONFIGTABLE.getColumns());
		sql.append(" ) ");
		sql.append(" VALUES ");
		// Three placeholders, matching getColumns() and the bindings in
		// massiveInsertOrReplaceRecord.
		sql.append(" ( ?,?,? ) ");
		return sql;
	}
	
}
