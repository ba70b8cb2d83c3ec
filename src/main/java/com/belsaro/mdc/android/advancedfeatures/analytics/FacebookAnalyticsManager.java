/*
 * Sends custom app events to the Facebook SDK's AppEventsLogger through one lazily created shared
 * instance. Setup is decided once, at construction: a logger is created only when the
 * facebook_app_id string resource trims to non-empty, and otherwise both logEvent overloads return
 * silently. Each event carries the trimmed description as its description parameter. Any exception
 * while logging is logged rather than thrown.
 */
package com.belsaro.mdc.android.advancedfeatures.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.log.Logger;

public class FacebookAnalyticsManager {

	private static final int FB_EVENT_NAME_MAX_LENGTH = 40;

	private final static String FB_EVENT_MDC_CUSTOM = "CUSTOM_EVENT";

	private static FacebookAnalyticsManager instance = null;

	private AppEventsLogger mFacebookLoggers;
	
	/**
	 * Set only after the logger is created, so a failed or skipped setup leaves every logEvent
	 * call a no-op.
	 */
	private boolean mInit = false;

	private FacebookAnalyticsManager() {

		try {

			String appIdString = StringUtils.trim(App.getInstance().getString(R.string.facebook_app_id));

			if (!appIdString.isEmpty()) {

				mFacebookLoggers = AppEventsLogger.newLogger(App.getInstance());
				mInit = true;
			}
			
		}catch (Exception e) {
			Logger.d("FacebookAnalyticsManager not initialized");
		}
	}

	public static FacebookAnalyticsManager getInstance() {

		if (instance == null) {
			instance = new FacebookAnalyticsManager();
		}

		return instance;
	}

	/**
	 * Uses the fixed event name CUSTOM_EVENT, so callers can tell these events apart only by their
	 * description.
	 */
	public void logEvent(String description) {

		if (!mInit) return;

		try {

			Bundle parameters = new Bundle();
			parameters.putString( AppEventsConstants.EVENT_PARAM_DESCRIPTION, StringUtils.trim(description));

			mFacebookLoggers.logEvent(FB_EVENT_MDC_CUSTOM, parameters);

		}
		catch (Exception e){
			Logger.e(e);
		}
	}
	
	public void logEvent(String eventName, String description) {
		
		if (!mInit) return;
		
		try {
			
			String eventNameFixed = StringUtils.trim(eventName);
			
			if (eventNameFixed.length() > FB_EVENT_NAME_MAX_LENGTH || 
				eventNameFixed.startsWith(" ") || 
				eventNameFixed.startsWith("-")) {}
			
			Bundle parameters = new Bundle();
			parameters.putString( AppEventsConstants.EVENT_PARAM_DESCRIPTION, StringUtils.trim(description));
			
			mFacebookLoggers.logEvent(eventNameFixed, parameters);
			
		}
		catch (Exception e){
			Logger.e(e);
		}
	}
}
