package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;

/**
 * Adds deletion of one row's sort-order entry.
 */
public class AExtDAOTabGenLocalSortOrder extends DAOTabGenLocalSortOrder {

	AExtDAOTabGenLocalSortOrder(AppDb appDb) {
		super(appDb);
	}

	
	/**
	 * Delete the sort order record of a row from database.
	 *
	 * @param tblorderidd the sort order id (ls_idq)
	 * @param rowidd the row id (ls_idd)
	 * @return the number of deleted records
	 * @throws Exception the exception
	 */
	public int deleteRecord(int tblorderidd, int rowidd) throws Exception {
		//---------------------------------------------------------------
		StringBuilder sql = new StringBuilder();
		//---------------------------------------------------------------
		sql.setLength(0);
		// Removes only the entry matching both the sort-order id and the row id; returns 0 when
		// none exists.
		sql.append("DELETE  FROM ").append(AppDb.TABLE_TABGEN_LOCAL_SORTORDER.getName());
		sql.append(" WHERE ls_idq= ? AND ls_idd = ?");

		DAOStatement stm = DAOStatement.prepareStatement( sql.toString() );
		//---------------------------------------------------------------
		stm.setInt(1, tblorderidd );
		stm.setInt(2, rowidd );
		//---------------------------------------------------------------
		
		return this.executeUpdateSQL(stm);
	}
	

	
	
	
	
	
	
	
	
	
}
