/*
 * Holds a questionnaire's extended settings, where custom5 is a string of pipe-delimited tags that
 * each method searches for. A tag is either bare, as "|GA|", or carries a value up to the next
 * pipe, as "|TBO:3|". Boolean methods test for a tag, and the numeric and text getters cut the
 * value after the tag's prefix and convert it. Only the print-summary setters change custom5, so
 * later reads see the new title text.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.mdc.android.log.Logger;

public class QuestionnaireExt extends JSONModel {
	
	private static final long serialVersionUID = -5133277093602428186L; 
	
	/**
	 * Values that getSyncType may return; 0 is also what it returns when no "|ST:" tag exists.
	 */
	public static final int SYN_TYPE_DEFAULT = 0;
	public static final int SYN_TYPE_END_APP = 1;
	public static final int SYN_TYPE_END_APP_BACKGROUND = 2;
	public static final int SYN_TYPE_DISABLED = 3;
	
	private int idq;
	private String img;
	private int custom1;
	private int custom2;
	private int custom3;
	private String custom4;
	private String custom5;
	

	public QuestionnaireExt(int idq, String img, int custom1, int custom2, int custom3, String custom4, String custom5) {
		this.idq = idq;
		this.img = img;
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
	}
	
	public int getCustom1() {
		return custom1;
	}

	public int getCustom2() {
		return custom2;
	}

	public int getCustom3() {
		return custom3;
	}

	public String getCustom4() {		// JS libraries config
		return custom4;
	}

	public String getCustom5() {		// Application config
		return custom5;
	}

	public int getIdq() {
		return idq;
	}

	public String getImg() {
		return img;
	}
	
	
	// ---------- GPS function manager -----------
	
	
	public boolean isGPSLocationOptional() {
		// Both forms are accepted, so "|GO|" and "|GO:15|" both turn the optional GPS location on.
		return custom5.contains("|GO:") || custom5.contains("|GO|");
	}
	
	public boolean isGPSLocationRequired() {
		return custom5.contains("|GR:") || custom5.contains("|GR|");
	}
	
	public boolean isCoarseLocationOptional() {
		return custom5.contains("|LO:") || custom5.contains("|LO|");
	}
	
	public boolean isCoarseLocationRequired() {
		return custom5.contains("|LR:") || custom5.contains("|LR|");
	}
	
	public int getLocationTimeoutSec() {
		// Also the result when no location tag is present or when parsing throws.
		int timeout = 10;
		try {
			// Tags are tried in the order GR, GO, LR, LO, so with "|GO:5|GR:20|" the timeout comes
			// from GR and is 20.
			int start = custom5.indexOf("|GR:");
			if (start < 0)
				start = custom5.indexOf("|GO:");
			if (start < 0)
				start = custom5.indexOf("|LR:");
			if (start < 0)
				start = custom5.indexOf("|LO:");
			if (start >= 0) {
				// Skips the four characters of the tag prefix, such as "|GR:", to reach the value.
				start += 4;
				int stop = custom5.indexOf("|", start);
				// For "|LO:25|" the text between index start and the next pipe is "25", giving 25;
				// 10 is passed to the converter, matching the default above.
				timeout = NumberUtils.convertStringToInteger(custom5.substring(start, stop), 10);
			}
		} catch (Exception e) {
			// Any exception during the search or cut leaves timeout at 10.
			Logger.d("Unable to retrieve getLocationTimeoutSec(), use default");
		}
		return timeout;
	}
	
	
	public boolean isGPSAntennaOnRequiredToOpen() {
		return custom5.contains("|GA|");
	}
	
	
	// ########## Print summary after save data collection #############
	
	public boolean isPrintSummaryAfterSaveDataColection() {
		return custom5.contains("|PS:") || custom5.contains("|PS|");
	}
	
	/**
	 * Returns the raw "title/subtitle" text, for example "Receipt/Copy" from "|PS:Receipt/Copy|",
	 * or an empty string when print summary is off.
	 */
	private String getPrintSummaryTitles() {
		String titles = "";
		if (isPrintSummaryAfterSaveDataColection()) {
			int found = custom5.indexOf("|PS:");
			// titles are only present in the "|PS:...|" form
			if (found >= 0) {
				int start = found + 4;
				int stop = custom5.indexOf("|", start);
				titles = custom5.substring(start, stop);
			}
		}
		return titles;
	}
	
	public boolean isAutoReopen() {
		return custom5.contains("|AO|");
	}
	
	public boolean isSaveAsDraftEnabled() {
		return custom5.contains("|DF|");
	}
	
	public boolean isRemoveExitMessage() {
		return custom5.contains("|RXM|");
	}
	
	public boolean isSummaryPresentInPortrait() {
		return custom5.contains("|SAS|");
	}
	
	
	public String getPrintSummaryTitle() {
		// The titles text is split on "/", and the first piece is the title.
		StringTokenizerUtils st = new StringTokenizerUtils(getPrintSummaryTitles(), "/");
		return st.size()>0 ? st.getString(1) : "";
	}
	
	/**
	 * Returns the title it replaced, or an empty string when print summary is off or has no title;
	 * custom5 is rewritten, so getPrintSummaryTitle then returns the new value.
	 */
	public String setPrintSummaryTitle(String title) {
		if (isPrintSummaryAfterSaveDataColection()) {
			StringTokenizerUtils st = new StringTokenizerUtils(getPrintSummaryTitles(), "/");
			if (st.size()>0) {
				String old = st.getString(1);
				custom5 = custom5.replace(old, title);
				return old;
			}
		}
		return "";
	}
	
	
	public String getPrintSummarySubTitle() {
		if (isPrintSummaryAfterSaveDataColection()) {
			StringTokenizerUtils st = new StringTokenizerUtils(getPrintSummaryTitles(), "/");
			// A subtitle exists only when the titles text has a second "/" piece.
			if (st.size()>1)
				return st.getString(2);
		}
		return "";
	}

	/**
	 * Unlike setPrintSummaryTitle it does not test the PS tag first, but getPrintSummaryTitles
	 * already yields an empty string then, so nothing is replaced and an empty string is returned.
	 */
	public String setPrintSummarySubTitle(String subTitle) {
		StringTokenizerUtils st = new StringTokenizerUtils(getPrintSummaryTitles(), "/");
		String old = "";
		if (st.size()>1) {
			old = st.getString(2);
			custom5 = custom5.replace(old, subTitle);
		} 
		return old;
	}
	
	
	// ########## Print summary after save data collection #############
	
	
	// #### Keep a local copy of the data collection
	public boolean isSaveLocalCopy() {
		return custom5.contains("|STR|");
	}
	
	
	// ---------- JS development function manager -----------
	public boolean isJsDebug() {
		return custom5.contains("|DBG|");
	}
	
	public boolean isJsRemoteDebug() {
		return custom5.contains("|RDBG|");
	}
	
	
	// ---------- APP TAB & HAMBURGER & DASHBOARD function manager -----------
	public int getAppTabOrder() {
		// Without a "|TBO:" tag the order is 0; 0 is also passed to the converter.
		int num = 0;
		if (custom5.contains("|TBO:")) {
			int start = custom5.indexOf("|TBO:") + 5;
			int stop = custom5.indexOf("|", start);
			num = NumberUtils.convertStringToInteger(custom5.substring(start, stop), 0);
		}
		return num;
	}
	
	public int getAppLeftMenuOrder() {
		int num = 0;
		if (custom5.contains("|HMO:")) {
			int start = custom5.indexOf("|HMO:") + 5;
			int stop = custom5.indexOf("|", start);
			num = NumberUtils.convertStringToInteger(custom5.substring(start, stop), 0);
		}
		return num;
	}
	
	public int getAppDashboardOrder() {
		// Without a "|DBO:" tag the order is 999999, while -1 is passed to the converter for the
		// tagged case.
		int num = 999999;
		if (custom5.contains("|DBO:")) {
			int start = custom5.indexOf("|DBO:") + 5;
			int stop = custom5.indexOf("|", start);
			num = NumberUtils.convertStringToInteger(custom5.substring(start, stop), -1);
		}
		return num;
	}
	
	// ---------- APP BAR button does not save a draft
	public boolean isAppBarDontSaveDraft() {
		return custom5.contains("|ABDSD|");
	}

	
	public boolean isAppBarButtonDoubleClickRestartApp() {
		return custom5.contains("|ABROS|");
	}

	public boolean isProfileApp() {
		return custom5.contains("|PQ|");
	}

	
	// Sync type, one of the SYN_TYPE_* constants
	public int getSyncType() {
		int num = 0;
		if (custom5.contains("|ST:")) {
			int start = custom5.indexOf("|ST:") + 4;
			int stop = custom5.indexOf("|", start);
			num = NumberUtils.convertStringToInteger(custom5.substring(start, stop), 0);
		} 
		return num;
	}
	
	public String getAppJSLibs() {
		return custom4;
	}

	@Override
	public String toString() {
		return "QuestionnaireExt [idq=" + idq + ", img=" + img + ", custom1=" + custom1 + ", custom2=" + custom2
				+ ", custom3=" + custom3 + ", custom4=" + custom4 + ", custom5=" + custom5 + "]";
	}
	
}
