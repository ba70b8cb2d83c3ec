/*
 * Deletes rows from the DC persistence table in three ways: by exact key, by key plus type, or by
 * key prefix. Each method builds a DELETE with placeholders, binds its arguments and returns the
 * result of the inherited executeUpdateSQL.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.log.Logger;

@SuppressWarnings("unchecked")
public class AExtDAODcPersistence extends DAODcPersistence {

	public static final String TAG = "DAO_DC_PERSISTENCE";

	AExtDAODcPersistence (AppDb db){
		super(db);
	}


	/**
	 * Both pkey and ptype must match, so rows with the same key but another type are kept.
	 */
	public int deleteRecord(String pKey, String pType) throws Exception {
		Logger.d(TAG, "deleteRecord, pkey: " + pKey + ", ptype: " + pType);

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ").append(AppDb.TABLE_DCPERSISTENCE.getName());
		sb.append(" WHERE pkey= ? ");
		sb.append(" AND ptype= ? ");

		DAOStatement pstatement = DAOStatement.prepareStatement(sb.toString());
		pstatement.setString(1, pKey);
		pstatement.setString(2, pType);
		return executeUpdateSQL(pstatement);
	}


	/**
	 * Removes rows whose pkey equals the argument, whatever their ptype.
	 */
	public int deleteRecord(String pKey) throws Exception {
		Logger.d(TAG, "deleteRecord, pkey: " + pKey);

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ").append(AppDb.TABLE_DCPERSISTENCE.getName());
		sb.append(" WHERE pkey= ?");

		DAOStatement pstatement = DAOStatement.prepareStatement(sb.toString());
		pstatement.setString(1, pKey);
		return executeUpdateSQL(pstatement);
	}


	public int deleteRecordByPartialPKey(String pKey) throws Exception {
		Logger.d(TAG, "deleteRecordByPartialPKey, pkey: " + pKey);

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ").append(AppDb.TABLE_DCPERSISTENCE.getName()); 
		sb.append(" WHERE pkey LIKE ?");

		DAOStatement pstatement = DAOStatement.prepareStatement(sb.toString());
		// The appended % turns LIKE into a prefix match: "ord1" removes "ord1", "ord10" and
		// "ord1-a". Any % or _ inside pKey also acts as a LIKE wildcard.
		pstatement.setString(1, (pKey + "%"));
		return executeUpdateSQL(pstatement);
	}


}
