/*
 * Manages the send state of MagicData rows through the sendstatus column. markToSend sets one row
 * to 1 by idprogr. deleteSent removes every row at 1. unmarkAllToSend puts rows at 1 back to 0.
 * Only markToSend passes database errors on; the other two log and swallow them.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.MagicData;

public class AExtDAOMagicData extends DAOMagicData {

	private static final String TAG = "AEXT_DAO_MAGIC_DATA";

	AExtDAOMagicData(AppDb db) {
		super(db);
	}


	/**
	 * Set "sendstatus" field to 1 for the current MagicData
	 * @return 1 if query has been updated
	 * @throws Exception
	 */
	public int markToSend(MagicData magicData) throws Exception{
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(AppDb.TABLE_MAGICDATA.getName());
		sb.append(" SET  sendstatus = 1 ");
		sb.append(" WHERE  idprogr = ? ");

		DAOStatement pstatement = DAOStatement.prepareStatement(sb.toString());
		// Only idprogr picks the row, and the result of executeUpdateSQL is returned unchanged.
		pstatement.setLong(1, magicData.getIdprogr());
		return executeUpdateSQL(pstatement);
	}
	
	
	/**
	 * Set the field "sendstatus" to 0 for all records
	 */
	@Override
	public void unmarkAllToSend() {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(AppDb.TABLE_MAGICDATA.getName());
		sb.append(" SET  sendstatus = 0 ");
		// This filter leaves rows already at 0 untouched.
		sb.append(" WHERE sendstatus = 1 ");
		try {
			DAOStatement pstatement = DAOStatement.prepareStatement(sb.toString());
			executeUpdateSQL(pstatement);
		} catch (Exception e) {
			// The failure is only logged, so the caller cannot tell the reset did not happen.
			Logger.e(TAG, "unmarkAllToSend", e);
		}
	}

	/**
	 * Delete all record marked as "to send"
	 */
	public void deleteSent() {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ").append(AppDb.TABLE_MAGICDATA.getName());
		sb.append(" WHERE sendstatus = 1 ");
		try {
			DAOStatement pstatement = DAOStatement.prepareStatement(sb.toString());
			executeUpdateSQL(pstatement);
		} catch (Exception e) {
			// The failure is only logged, so flagged rows may remain after a failed delete.
			Logger.e(TAG, "deleteSent", e);
		}
	}
}
