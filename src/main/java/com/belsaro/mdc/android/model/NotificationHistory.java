/*
 * Immutable record of one notification row: the constructor fills all seven string fields and only
 * getters follow, so a changed row needs a new instance.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * One received push notification kept in the notificationhistory table; dttime (date then time, no
 * separator, see MdcNotificationManager) identifies the row (DAONotificationHistory).
 */
public class NotificationHistory extends JSONModel {

	private static final long serialVersionUID = 1L;

	private String custom1;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	private String dttime;
	private String message;

	/**
	 * All seven parameters are Strings, so the compiler cannot catch swapped arguments; callers
	 * must pass custom1 to custom5 first, then dttime, then message.
	 */
	public NotificationHistory(String custom1, String custom2, String custom3, String custom4, String custom5, String dttime, String message) {
		super();
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.dttime = dttime;
		this.message = message;
	}

	public String getCustom1() {
		return custom1;
	}

	public String getCustom2() {
		return custom2;
	}

	public String getCustom3() {
		return custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	public String getCustom5() {
		return custom5;
	}

	public String getDttime() {
		return dttime;
	}

	public String getMessage() {
		return message;
	}

}
