package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.NotificationHistory;

import java.util.List;

/**
 * DAO for database table NotificationHistory
 */
class DAONotificationHistory extends ADAOMdc {
	
	// Constructor
	DAONotificationHistory ( AppDb appDb ) {
		super ( appDb.getSqliteDb(), AppDb.TABLE_NOTIFICATIONHISTORY );
	}
	
	
	// GET (AS OBJECT) -----------------------------------------------------------------------------------------------------------------------

	/**
	 * To get a single record
	 * 
	 * @param dttime [key]     key attribute
	 * 
	 * @return the desired object
	 */
	public NotificationHistory getRecord ( String dttime ) throws Exception {
		
		// dttime is the only key, so two notifications saved with the same dttime text cannot both
		// be kept.
		String sql = "SELECT " + AppDb.TABLE_NOTIFICATIONHISTORY.getColumns() + " FROM " + " " + AppDb.TABLE_NOTIFICATIONHISTORY.getName() + " WHERE dttime=? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		pps.setString ( 1, dttime ) ;
		
		NotificationHistory record = (NotificationHistory) executeOneQuerySQL ( pps );
		return record;
	}


	/**
	 * to get all records, newest first
	 * 
	 * @return a list of {@link NotificationHistory}.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<NotificationHistory> getRecord() throws Exception {
		// Newest first relies on dttime being text that sorts by time when compared as a string; a
		// format that does not sort that way breaks the order.
		String sql = "SELECT " + AppDb.TABLE_NOTIFICATIONHISTORY.getColumns() + " FROM " + " " + AppDb.TABLE_NOTIFICATIONHISTORY.getName()+" ORDER BY dttime DESC";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		List<NotificationHistory> records = executeQuerySQL ( pps );
		return records;
	}
	
	
	// INSERT, UPDATE AND DELETE -------------------------------------------------------------------------------------------------------------
	
	/**
	 * to insert a new record in the db
	 * 
	 * @param object        the object corresponding to the inserted row
	 * @param isDirty       true to mark the record as modified, otherwise false
	 */
	@Override
	public int insertRecord( Object object, boolean isDirty ) throws Exception {

		NotificationHistory record = (NotificationHistory) object;
		int rows;
		
		// Eight placeholders follow the column order of the table definition: custom1 to custom5,
		// dttime, message, modified.
		String sql = "INSERT INTO " + AppDb.TABLE_NOTIFICATIONHISTORY.getName()
		+" ( "
		+ AppDb.TABLE_NOTIFICATIONHISTORY.getColumns()
		+" ) "
		+" VALUES ( ?,?,?,?,?,?,?,? ) ";

		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		pps.setString ( 1, record.getCustom1() );
		pps.setString ( 2, record.getCustom2() );
		pps.setString ( 3, record.getCustom3() );
		pps.setString ( 4, record.getCustom4() );
		pps.setString ( 5, record.getCustom5() );
		pps.setString ( 6, record.getDttime() );
		pps.setString ( 7, record.getMessage() );
		// modified is stored as 1 or 0; a plain insert of an existing dttime fails rather than
		// replacing it.
		pps.setInt ( 8, isDirty? 1:0 ) ;
		
		rows = executeUpdateSQL ( pps );
		return rows;
	}

	/**
	 * To insert a new record or to replace an existent one
	 * 
	 * @param object        the object corresponding to the inserted row
	 * @param isDirty       true to mark the record as modified, otherwise false
	 */
	@Override
	public int massiveInsertOrReplaceRecord( Object object, boolean isDirty ) throws Exception {
		NotificationHistory record = (NotificationHistory) object;
		int rows;

		// The shared statement from the base class is rebound in full on every call, in the same
		// order as insertRecord.
		DAOStatement pps = getMassiveInsertOrReplaceStatement();
		pps.setString ( 1, record.getCustom1() );
		pps.setString ( 2, record.getCustom2() );
		pps.setString ( 3, record.getCustom3() );
		pps.setString ( 4, record.getCustom4() );
		pps.setString ( 5, record.getCustom5() );
		pps.setString ( 6, record.getDttime() );
		pps.setString ( 7, record.getMessage() );
		pps.setInt ( 8, isDirty? 1:0 ) ;
		
		rows = executeMassiveInsertOrReplaceSQL();
		return rows;
	}

