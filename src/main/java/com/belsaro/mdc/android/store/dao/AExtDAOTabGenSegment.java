package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGenSegment;

import java.util.List;

public class AExtDAOTabGenSegment extends DAOTabGenFirstSegment {

	AExtDAOTabGenSegment(AppDb appDb) {
		super(appDb);
	}
	
	
	/**
	 * True when the record type starts with the ACQITEMSPECS or ACQSPECS prefix.
	 */
	private boolean isAcqSpecsOtAcqItemSpecs(String s){
		return s.startsWith( TabGenSegment.getRecTypeString(TabGenSegment.RecType.ACQITEMSPECS) ) ||
				s.startsWith( TabGenSegment.getRecTypeString(TabGenSegment.RecType.ACQSPECS) );
	}
	
	
	@Override
	public TabGenSegment getRecord( String s1_tabname, String s1_reckey, String s1_rectype ) throws Exception {
		// Only these spec types get the fallback lookup; other types are searched once, exactly.
		if( this.isAcqSpecsOtAcqItemSpecs( s1_rectype ) ){
			// ricerca "ESATTA" - con la riga di catalogo
			TabGenSegment item = super.getRecord(s1_tabname, s1_reckey, s1_rectype);
			if( item == null ){
				// ricerca con il caratteri jolly: % || ...
				int idx = s1_reckey.lastIndexOf( "||" );
				if( idx >= 0 ) {
					// ricerca senza la riga di catalogo
					item = super.getRecord(s1_tabname, "%" + s1_reckey.substring(idx), s1_rectype);
				}
			}
			return item;
			
		} else {
			return super.getRecord(s1_tabname, s1_reckey, s1_rectype);
		}
	}
	
	
	/**
	 * Ritorna i record in FIRST_SEGMENT che hanno il flag di sincronizzazione attivo.
	 *
	 * @return the list
	 * @throws Exception the exception
	 */
	public List<TabGenSegment> getRecordDownloadSync() throws Exception {		
		DAOStatement stm = DAOStatement.prepareStatement("SELECT "+ AppDb.TABLE_TABGEN_FIRST_SEGMENT.getColumns() + " FROM " + AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName() + " WHERE s1_downloadsync = ?");
		// Only rows flagged with 1 are returned; any other value is excluded.
		stm.setInt(1, 1);		
		return (List<TabGenSegment>)executeQuerySQL(stm);
	}
	
	
	/**
	 * Delete table.
	 *
	 * @param tabname the table name to be deleted
	 * @return the int
	 * @throws Exception the exception
	 */
	public int deleteTable(String tabname) throws Exception {
		DAOStatement stm = DAOStatement.prepareStatement("DELETE FROM " + AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName() + " WHERE s1_tabname= ? ");
		stm.setString(1, tabname);		
		return executeUpdateSQL(stm);
	}
	
	/**
	 * Delete record from database.
	 *
	 * @param tabname the table name of the record
	 * @param s1_reckey the key of the record
	 * @return the int
	 * @throws Exception the exception
	 */
	public int deleteRecord(String tabname, String s1_reckey) throws Exception {
		DAOStatement stm = DAOStatement.prepareStatement("DELETE FROM " + AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName() + " WHERE s1_tabname= ? AND s1_reckey= ?");
		stm.setString(1, tabname);
		stm.setString(2, s1_reckey);
		return executeUpdateSQL(stm);
	}
		
	
	
}
