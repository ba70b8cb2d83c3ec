/*
 * Holds a group of questionnaires, with descriptive fields, flags and the member questionnaire ids
 * stored as one pipe-separated string. getIdqList turns that string into a list of integer ids.
 * All fields have plain getters and setters.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;

import java.util.ArrayList;

public class QuestionnairesGroups extends JSONModel {
	
	private static final long serialVersionUID = -441157810559016675L; 
	
	/**
	 * Separator between ids in idqlist, as in "3|5|8".
	 */
	public static final String QUESTIONNAIRE_LIST_VALUES_SEPARATOR = "|";
	
	private String descrizione;
	private String flag4;
	private String flag5;
	private String idqlist;
	private String img;
	private int flag1;
	private int flag2;
	private int flag3;
	private int idqg;
	

	public QuestionnairesGroups(String descrizione, String flag4, String flag5, String idqlist, String img, int flag1,
			int flag2, int flag3, int idqg) {
		this.descrizione = descrizione;
		this.flag4 = flag4;
		this.flag5 = flag5;
		this.idqlist = idqlist;
		this.img = img;
		this.flag1 = flag1;
		this.flag2 = flag2;
		this.flag3 = flag3;
		this.idqg = idqg;
	}
	
	public String getDescrizione() {
		return descrizione;
	}

	public String getFlag4() {
		return flag4;
	}

	public String getFlag5() {
		return flag5;
	}

	public String getIdqStringList() {
		return idqlist;
	}

	public String getImg() {
		return img;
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

	public int getIdqg() {
		return idqg;
	}
	
	/**
	 * Each token is converted to an integer and appended only if not seen before, so "3|5|3" gives
	 * [3, 5] in first-seen order.
	 */
	public ArrayList<Integer> getIdqList() {
		ArrayList<Integer> al = new ArrayList<Integer>();
		int value;
		StringTokenizerUtils st = new StringTokenizerUtils(idqlist, QUESTIONNAIRE_LIST_VALUES_SEPARATOR);
		while(st.hasMoreElements()) {
			value = NumberUtils.convertStringToInteger(st.nextString());
			if (!al.contains(value))
				al.add(value);
		}
		return al;
	}
	
	
	// SETTER

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public void setFlag4(String flag4) {
		this.flag4 = flag4;
	}

	public void setFlag5(String flag5) {
		this.flag5 = flag5;
	}

	/**
	 * Replaces the whole id string; getIdqList re-reads it on each call, so the list reflects the
	 * latest value.
	 */
	public void setIdqStringList(String idqlist) {
		this.idqlist = idqlist;
	}

	public void setImg(String img) {
		this.img = img;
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

	public void setIdqg(int idqg) {
		this.idqg = idqg;
	}



	@Override
	public String toString() {
		// Returns an empty string rather than describing the fields.
		return "";
	}
	
}
