/*
 * Maintains the sendstatus flag of the extra-answers table: markToSend flags one row,
 * unmarkAllToSend resets flagged rows and deleteSent removes them. Each method builds its SQL with
 * the table name from AppDb and logs any exception instead of throwing it.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExtra;

public class AExtDAOAnswersExtra extends DAOAnswersExtra {

	private static final String TAG = "AEXT_DAO_ANSWERS_EXTRA";

	AExtDAOAnswersExtra(AppDb appDb) {
		super(appDb);
	}

	// Mark a single record as to send
	public void markToSend(AnswerExtra record) {
		// Update command
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(AppDb.TABLE_ANSWERSEXTRA.getName());
		sql.append(" SET ");
		sql.append(" sendstatus = 1 ");
		sql.append(" WHERE ");
		sql.append(" idd = ? ");
		sql.append(" AND idgr = ? ");
		sql.append(" AND idq = ? ");
		// The key is idd, idgr, idq and progressivo; if the record's values match no row, the
		// update changes nothing and no error is logged.
		sql.append(" AND progressivo = ? ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			ds.setInt(1, record.getIdd());
			ds.setInt(2, record.getIdgr());
			ds.setInt(3, record.getIdq());
			ds.setInt(4, record.getProgressivo());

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
		sql.append("UPDATE ").append(AppDb.TABLE_ANSWERSEXTRA.getName());
		sql.append(" SET ");
		sql.append(" sendstatus = 0 ");
		// Resets only rows currently at 1, leaving unflagged rows as they are.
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
		// Deletes every row at 1 in one statement; after unmarkAllToSend there is nothing left for
		// it to remove.
		sql.append("DELETE FROM ").append(AppDb.TABLE_ANSWERSEXTRA.getName()) .append(" WHERE sendstatus = 1 ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			executeUpdateSQL(ds);
		}catch (Exception e) {
			Logger.e(TAG, "deleteSent", e);
		}
	}
}
