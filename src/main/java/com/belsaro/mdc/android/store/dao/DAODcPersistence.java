package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.DcPersistence;

import java.util.List;

/**
 * DAO for database table DcPersistence
 */
class DAODcPersistence extends ADAOMdc {
	
	// Constructor
	DAODcPersistence ( AppDb appDb ) {
		super ( appDb.getSqliteDb(), AppDb.TABLE_DCPERSISTENCE );
	}
	
	
	// GET (AS OBJECT) -----------------------------------------------------------------------------------------------------------------------

	/**
	 * To get a single record
	 * 
	 * @param pkey [key]     primary key
	 * @param ptype [key]     again, key
	 * 
	 * @return the desired object
	 */
	public DcPersistence getRecord ( String pkey, String ptype ) throws Exception {
		
		// The two key columns are bound separately, so rows are matched on the exact pair and
		// never on their concatenation as the record key is.
		String sql = "SELECT " + AppDb.TABLE_DCPERSISTENCE.getColumns() + " FROM " + " " + AppDb.TABLE_DCPERSISTENCE.getName() + " WHERE pkey=? AND ptype=? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		pps.setString ( 1, pkey ) ;
		pps.setString ( 2, ptype ) ;
		
		// Only one row is expected for the key pair; whatever executeOneQuerySQL gives when no row
		// matches is passed back unchanged.
		DcPersistence record = (DcPersistence) executeOneQuerySQL ( pps );
		return record;
	}


	/**
	 * to get all records
	 * 
	 * @return a list of {@link DcPersistence}.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<DcPersistence> getRecord() throws Exception {
		// No ORDER BY, so the order of the returned list is whatever SQLite yields and must not be
		// relied on.
		String sql = "SELECT " + AppDb.TABLE_DCPERSISTENCE.getColumns() + " FROM " + " " + AppDb.TABLE_DCPERSISTENCE.getName();
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		List<DcPersistence> records = executeQuerySQL ( pps );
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

		DcPersistence record = (DcPersistence) object;
		int rows;
		
		// The column list comes from the table definition, so the four placeholders below must
		// follow its column order: data, pkey, ptype, modified.
		String sql = "INSERT INTO " + AppDb.TABLE_DCPERSISTENCE.getName()
		+" ( "
		+ AppDb.TABLE_DCPERSISTENCE.getColumns()
		+" ) "
		+" VALUES ( ?,?,?,? ) ";

		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		pps.setString ( 1, record.getData() );
		pps.setString ( 2, record.getPkey() );
		pps.setString ( 3, record.getPtype() );
		// The modified flag is stored as 1 or 0 from isDirty; plain INSERT fails on an existing
		// key pair instead of replacing it.
		pps.setInt ( 4, isDirty? 1:0 ) ;
		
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
		DcPersistence record = (DcPersistence) object;
		int rows;

		// The shared statement from the base class is reused, so all four parameters must be bound
		// again on each call before executing.
		DAOStatement pps = getMassiveInsertOrReplaceStatement();
		pps.setString ( 1, record.getData() );
		pps.setString ( 2, record.getPkey() );
		pps.setString ( 3, record.getPtype() );
		pps.setInt ( 4, isDirty? 1:0 ) ;
		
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

		DcPersistence record = (DcPersistence) object;
		int rows;
		
		// Only data and modified change; a record whose pkey or ptype differs from every stored
		// row updates nothing and the call returns 0.
		String sql = "UPDATE " + AppDb.TABLE_DCPERSISTENCE.getName() + " SET "
		+" data=?,"
		+" modified=? "
		+" WHERE "
		+" pkey = ? AND ptype = ? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		pps.setString ( 1, record.getData() );
		// Parameter order follows the SET clause first and the WHERE clause after, not the column
		// order used by the insert.
		pps.setInt ( 2, isDirty? 1:0 ) ;
		pps.setString ( 3, record.getPkey() );
		pps.setString ( 4, record.getPtype() );
		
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
		DcPersistence record = (DcPersistence) object;
		int rows;

		// Deletes by the key pair only; the data held in the object is ignored.
		String sql = "DELETE FROM " + AppDb.TABLE_DCPERSISTENCE.getName() + " WHERE pkey=? AND ptype=? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		pps.setString ( 1, record.getPkey() );
		pps.setString ( 2, record.getPtype() );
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
		
		// A freshly created builder is already empty, so setLength(0) changes nothing here.
		sqlStatement
		.setLength(0);
		sqlStatement
		.append ( "INSERT OR REPLACE INTO " )
		.append ( AppDb.TABLE_DCPERSISTENCE.getName() )
		.append ( " (  " )
		.append ( AppDb.TABLE_DCPERSISTENCE.getColumns() )
		.append ( " ) " )
		.append ( " VALUES ( ?,?,?,? ) " );
		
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
		DcPersistence record = (DcPersistence) o; 
		// Plain concatenation with no separator, so pkey "ab" with ptype "c" and pkey "a" with
		// ptype "bc" both give "abc".
		return record.getPkey()+record.getPtype();
	}

 	/**
	 * to construct a valid object from the resultset
	 *
	 * @param dbResult resultset of query
	 */
	@Override
	protected Object getRecordFromResultSet( DAOResultset dbResult ) throws Exception {
		// The modified column is not read back; the rebuilt object carries only data, pkey and
		// ptype.
		DcPersistence record = new DcPersistence ( 
			dbResult.getString ( "data" )
			,dbResult.getString ( "pkey" )
			,dbResult.getString ( "ptype" )
		);
		return (Object) record;
	}
	
	
}
