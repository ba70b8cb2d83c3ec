/*
 * Reads and writes action log rows in the database, each identified by its action and millis pair.
 * The single-row read, update and delete all match on that pair. Inserts bind fourteen values in
 * the table's column order: action, millis, ten values, a constant 0, and the modified flag. The
 * bulk path binds the same fourteen values into a prepared INSERT OR REPLACE statement obtained
 * from the base class, which builds it from the SQL returned below. Result rows are turned back
 * into ActionLog objects by column name.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.ActionLog;

import java.util.List;

class DAOActionLog extends ADAOMdc {

	
	
	DAOActionLog(AppDb appDb) {
		// Binds the DAO to the SQLite handle and the action-log table definition, whose column
		// list every query here relies on.
		super(appDb.getSqliteDb(), AppDb.TABLE_ACTIONLOG);
	}

	

	
	
	
	
	
	/**
	 * Returns the single row for this action and millis pair.
	 */
	public ActionLog getRecord(String action, String millis ) throws Exception {  
		StringBuilder sql = new StringBuilder();
		//-------------------------------------------------------
		sql.append(" SELECT ").append( AppDb.TABLE_ACTIONLOG.getColumns() );
		sql.append(" FROM  ").append( AppDb.TABLE_ACTIONLOG.getName() );
		sql.append(" WHERE action= ? AND millis= ? ");
		//-----------------------------------------------------
		DAOStatement stm = DAOStatement.prepareStatement(sql.toString());
		//-----------------------------------------------------
		stm.setString(1, action);
		stm.setString(2, millis);
		//-----------------------------------------------------		
		return (ActionLog)executeOneQuerySQL(stm);
	}
	
	
	/**
	 * Returns every row in the table, with no filter or ordering.
	 */
	public List getRecord() throws Exception { 
		StringBuilder sql = new StringBuilder();
		//-------------------------------------------------------
		sql.append(" SELECT ").append( AppDb.TABLE_ACTIONLOG.getColumns() );
		sql.append(" FROM  ").append( AppDb.TABLE_ACTIONLOG.getName() );
		//-----------------------------------------------------
		DAOStatement stm = DAOStatement.prepareStatement(sql.toString());
		//-----------------------------------------------------		
		return executeQuerySQL(stm);
	}
	


	
	/**
	 * The object must be an ActionLog, or the cast throws.
	 */
	public int insertRecord(Object object, boolean modified) throws Exception {
		//-------------------------------------------------------------------------------------
		StringBuilder sql = new StringBuilder();
		//-------------------------------------------------------------------------------------
		sql.setLength(0); 
		sql.append(" INSERT").append(" INTO ").append( AppDb.TABLE_ACTIONLOG.getName() ).append(" ( "); 
		sql.append( AppDb.TABLE_ACTIONLOG.getColumns() ).append(" ) ");
		// The fourteen placeholders must match the number and order of columns returned by the
		// table definition.
		sql.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		//-----------------------------------------------------
		DAOStatement stm = DAOStatement.prepareStatement(sql.toString());
		//-------------------------------------------------------------------------------------
		ActionLog actionLog= (ActionLog)object; 
		//-----------------------------------------------------		
		stm.setString(1, actionLog.getAction());
		stm.setString(2, actionLog.getMillis());
		stm.setString(3, actionLog.getVal01());
		stm.setString(4, actionLog.getVal02());
		stm.setString(5, actionLog.getVal03());
		stm.setString(6, actionLog.getVal04());
		stm.setString(7, actionLog.getVal05());
		stm.setString(8, actionLog.getVal06());
		stm.setString(9, actionLog.getVal07());
		stm.setString(10, actionLog.getVal08());
		stm.setString(11, actionLog.getVal09());
		stm.setString(12, actionLog.getVal10());
		// Position 13 is always written as 0. Position 14 stores modified as 1 or 0.
		stm.setInt(13, 0);
		stm.setInt(14, modified? 1:0 );
		//-----------------------------------------------------
		return executeUpdateSQL(stm);
	}

	



	// utilizza uno statement già pronto
	@Override
	public int massiveInsertOrReplaceRecord(Object object, boolean modified) throws Exception {
		//-------------------------------------------------------------------------------------
		DAOStatement stm = getMassiveInsertOrReplaceStatement();
		//-------------------------------------------------------------------------------------
		ActionLog actionLog= (ActionLog)object; 
		//-----------------------------------------------------		
		stm.setString(1, actionLog.getAction());
		stm.setString(2, actionLog.getMillis());
		stm.setString(3, actionLog.getVal01());
		stm.setString(4, actionLog.getVal02());
		stm.setString(5, actionLog.getVal03());
		stm.setString(6, actionLog.getVal04());
		stm.setString(7, actionLog.getVal05());
		stm.setString(8, actionLog.getVal06());
		stm.setString(9, actionLog.getVal07());
		stm.setString(10, actionLog.getVal08());
		stm.setString(11, actionLog.getVal09());
		stm.setString(12, actionLog.getVal10());
		stm.setInt(13, 0);
		stm.setInt(14, modified? 1:0 );
		//---------------------------------------------------
		return executeMassiveInsertOrReplaceSQL();
	}



	/**
	 * Rewrites val01 to val10 and the modified flag for the row matching action and millis. The
	 * column written as the constant 0 on insert is left untouched.
	 */
	public int updateRecord(Object object, boolean modified) throws Exception {
		//-------------------------------------------------------------------------------------
		StringBuilder sql = new StringBuilder();
		//------------------------------------------------------------------
		sql.setLength(0); 
		sql.append(" UPDATE ").append( AppDb.TABLE_ACTIONLOG.getName() );
		sql.append(" SET  val01 = ? ,val02 = ? ,val03 = ? ,val04 = ? ,val05 = ? ,val06 = ? ,val07 = ? ,val08 = ? ,val09 = ? ,val10 = ? ,modified = ?  WHERE  action = ?  AND millis = ? ");
		//-----------------------------------------------------
		DAOStatement stm = DAOStatement.prepareStatement(sql.toString());
		//------------------------------------------------------------------
		ActionLog actionLog= (ActionLog)object; 
		//------------------------------------------------------------------
		stm.setString(1, actionLog.getVal01());
		stm.setString(2, actionLog.getVal02());
		stm.setString(3, actionLog.getVal03());
		stm.setString(4, actionLog.getVal04());
		stm.setString(5, actionLog.getVal05());
		stm.setString(6, actionLog.getVal06());
		stm.setString(7, actionLog.getVal07());
		stm.setString(8, actionLog.getVal08());
		stm.setString(9, actionLog.getVal09());
		stm.setString(10, actionLog.getVal10());
		stm.setInt(11, modified? 1:0 );
		stm.setString(12, actionLog.getAction());
		stm.setString(13, actionLog.getMillis());
		//------------------------------------------------------------------
		return executeUpdateSQL(stm);
	}




	
	
	/**
	 * Deletes by the object's action and millis; returns the number of rows removed.
	 */
	public int deleteRecord(Object object) throws Exception {  
		//-----------------------------------------------------
		StringBuilder sql = new StringBuilder();
		//-----------------------------------------------------
		sql.append("DELETE  FROM ").append( AppDb.TABLE_ACTIONLOG.getName() );
		sql.append(" WHERE action= ? AND millis= ? ");
		//-----------------------------------------------------
		DAOStatement stm = DAOStatement.prepareStatement(sql.toString());
		//-----------------------------------------------------
		ActionLog actionLog = (ActionLog)object;
		//-----------------------------------------------------
		stm.setString(1, actionLog.getAction());
		stm.setString(2, actionLog.getMillis());
		//-----------------------------------------------------	
		return this.executeUpdateSQL(stm);
	}
	

	

	
	
	//--------------------------------------------------------------------------------
	// Methods implemented for PRE_STATEMENT execute
	
	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace(){
		StringBuilder sql = new StringBuilder();
		//------------------------------------------------------------------
		sql.setLength(0); 
		// INSERT OR REPLACE makes SQLite overwrite an existing row that conflicts on a uniqueness
		// constraint instead of failing. The column list and fourteen placeholders mirror
		// insertRecord.
		sql.append(" INSERT" + " OR REPLACE").append(" INTO ").append( AppDb.TABLE_ACTIONLOG.getName() ).append(" ( "); 
		sql.append( AppDb.TABLE_ACTIONLOG.getColumns() ).append(" ) ");
		sql.append(" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ");
		//-----------------------------------------------------
		return sql;
	}


	/**
	 * The key is action followed directly by millis with no separator, for example "sync" and
	 * "123" give "sync123".
	 */
	protected Object getRecordKeyFromObject(Object object) {
		ActionLog actionLog = (ActionLog)object;
		return actionLog.getAction()+actionLog.getMillis() ;
	}
	
		
	/**
	 * Reads action, millis and val01 to val10 by column name. The two trailing columns set on
	 * insert are not carried into the object.
	 */
	@Override
	protected Object getRecordFromResultSet(DAOResultset rs) throws Exception {
		//-----------------------------------------------------	
		ActionLog actionLog = new ActionLog( 
				rs.getString("action"),
				rs.getString("millis"),
				rs.getString("val01"),
				rs.getString("val02"),
				rs.getString("val03"),
				rs.getString("val04"),
				rs.getString("val05"),
				rs.getString("val06"),
				rs.getString("val07"),
				rs.getString("val08"),
				rs.getString("val09"),
				rs.getString("val10") );
		//-----------------------------------------------------	
		return actionLog;
	}
	

	
	
}
