/*
 * Collects an intent name, keyed extras and integer flags for a broadcast; it contributes no
 * JavaScript, since getScript returns an empty string.
 */
package com.belsaro.mdc.android.script.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both collections start null and are created on the first call to addIntentExtra or
 * addIntentFlag respectively.
 */
public class JSBroadcastSpecs extends AJSModel {

	private String intentName;
	private HashMap<String, Object> intentExtras;
	private ArrayList<Integer> intentFlags;
	
	public String getIntentName() {
		return intentName;
	}
	
	/**
	 * Returns the live map, not a copy, and null until an extra is added, so callers must check
	 * for null.
	 */
	public HashMap<String, Object> getIntentExtras() {
		return intentExtras;
	}
	
	public ArrayList<Integer> getIntentFlags() {
		return intentFlags;
	}

	public void setIntentName(String intentName) {
		this.intentName = intentName;
	}
	
	public void addIntentExtra(String key, Object value){
		if (intentExtras == null) intentExtras = new HashMap<String, Object>();
		// A repeated key replaces the earlier value, whereas addIntentFlag keeps duplicate flags.
		intentExtras.put(key, value);
	}
	
	public void addIntentFlag(int flag){
		if (intentFlags == null) intentFlags = new ArrayList<Integer>();
		intentFlags.add(flag);
	}

	public String getScript() {
		String result = "";
		return result;
	}

}
