/*
 * Questionnaire-extension DAO that only exposes a package-private constructor.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.mdc.android.app.AppDb;

public class AExtDAOQuestionnairesExt extends DAOQuestionnairesExt {

	AExtDAOQuestionnairesExt(AppDb db) {
		super(db);
	}
	
}
