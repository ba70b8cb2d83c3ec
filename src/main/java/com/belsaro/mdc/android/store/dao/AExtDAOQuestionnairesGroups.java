/*
 * Questionnaire-groups DAO that only exposes a package-private constructor.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.mdc.android.app.AppDb;

public class AExtDAOQuestionnairesGroups extends DAOQuestionnairesGroups {

	AExtDAOQuestionnairesGroups(AppDb db) {
		super(db);
	}

}
