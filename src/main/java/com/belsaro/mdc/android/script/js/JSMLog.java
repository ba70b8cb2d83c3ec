package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.AppLogLevel;

/**
 * JS log module
 */
public class JSMLog extends AJSM {

	/**
	 * Questionnaire id used to select log levels and tag log output; stays 0 if the current
	 * questionnaire can't be read.
	 */
	private int mIdq = 0;
	private boolean mLocalDebugViewEnabled = false;

	// default log level
	private static int APP_LOCAL_LOG_LEVEL;
	/**
	 * Static, so each new instance overwrites the levels for every instance; when no spec entry
	 * matches mIdq, the value from earlier keeps its place (0 at the start).
	 */
	private static int APP_REMOTE_LOG_LEVEL;
	
	/**
	 * Log constructor
	 * @param jsEvaluator
	 */
	public JSMLog(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(jsEvaluator, frmMdcApp, jsmEventListener);

		try {
			AppDataCollection appDataCollection = AppDataCollection.getInstance();
			AppConfig appConfig = AppConfig.getInstance();
			mIdq = appDataCollection.getCurrentQuestionnaire().getIdq();
			mLocalDebugViewEnabled = appDataCollection.getCurrentQuestionnaire().getQuestionnaireExt().isJsDebug();

			String appLocalLogSpecs = appConfig.getStringValue("applocallogspecs");
			String appRemoteLogSpecs = appConfig.getStringValue("appremotelogspecs");
			Gson gson = new Gson();

			try {
				// A null or missing spec makes Gson return null; the loop then throws and the
				// catch below logs it.
				AppLogLevel[] appLogLevelGsonArray = gson.fromJson(appLocalLogSpecs, AppLogLevel[].class);

				for (AppLogLevel appLogLevel : appLogLevelGsonArray) {
					if (appLogLevel.getIdq() == mIdq) {
						APP_LOCAL_LOG_LEVEL = appLogLevel.getLogLevel();
						break;
					}
				}
			} catch (Exception e) {
				Logger.d("Inexistent or unable to read JS local log specs");
			}

			try {
				AppLogLevel[] appLogLevelGsonArray = gson.fromJson(appRemoteLogSpecs, AppLogLevel[].class);

				for (AppLogLevel appLogLevel : appLogLevelGsonArray) {
					if (appLogLevel.getIdq() == mIdq) {
						APP_REMOTE_LOG_LEVEL = appLogLevel.getLogLevel();
						break;
					}
				}
			} catch (Exception e) {
				Logger.d("Inexistent or unable to read JS remote log specs");
			}
		} catch (Exception e) {
		}

		// Logged even when the outer block failed, so the levels shown may be old or default.
		Logger.d("JSMLog.init localLogLevel: " + APP_LOCAL_LOG_LEVEL + " remoteLogLevel: " + APP_REMOTE_LOG_LEVEL);
	}

	/**
	 * Return js debug view enabled
	 */
	public boolean isLocalDebugViewEnabled() {
		return mLocalDebugViewEnabled;
	}

	/**
	 * Return app local log level
	 */
	public static int getAppLocalLogLevel() {
		return APP_LOCAL_LOG_LEVEL;
	}

	/**
	 * Return app server log level
	 */
	public static int getAppRemoteLogLevel() {
		return APP_REMOTE_LOG_LEVEL;
	}

	/**
	 * jssm message - log message<br>
	 * Log with default log level
	 * @param message log message
	 */
	@JavascriptInterface
	public void println(String message) {
		// add message to the js debug view list
		if(mLocalDebugViewEnabled) {
			AppDataCollectionScript.getInstance().addJsLogMessage(message);
		}

		// output
		Logger.d("JSM_LOG("+ mIdq +")", message);
	}

	/**
	 * jssm message - log message<br>
	 * @param logLevel log level
	 * @param message log message
	 */
	@JavascriptInterface
	public void println(int logLevel, String message) {
		// add message to the js debug view list
		if(mLocalDebugViewEnabled && logLevel <= APP_LOCAL_LOG_LEVEL) {
			// A message reaches the debug view only when its level is at or below the local level;
			// a lower number means more important.
			AppDataCollectionScript.getInstance().addJsLogMessage(message);
		}

		// output
		Logger.d("JSM_LOG("+ mIdq +")", message, logLevel <= APP_REMOTE_LOG_LEVEL && !Logger.isRemoteLogEnabled());
	}

	/**
	 * Return JSM name
	 */
	public final static String getName() {
		return "JSMLog";
	}

}
