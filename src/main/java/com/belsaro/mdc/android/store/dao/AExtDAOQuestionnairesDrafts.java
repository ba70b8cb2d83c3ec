/*
 * Reads the questionnaire drafts table. It lists one questionnaire's drafts oldest first, and it
 * counts drafts overall or for one questionnaire. Both counts run a raw COUNT(*) query, read the
 * "nreccount" column, and close the result set and statement in finally.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOResultset;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.android.lib.util.IOUtils;
import com.belsaro.mdc.android.app.AppDb;

import java.util.List;

public class AExtDAOQuestionnairesDrafts extends DAOQuestionnairesDrafts {

	AExtDAOQuestionnairesDrafts(AppDb db) {
		super(db);
	}


	/** Return draft list of a questionnaire, ordered by date
	 * @return a list of draft questionnaires
	 * @throws Exception exception if occurs
	 */
	@SuppressWarnings("rawtypes")
	public List getDraftsOfQuestionnaire(int idq) throws Exception {
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.getColumns());
		sb.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.getName());
		sb.append(" WHERE idq= ? ");
		// Ascending datetime puts the oldest draft first in the returned list.
		sb.append(" ORDER BY datetime ASC");

		// Prepara la query
		DAOStatement pstatement = DAOStatement.prepareStatement(sb.toString());
		pstatement.setInt(1, idq);

		return executeQuerySQL(pstatement);
	}	

	

	/**
	 * Get number of questionnaires saved as draft
	 * @return
	 * @throws Exception
	 */
	public int getCountDrafts() throws Exception {
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT COUNT(*) AS nreccount  ");
		sb.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.getName());

		DAOResultset rset = null;
		DAOStatement pstatement = null;

		try {
			pstatement = DAOStatement.prepareStatement(sb.toString());
			rset = executeRawQuery(pstatement);
			int nRec = 0;
			// COUNT(*) returns a single row. The loop keeps the last value read, and nRec stays 0
			// if no row comes back.
			while (rset.next()) {
				nRec = rset.getInt("nreccount");
			}
			// The finally block also closes the result set and statement. This covers the path
			// where executeRawQuery or next throws before this line.
			rset.close();
			return nRec;
		} finally {
			IOUtils.closeSilently(rset);
			IOUtils.closeSilently(pstatement);
		}
	}
	
	
	


	/**
	 * Get number of drafts saved for the given questionnaire
	 * @return
	 * @throws Exception
	 */
	public int getCountOfQuestionnaire(int idq) throws Exception {
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT COUNT(*) AS nreccount  ");
		sb.append(" FROM  ").append(AppDb.TABLE_QUESTIONNAIRESDRAFTS.getName());
		sb.append(" WHERE idq= ? ");

		DAOResultset rset = null;
		DAOStatement pstatement = null;

		try {
			pstatement = DAOStatement.prepareStatement(sb.toString());
			// The questionnaire id is bound to the only placeholder. A questionnaire with no
			// drafts counts 0.
			pstatement.setInt(1, idq);
			rset = executeRawQuery(pstatement);
			int nRec = 0;
			while (rset.next()) {
				nRec = rset.getInt("nreccount");
			}
			rset.close();
			return nRec;
		} finally {
			IOUtils.closeSilently(rset);
			IOUtils.closeSilently(pstatement);
		}
	}

	

	
}