	/**
	 * to update a record in the db
	 * 
	 * @param object        the object corresponding to the updated row
	 * @param isDirty       true to mark the record as modified, otherwise false
	 */
	@Override
	public int updateRecord( Object object, boolean isDirty ) throws Exception {

		NotificationHistory record = (NotificationHistory) object;
		int rows;
		
		// dttime is not in the SET list, so it cannot be changed by an update; it only picks the
		// row to update.
		String sql = "UPDATE " + AppDb.TABLE_NOTIFICATIONHISTORY.getName() + " SET "
		+" custom1=?,"
		+" custom2=?,"
		+" custom3=?,"
		+" custom4=?,"
		+" custom5=?,"
		+" message=?,"
		+" modified=? "
		+" WHERE "
		+" dttime = ? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		pps.setString ( 1, record.getCustom1() );
		pps.setString ( 2, record.getCustom2() );
		pps.setString ( 3, record.getCustom3() );
		pps.setString ( 4, record.getCustom4() );
		pps.setString ( 5, record.getCustom5() );
		pps.setString ( 6, record.getMessage() );
		pps.setInt ( 7, isDirty? 1:0 ) ;
		// The key is bound last because it belongs to the WHERE clause after the seven SET values.
		pps.setString ( 8, record.getDttime() );
		
		rows = executeUpdateSQL ( pps );
		return rows;
	}
	
	/**
	 * To delete one record
	 * 
	 * @param object        the object to delete
	 */
	@Override
	public int deleteRecord( Object object ) throws Exception {
		NotificationHistory record = (NotificationHistory) object;
		int rows;

		// Deletes by dttime only, so any other row with the same dttime text would be removed as
		// well.
		String sql = "DELETE FROM " + AppDb.TABLE_NOTIFICATIONHISTORY.getName() + " WHERE dttime=? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		pps.setString ( 1, record.getDttime() );
		rows = executeUpdateSQL ( pps );
		return rows;
	}

	
	// MASSIVE INSERT OR REPLACE SUPPORT -----------------------------------------------------------------------------------------------------

	/**
	 * return the sql statement for massive insert or replace
	 */
	@Override
	protected StringBuilder getSqlStatementForMassiveInsertOrReplace () {
		StringBuilder sqlStatement = new StringBuilder();
		
		sqlStatement
		.setLength(0);
		sqlStatement
		.append ( "INSERT OR REPLACE INTO " )
		.append ( AppDb.TABLE_NOTIFICATIONHISTORY.getName() )
		.append ( " (  " )
		.append ( AppDb.TABLE_NOTIFICATIONHISTORY.getColumns() )
		.append ( " ) " )
		.append ( " VALUES ( ?,?,?,?,?,?,?,? ) " );
		
		return sqlStatement;
	}
	
	
	// PRIVATES AND UTILITY METHODS ----------------------------------------------------------------------------------------------------------

	/**
	 * an internal method to extract the key value from an object, this is requested for internal management and it's specific 
	 * for each {@link ADAOMdc} concrete class
	 * 
	 * @param o the object from extract the key
	 * @return the object key
	 */
	protected Object getRecordKeyFromObject( Object o) {
		NotificationHistory record = (NotificationHistory) o; 
		// The key is the raw dttime text, with no conversion, matching how rows are looked up and
		// deleted.
		return record.getDttime();
	}

 	/**
	 * to construct a valid object from the resultset
	 *
	 * @param dbResult resultset of query
	 */
	@Override
	protected Object getRecordFromResultSet( DAOResultset dbResult ) throws Exception {
		// modified is not read back; the rebuilt object holds only the seven data columns.
		NotificationHistory record = new NotificationHistory ( 
			dbResult.getString ( "custom1" )
			,dbResult.getString ( "custom2" )
			,dbResult.getString ( "custom3" )
			,dbResult.getString ( "custom4" )
			,dbResult.getString ( "custom5" )
			,dbResult.getString ( "dttime" )
			,dbResult.getString ( "message" )
		);
		return (Object) record;
	}
	
	
}
