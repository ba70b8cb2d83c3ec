package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.ParamTable;

import java.util.List;

/**
 * DAO for database table ParamTable
 */
class DAOParamTable extends ADAOMdc {
	
	// Constructor
	DAOParamTable ( AppDb appDb ) {
		super ( appDb.getSqliteDb(), AppDb.TABLE_PARAMTABLE );
	}
	
	
	// GET (AS OBJECT) -----------------------------------------------------------------------------------------------------------------------

	/**
	 * To get a single record
	 * 
	 * @param paramcategory   key
	 * @param paramname       again, key
	 * 
	 * @return the desired object
	 */
	public ParamTable getRecord ( String paramcategory, String paramname ) throws Exception {
		
		// Both key columns must match; a lookup on category alone goes through the list query or
		// the category delete instead.
		String sql = "SELECT " + AppDb.TABLE_PARAMTABLE.getColumns() + " FROM " + " " + AppDb.TABLE_PARAMTABLE.getName() + " WHERE paramcategory=? AND paramname=? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		pps.setString ( 1, paramcategory ) ;
		pps.setString ( 2, paramname ) ;
		
		ParamTable record = (ParamTable) executeOneQuerySQL ( pps );
		return record;
	}


	/**
	 * to get all records
	 * 
	 * @return a list of {@link ParamTable}.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<ParamTable> getRecord() throws Exception {
		// No ORDER BY, so callers must not depend on the order of the list.
		String sql = "SELECT " + AppDb.TABLE_PARAMTABLE.getColumns() + " FROM " + " " + AppDb.TABLE_PARAMTABLE.getName();
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		List<ParamTable> records = executeQuerySQL ( pps );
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

		ParamTable record = (ParamTable) object;
		int rows;
		
		// Fourteen placeholders in the column order from the table definition; custom10 comes
		// before custom9 in that order.
		String sql = "INSERT INTO " + AppDb.TABLE_PARAMTABLE.getName()
		+" ( "
		+ AppDb.TABLE_PARAMTABLE.getColumns()
		+" ) "
		+" VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ";

		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		pps.setString ( 1, record.getCustom1() );
		pps.setString ( 2, record.getCustom2() );
		pps.setString ( 3, record.getCustom3() );
		pps.setString ( 4, record.getCustom4() );
		pps.setString ( 5, record.getCustom5() );
		pps.setString ( 6, record.getParamcategory() );
		pps.setString ( 7, record.getParamname() );
		pps.setString ( 8, record.getParamvalue() );
		pps.setLong ( 9, record.getCustom6() );
		pps.setLong ( 10, record.getCustom7() );
		pps.setLong ( 11, record.getCustom8() );
		// custom10 is bound at position 12 and custom9 at 13, following the column order; swapping
		// them writes each value to the other column.
		pps.setDouble ( 12, record.getCustom10() );
		pps.setDouble ( 13, record.getCustom9() );
		pps.setInt ( 14, isDirty? 1:0 ) ;
		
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
		ParamTable record = (ParamTable) object;
		int rows;

		// The shared statement from the base class is rebound in full on each call, with the same
		// custom10 then custom9 order as insertRecord.
		DAOStatement pps = getMassiveInsertOrReplaceStatement();
		pps.setString ( 1, record.getCustom1() );
		pps.setString ( 2, record.getCustom2() );
		pps.setString ( 3, record.getCustom3() );
		pps.setString ( 4, record.getCustom4() );
		pps.setString ( 5, record.getCustom5() );
		pps.setString ( 6, record.getParamcategory() );
		pps.setString ( 7, record.getParamname() );
		pps.setString ( 8, record.getParamvalue() );
		pps.setLong ( 9, record.getCustom6() );
		pps.setLong ( 10, record.getCustom7() );
		pps.setLong ( 11, record.getCustom8() );
		pps.setDouble ( 12, record.getCustom10() );
		pps.setDouble ( 13, record.getCustom9() );
		pps.setInt ( 14, isDirty? 1:0 ) ;
		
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

		ParamTable record = (ParamTable) object;
		int rows;
		
		// paramcategory and paramname are not in the SET list; they only select the row, so
		// renaming a parameter needs a delete and an insert.
		String sql = "UPDATE " + AppDb.TABLE_PARAMTABLE.getName() + " SET "
		+" custom1=?,"
		+" custom2=?,"
		+" custom3=?,"
		+" custom4=?,"
		+" custom5=?,"
		+" paramvalue=?,"
		+" custom6=?,"
		+" custom7=?,"
		+" custom8=?,"
		+" custom10=?,"
		+" custom9=?,"
		+" modified=? "
		+" WHERE "
		+" paramcategory = ? AND paramname = ? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		
		pps.setString ( 1, record.getCustom1() );
		pps.setString ( 2, record.getCustom2() );
		pps.setString ( 3, record.getCustom3() );
		pps.setString ( 4, record.getCustom4() );
		pps.setString ( 5, record.getCustom5() );
		pps.setString ( 6, record.getParamvalue() );
		pps.setLong ( 7, record.getCustom6() );
		pps.setLong ( 8, record.getCustom7() );
		pps.setLong ( 9, record.getCustom8() );
		// Again custom10 before custom9, matching the order of the SET clause.
		pps.setDouble ( 10, record.getCustom10() );
		pps.setDouble ( 11, record.getCustom9() );
		pps.setInt ( 12, isDirty? 1:0 ) ;
		// The two key values come last because they belong to the WHERE clause after the twelve
		// SET values.
		pps.setString ( 13, record.getParamcategory() );
		pps.setString ( 14, record.getParamname() );
		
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
		ParamTable record = (ParamTable) object;
		int rows;

		// Removes one parameter by category and name together; the value fields of the object play
		// no part.
		String sql = "DELETE FROM " + AppDb.TABLE_PARAMTABLE.getName() + " WHERE paramcategory=? AND paramname=? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		pps.setString ( 1, record.getParamcategory() );
		pps.setString ( 2, record.getParamname() );
		rows = executeUpdateSQL ( pps );
		return rows;
	}

	
 	/**
 	 * To delete all records of a category
 	 * 
 	 * @param paramcategory           The category of the parameters
 	 */
	public int deleteRecord( String paramcategory ) throws Exception {
		int rows;

		// Removes every parameter of the category and returns how many rows went; an unknown
		// category returns 0.
		String sql = "DELETE FROM " + AppDb.TABLE_PARAMTABLE.getName() + " WHERE paramcategory=? ";
		DAOStatement pps = DAOStatement.prepareStatement( sql );
		pps.setString ( 1, paramcategory );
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
		.append ( AppDb.TABLE_PARAMTABLE.getName() )
		.append ( " (  " )
		.append ( AppDb.TABLE_PARAMTABLE.getColumns() )
		.append ( " ) " )
		.append ( " VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,? ) " );
		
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
	protected Object getRecordKeyFromObject( Object o ) {
		ParamTable record = (ParamTable) o; 
		// Concatenation with no separator, so category "ab" with name "c" and category "a" with
		// name "bc" give the same key "abc".
		return record.getParamcategory()+record.getParamname();
	}

 	/**
	 * to construct a valid object from the resultset
	 *
	 * @param dbResult resultset of query
	 */
	@Override
	protected Object getRecordFromResultSet( DAOResultset dbResult ) throws Exception {
		// modified is not read back; custom10 is read before custom9, matching the constructor's
		// argument order.
		ParamTable record = new ParamTable ( 
			dbResult.getString ( "custom1" )
			,dbResult.getString ( "custom2" )
			,dbResult.getString ( "custom3" )
			,dbResult.getString ( "custom4" )
			,dbResult.getString ( "custom5" )
			,dbResult.getString ( "paramcategory" )
			,dbResult.getString ( "paramname" )
			,dbResult.getString ( "paramvalue" )
			,dbResult.getLong ( "custom6" )
			,dbResult.getLong ( "custom7" )
			,dbResult.getLong ( "custom8" )
			,dbResult.getDouble ( "custom10" )
			,dbResult.getDouble ( "custom9" )
		);
		return (Object) record;
	}
	
	
}
