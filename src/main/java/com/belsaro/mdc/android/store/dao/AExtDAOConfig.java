/*
 * Adds no behaviour to DAOConfig; it only forwards the AppDb.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.mdc.android.app.AppDb;

public class AExtDAOConfig extends DAOConfig {

	AExtDAOConfig(AppDb appDb) {
		super(appDb);
	}
}
