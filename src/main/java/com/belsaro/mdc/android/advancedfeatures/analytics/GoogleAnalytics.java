/*
 * Thin wrapper that forwards events, the user id, user properties and screen names to
 * FirebaseAnalytics, held in a lazily created shared instance bound to the App context.
 */
package com.belsaro.mdc.android.advancedfeatures.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belsaro.mdc.android.app.App;

import java.io.Serializable;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance = null;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	private GoogleAnalytics() {

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.getInstance());
	}

	public static GoogleAnalytics getInstance() {
		
		if (instance == null){
			
			instance = new GoogleAnalytics();
		}
		
		return instance;
	}

	/**
	 * Copies each map entry into a Bundle as a Serializable; a null map sends the event with an
	 * empty Bundle.
	 */
	public void logEvent(String eventName, Map<String, Serializable> params){
	
		Bundle eventParams = new Bundle();
		if (params != null) {
			
			for (String key : params.keySet()) {
				eventParams.putSerializable(key, params.get(key));
			}
		}

		mFirebaseAnalytics.logEvent(eventName, eventParams);
	}
	
	public void setUserId(String id){
		
		mFirebaseAnalytics.setUserId(id);
	}
	
	public void setUserProperty(String propertyName, String value){
		
		mFirebaseAnalytics.setUserProperty(propertyName, value);
	}
	
	public void setCurrentScreen(Activity activity, String screenName){
		
		// Null leaves Firebase to use the activity's class name as the screen class.
		mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
	}
}
