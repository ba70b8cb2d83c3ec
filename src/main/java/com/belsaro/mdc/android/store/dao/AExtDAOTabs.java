/*
 * Exposes DAOScripts under this name, built on the app database.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.mdc.android.app.AppDb;

public class AExtDAOTabs extends DAOScripts {

	AExtDAOTabs(AppDb appDb) {
		super(appDb);
	}

	
}
