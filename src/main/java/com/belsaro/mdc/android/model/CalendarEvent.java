/*
 * Holds one calendar entry as sixteen string fields and eight int fields. One positional
 * constructor sets them all, and unchecked getters and setters read or replace them. The start and
 * end times are kept as text. getIdisList turns the pipe-separated idi string into a list of
 * integers, parsing it again on each call so the result always follows the latest setIdi.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;

import java.util.ArrayList;

public class CalendarEvent extends JSONModel {

	/**
	 * startmillis and endmillis are strings, not longs, so any caller doing time arithmetic must
	 * parse them itself; idi holds the |-separated list that getIdisList reads.
	 */
	private String  color, custom1, custom2, custom3, custom4, custom5, description, endmillis, 
					eventkey, idi, reckey, sourcereckey, sourcetabname, startmillis, tabname, title;
	
	private int		deleted, flag1, flag2, flag3, idd, idq, idri, progressivo;

	/**
	 * Parameters come as all strings and then all ints, in the order the fields are declared. With
	 * sixteen String arguments in a row, swapping two still compiles, so callers must match this
	 * order exactly. No argument is checked.
	 */
	public CalendarEvent(String color, String custom1,
						String custom2, String custom3, String custom4, String custom5,
						String description, String endmillis, String eventkey, String idi,
						String reckey, String sourcereckey, String sourcetabname,
						String startmillis, String tabname, String title, int deleted,
						int flag1, int flag2, int flag3, int idd, int idq, int idri,
						int progressivo) {
		this.color = color;
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.description = description;
		this.endmillis = endmillis;
		this.eventkey = eventkey;
		this.idi = idi;
		this.reckey = reckey;
		this.sourcereckey = sourcereckey;
		this.sourcetabname = sourcetabname;
		this.startmillis = startmillis;
		this.tabname = tabname;
		this.title = title;
		this.deleted = deleted;
		this.flag1 = flag1;
		this.flag2 = flag2;
		this.flag3 = flag3;
		this.idd = idd;
		this.idq = idq;
		this.idri = idri;
		this.progressivo = progressivo;
	}



	public String getColor() {
		return color;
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


	public String getDescription() {
		return description;
	}


	public String getEndmillis() {
		return endmillis;
	}


	public String getEventkey() {
		return eventkey;
	}


	/**
	 * Returns idi unparsed; getIdisList builds its list from this same value.
	 */
	public String getIdisString() {
		return idi;
	}
	


	public String getReckey() {
		return reckey;
	}


	public String getSourcereckey() {
		return sourcereckey;
	}


	public String getSourcetabname() {
		return sourcetabname;
	}


	public String getStartmillis() {
		return startmillis;
	}


	public String getTabname() {
		return tabname;
	}


	public String getTitle() {
		return title;
	}


	public int getDeleted() {
		return deleted;
	}


	public int getFlag1() {
		return flag1;
	}


	public int getFlag2() {
		return flag2;
	}


	public int getFlag3() {
		return flag3;
	}


	public int getIdd() {
		return idd;
	}


	public int getIdq() {
		return idq;
	}


	public int getIdri() {
		return idri;
	}


	public int getProgressivo() {
		return progressivo;
	}



	public void setColor(String color) {
		this.color = color;
	}



	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}



	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}



	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}



	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}



	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}



	public void setDescription(String description) {
		this.description = description;
	}



	public void setEndmillis(String endmillis) {
		this.endmillis = endmillis;
	}



	public void setEventkey(String eventkey) {
		this.eventkey = eventkey;
	}



	public void setIdi(String idi) {
		this.idi = idi;
	}



	public void setReckey(String reckey) {
		this.reckey = reckey;
	}



	public void setSourcereckey(String sourcereckey) {
		this.sourcereckey = sourcereckey;
	}



	public void setSourcetabname(String sourcetabname) {
		this.sourcetabname = sourcetabname;
	}



	public void setStartmillis(String startmillis) {
		this.startmillis = startmillis;
	}



	public void setTabname(String tabname) {
		this.tabname = tabname;
	}



	public void setTitle(String title) {
		this.title = title;
	}



	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}



	public void setFlag1(int flag1) {
		this.flag1 = flag1;
	}



	public void setFlag2(int flag2) {
		this.flag2 = flag2;
	}



	public void setFlag3(int flag3) {
		this.flag3 = flag3;
	}



	public void setIdd(int idd) {
		this.idd = idd;
	}



	public void setIdq(int idq) {
		this.idq = idq;
	}



	public void setIdri(int idri) {
		this.idri = idri;
	}



	public void setProgressivo(int progressivo) {
		this.progressivo = progressivo;
	}
	
	

	/**
	 * Builds a new list on each call by splitting the idi string at | with StringTokenizerUtils
	 * and converting each token with NumberUtils.convertStringToInteger, keeping token order. If
	 * the tokenizer splits like the standard one, "3|7|12" gives [3, 7, 12]. Changing the returned
	 * list does not change idi.
	 */
	public ArrayList<Integer> getIdisList() {
		ArrayList<Integer> retVal = new ArrayList<Integer>();
		
		StringTokenizerUtils st = new StringTokenizerUtils(getIdisString(), "|");
		while (st.hasMoreElements()) {
			retVal.add(NumberUtils.convertStringToInteger(st.nextString()));
		}
		
		return retVal;
	}
}
