/*
 * Flags answer rows for sending, clears the flag and deletes flagged rows in the answers table,
 * each through executeUpdateSQL. Failures are logged under TAG and swallowed, so a caller cannot
 * tell a failed write from one that matched nothing.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Answer;

public class AExtDAOAnswers extends DAOAnswers {

	private static final String TAG = "AEXT_DAO_ANSWERS";

	AExtDAOAnswers(AppDb appDb) {
		super(appDb);
	}

	// Mark a single record as to send
	public void markToSend(Answer record) {
		// Update command
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(AppDb.TABLE_ANSWERS.getName());
		sql.append(" SET ");
		sql.append(" sendstatus = 1 ");
		sql.append(" WHERE ");
		// A row is identified by idd, idgr and idq together; the bind order 1 to 3 must follow the
		// placeholder order.
		sql.append(" idd = ? ");
		sql.append(" AND idgr = ? ");
		sql.append(" AND idq = ? ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			ds.setInt(1, record.getIdd());
			ds.setInt(2, record.getIdgr());
			ds.setInt(3, record.getIdq());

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
		sql.append("UPDATE ").append(AppDb.TABLE_ANSWERS.getName());
		sql.append(" SET ");
		sql.append(" sendstatus = 0 ");
		// Limiting the update to rows at 1 gives the same end state as clearing every row, with
		// fewer rows written.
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
		// Removes exactly the rows markToSend flagged, unless unmarkAllToSend cleared them first.
		sql.append("DELETE FROM ").append(AppDb.TABLE_ANSWERS.getName()) .append(" WHERE sendstatus = 1 ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			executeUpdateSQL(ds);
		}catch (Exception e) {
			Logger.e(TAG, "deleteSent", e);
		}
	}
}
