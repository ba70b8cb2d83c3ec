package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.MagicData;

import java.util.List;

/**
 * DAO for database table MagicData
 */
class DAOMagicData extends ADAOMdc {
	
	// Constructor
	DAOMagicData ( AppDb appDb ) {
		super ( appDb.getSqliteDb(), AppDb.TABLE_MAGICDATA );
	}
	
	
	// GET (AS OBJECT) -----------------------------------------------------------------------------------------------------------------------

	/**
	 * To get a single record
	 * 
	 * @param idprogr [key]     key attribute
	 * 
	 * @return the desired object
	 */
	public MagicData getRecord ( long idprogr ) throws Exception {
		
		// idprogr is bound as a long, matching the long returned by getIdprogr.
		String sql = "SELECT " + AppDb.TABLE_MAGICDATA.getColumns() + " FROM " + " " + AppDb.TABLE_MAGICDATA.getName() + " WHERE idprogr=? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		pps.setLong ( 1, idprogr ) ;
		
		MagicData record = (MagicData) executeOneQuerySQL ( pps );
		return record;
	}


	/**
	 * to get all records
	 * 
	 * @return a list of {@link MagicData}.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<MagicData> getRecord() throws Exception {
		// No ORDER BY, so the list order is not guaranteed.
		String sql = "SELECT " + AppDb.TABLE_MAGICDATA.getColumns() + " FROM " + " " + AppDb.TABLE_MAGICDATA.getName();
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		List<MagicData> records = executeQuerySQL ( pps );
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

		MagicData record = (MagicData) object;
		int rows;
		
		// Eight placeholders in the column order from the table definition: data, memo, idprogr,
		// idd, idgr, idq, a constant column, then modified.
		String sql = "INSERT INTO " + AppDb.TABLE_MAGICDATA.getName()
		+" ( "
		+ AppDb.TABLE_MAGICDATA.getColumns()
		+" ) "
		+" VALUES ( ?,?,?,?,?,?,?,? ) ";

		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		pps.setString ( 1, record.getData() );
		pps.setString ( 2, record.getMemo() );
		pps.setLong ( 3, record.getIdprogr() );
		pps.setInt ( 4, record.getIdd() );
		pps.setInt ( 5, record.getIdgr() );
		pps.setInt ( 6, record.getIdq() );
		// The seventh column is always written as 0, on both the plain insert and the
		// insert-or-replace path.
		pps.setInt ( 7, 0 ) ;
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
		MagicData record = (MagicData) object;
		int rows;

		// The statement returned by the base class is shared across calls, so every parameter is
		// rebound before executing it.
		DAOStatement pps = getMassiveInsertOrReplaceStatement();
		pps.setString ( 1, record.getData() );
		pps.setString ( 2, record.getMemo() );
		pps.setLong ( 3, record.getIdprogr() );
		pps.setInt ( 4, record.getIdd() );
		pps.setInt ( 5, record.getIdgr() );
		pps.setInt ( 6, record.getIdq() );
		// Kept as 0 here too, so a replace resets that column for an existing row.
		pps.setInt ( 7, 0 ) ;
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

		MagicData record = (MagicData) object;
		int rows;
		
		// The seventh column written as 0 by the inserts is left out, so an update keeps whatever
		// value it already holds.
		String sql = "UPDATE " + AppDb.TABLE_MAGICDATA.getName() + " SET "
		+" data=?,"
		+" memo=?,"
		+" idd=?,"
		+" idgr=?,"
		+" idq=?,"
		+" modified=? "
		+" WHERE "
		+" idprogr = ? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		pps.setString ( 1, record.getData() );
		pps.setString ( 2, record.getMemo() );
		pps.setInt ( 3, record.getIdd() );
		pps.setInt ( 4, record.getIdgr() );
		pps.setInt ( 5, record.getIdq() );
		pps.setInt ( 6, isDirty? 1:0 ) ;
		// idprogr goes last because it belongs to the WHERE clause after the six SET values.
		pps.setLong ( 7, record.getIdprogr() );
		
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
		MagicData record = (MagicData) object;
		int rows;

		// Removes the row matching idprogr only; the other fields of the object play no part.
		String sql = "DELETE FROM " + AppDb.TABLE_MAGICDATA.getName() + " WHERE idprogr=? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		pps.setLong ( 1, record.getIdprogr() );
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
		.append ( AppDb.TABLE_MAGICDATA.getName() )
		.append ( " (  " )
		.append ( AppDb.TABLE_MAGICDATA.getColumns() )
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
		MagicData record = (MagicData) o; 
		// The numeric key is turned into a string, for example 42 becomes "42", so it is compared
		// the same way as the string keys of the other DAOs.
		return String.valueOf(record.getIdprogr());
	}

 	/**
	 * to construct a valid object from the resultset
	 *
	 * @param dbResult resultset of query
	 */
	@Override
	protected Object getRecordFromResultSet( DAOResultset dbResult ) throws Exception {
		// Only six columns are read back; the constant column and modified are left out of the
		// object.
		MagicData record = new MagicData ( 
			dbResult.getString ( "data" )
			,dbResult.getString ( "memo" )
			,dbResult.getLong ( "idprogr" )
			,dbResult.getInt ( "idd" )
			,dbResult.getInt ( "idgr" )
			,dbResult.getInt ( "idq" )
		);
		return (Object) record;
	}
	
	
}
