/*
 * Counts answer groups per questionnaire and manages the sendstatus flag of the answer-groups
 * table. The count query reads its result through executeRawQuery and lets errors propagate, while
 * the three send-status writers log and swallow them.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.util.IOUtils;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerGroup;

public class AExtDAOAnswersGroups extends DAOAnswersGroups {

	private static final String TAG = "AEXT_DAO_ANSWERSGROUPS";

	AExtDAOAnswersGroups(AppDb appDb) {
		super(appDb);
	}

	// Retrieves the number of answer groups for a given questionnaire (idq) 
	public int getCountOfQuestionnaire(int idq) throws Exception {
		
		// Query
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) AS nreccount FROM  ").append(AppDb.TABLE_ANSWERSGROUPS.getName());
		sql.append(" WHERE idq= ? ");

		DAOStatement ds = null;
		DAOResultset dr = null;
		// Stays 0 if the result set yields no row.
		int count = 0; // default value is zero
		
		try{
			ds = DAOStatement.prepareStatement(sql.toString());
			ds.setInt(1, idq);
			dr = executeRawQuery(ds);  
			// COUNT(*) without GROUP BY yields one row, so the loop assigns once; with several
			// rows, only the last value would remain.
			while( dr.next() ){
				count = dr.getInt("nreccount"); 
			}
			
		}finally{ 
			// Closed in finally, so the result set and statement are released even when prepare or
			// execute throws; the exception still reaches the caller.
			IOUtils.closeSilently(dr);
			IOUtils.closeSilently(ds); 
		}
		return count;
	}

	// Override the unmarkAllToSend method
	@Override
	public void unmarkAllToSend() {
		// Update command
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(AppDb.TABLE_ANSWERSGROUPS.getName());
		sql.append(" SET ");
		sql.append(" sendstatus = 0 ");
		// Gives the same end state as clearing all rows, but unflagged rows are not rewritten.
		sql.append(" WHERE sendstatus = 1 ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			executeUpdateSQL(ds);
		}catch (Exception e) {
			Logger.e(TAG, "unmarkAllToSend", e);
		}
	}
	
	public void markToSend(AnswerGroup record) {
		// Update command
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(AppDb.TABLE_ANSWERSGROUPS.getName());
		sql.append(" SET ");
		sql.append(" sendstatus = 1 ");
		sql.append(" WHERE ");
		// Groups are keyed by idgr and idq only, with no idd, so every row sharing that pair is
		// flagged.
		sql.append(" idgr = ? ");
		sql.append(" AND idq = ? ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			ds.setInt(1, record.getIdgr());
			ds.setInt(2, record.getIdq());

			executeUpdateSQL(ds);
		}catch (Exception e) {
			Logger.e(TAG, "markToSend", e);
		}
	}

	// Delete all the records with the flag equal to "sendstatus"
	public void deleteSent() {
		// Create query
		StringBuilder sql = new StringBuilder();
		// Removes the rows left at 1 by markToSend.
		sql.append("DELETE FROM ").append(AppDb.TABLE_ANSWERSGROUPS.getName()) .append(" WHERE sendstatus = 1 ");

		try{
			DAOStatement ds = DAOStatement.prepareStatement(sql.toString());
			executeUpdateSQL(ds);
		}catch (Exception e) {
			Logger.e(TAG, "deleteSent", e);
		}
	}
}
