package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.ParamTable;

public class AppParam {

	/**
	 * Singleton instance
	 */
	private static AppParam instance = null;
	/**
	 * Singleton constructor
	 */
	private AppParam() {
	}
	/**
	 * Returns singleton instance
	 */
	public static AppParam getInstance() {
		if (instance == null) {
			instance = new AppParam();
		}
		return instance;
	}
	
	/**
	 * Imposta un parametro
	 * @param pParamTable - oggetto ParamTable
	 */
	public void setParam(ParamTable pParamTable) {
		try {
			// A null parameter is ignored. Any database exception is logged and not rethrown, so
			// the caller gets no sign of failure.
			if (pParamTable != null) {
				
				//Se ho un parametro
				AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(pParamTable, true);
			}
		} catch(Exception pException) {
			Logger.e(pException);
		}
	}

	/**
	 * Restituisce un parametro
	 * @param pKey - chiave parametro
	 * @param pArea - area parametro
	 * @return ParamTable - oggetto parametro
	 */
	public ParamTable getParam(String pKey, String pArea) {
		ParamTable result = null;
		try {
			// Returns null when the lookup throws. A missing record gives whatever getRecord
			// returns.
			result = AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(pKey, pArea);
		} catch(Exception pException) {
			Logger.e(pException);
		}
		return result;
	}
}
