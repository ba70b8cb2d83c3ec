/*
 * Marks, clears and deletes action-log rows by their sendstatus flag, building SQL for the
 * action-log table and running it through executeUpdateSQL. Each method catches and logs any
 * exception, so callers get no signal that a write failed.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.ActionLog;

public class AExtDAOActionLog extends DAOActionLog {

	private static final String TAG = "AEXT_DAO_ACTION_LOG";

	AExtDAOActionLog(AppDb appDb) {
		super(appDb);
	}

	// Mark a single record as to send
	public void markToSend(ActionLog record) {
		// Update command
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(AppDb.TABLE_ACTIONLOG.getName());
		sql.append(" SET ");
		sql.append(" sendstatus = 1 ");
		sql.append(" WHERE ");
		// Rows are matched on the action and millis pair, both bound as strings, so every row
		// sharing that pair is flagged, and no row is flagged if the record matches none.
		sql.append(" action = ? ");
		sql.append(" AND millis = ? ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			ds.setString(1, record.getAction());
			ds.setString(2, record.getMillis());

			executeUpdateSQL(ds);
		}catch (Exception e) {
			Logger.e(TAG, "markToSend", e);
		}
	}

	// Override the unmarkAllToSend method
	@Override
	public void unmarkAllToSend() {
		// Update command
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(AppDb.TABLE_ACTIONLOG.getName());
		sql.append(" SET ");
		sql.append(" sendstatus = 0 ");
		// Touches only rows flagged 1; the end state is the same as clearing every row.
		sql.append(" WHERE sendstatus = 1 ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			executeUpdateSQL(ds);
		}catch (Exception e) {
			Logger.e(TAG, "unmarkAllToSend", e);
		}
	}

	// Delete all the records with the flag equal to "sendstatus"
	public void deleteSent() {
		// Create query
		StringBuilder sql = new StringBuilder();
		// Removes rows flagged 1, that is, those marked by markToSend and not since cleared.
		sql.append("DELETE FROM ").append(AppDb.TABLE_ACTIONLOG.getName()) .append(" WHERE sendstatus = 1 ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			executeUpdateSQL(ds);
		}catch (Exception e) {
			Logger.e(TAG, "deleteSent", e);
		}
	}
}
