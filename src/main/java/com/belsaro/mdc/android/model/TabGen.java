package com.belsaro.mdc.android.model;

import com.google.gson.Gson;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class TabGen extends JSONModel {

	private static final String SECURE_FILE_HIPERLINK_ATTACHMENT_EXT_PDF  = ".pdf";
	private static final String SECURE_FILE_HIPERLINK_ATTACHMENT_EXT_TXT  = ".txt";
	private static final String SECURE_FILE_HIPERLINK_ATTACHMENT_EXT_JPG  = ".jpg";
	private static final String SECURE_FILE_HIPERLINK_ATTACHMENT_EXT_JPG_2= ".jpeg";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_PDF  		  = ".pdf";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_WORD  		  = ".doc";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_WORD_2		  = ".docx";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_EXCEL		  = ".xls";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_EXCEL_2	  = ".xlsx";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_PPT		  = ".ppt";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_PPT_2		  = ".pptx";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_PPT_3		  = ".pps";

	/**
	 * Scheme names. Each is joined to HIPERLINK_TYPE_SEPARATOR to build the prefix that
	 * getHiperLink tests for.
	 */
	private static final String HIPERLINK_NAME_NAVIGATE		= "navigate";
	private static final String HIPERLINK_NAME_MAPS			= "maps";
	private static final String HIPERLINK_NAME_PHONE		= "phone";
	private static final String HIPERLINK_NAME_EMAIL		= "email";
	private static final String HIPERLINK_NAME_WEB			= "web";
	private static final String HIPERLINK_NAME_AMOUNT		= "amount";
	private static final String HIPERLINK_NAME_CALENDAR_EVENT  = "event";
	private static final String HIPERLINK_NAME_SECURE_FILE  = "files";

	private static final String HIPERLINK_TYPE_SEPARATOR	= "://";
	/**
	 * Link type codes returned by getHiperLink. 0 means the field carries no recognised prefix.
	 */
	public static final int HIPERLINK_TYPE_NONE				= 0;
	public static final int HIPERLINK_TYPE_NAVIGATE			= 1;
	public static final int HIPERLINK_TYPE_MAPS				= 2;
	public static final int HIPERLINK_TYPE_PHONE			= 3;
	public static final int HIPERLINK_TYPE_EMAIL			= 4;
	public static final int HIPERLINK_TYPE_WEB				= 5;
	public static final int HIPERLINK_TYPE_AMOUNT			= 6;
	public static final int HIPERLINK_TYPE_CALENDAR_EVENT   = 7;
	public static final int HIPERLINK_TYPE_SECURE_FILE		= 8;

	/**
	 * Web attachment codes lie in the hundreds and secure-file codes in the thousands. These
	 * ranges do not overlap with each other or with the link types 0 to 8, so a code from one
	 * group never equals a code from another.
	 */
	public static final int WEB_HIPERLINK_NO_ATTACHMENT		= 100;
	public static final int WEB_HIPERLINK_ATTACHMENT_TYPE_PDF	= 110;
	public static final int WEB_HIPERLINK_ATTACHMENT_TYPE_WORD	= 120;
	public static final int WEB_HIPERLINK_ATTACHMENT_TYPE_EXCEL	= 130;
	public static final int WEB_HIPERLINK_ATTACHMENT_TYPE_PPT	= 140;

	public static final int SECURE_FILE_HIPERLINK_NO_ATTACHMENT						= 1000;
	public static final int SECURE_FILE_HIPERLINK_ATTACHMENT_TYPE_PDF				= 1100;
	public static final int SECURE_FILE_HIPERLINK_ATTACHMENT_TYPE_TXT				= 1200;
	public static final int SECURE_FILE_HIPERLINK_ATTACHMENT_TYPE_JPG				= 1300;

	private static final long serialVersionUID = -1765993439704304901L;

	/**
	 * Sets both the size of vVals and the highest field number the accessors accept.
	 */
	public static final int MAX_FIELD_COUNT = 20;

	private String tabName;
	private String key;
	private TabGenSegment tgS1 = null;
	private TabGenSegment tgS2 = null;

	/**
	 * Always holds exactly MAX_FIELD_COUNT entries, so field n is stored at index n-1. Entries are
	 * replaced in place and the list never grows or shrinks.
	 */
	private final ArrayList<String> vVals;
	public TabGen(){
		/**
		 * Definisco un array dai valori vuoti.
		 */
		this.vVals = new ArrayList<String>(MAX_FIELD_COUNT);
		// The list must be filled here, because setCompleteVal and the other constructor use
		// set(), which only replaces an entry that already exists.
		for(int i=0;i< MAX_FIELD_COUNT;i++){
			this.vVals.add("");
		}
	}

	public TabGen (String tabName, String key, 	String val01,String val02,String val03, String val04,
			String val05, String val06,	String val07,String val08,String val09, String val10,
			String val11, String val12,	String val13,String val14,String val15, String val16,
			String val17, String val18,	String val19,String val20 ){
		// Must run first, so that the twenty slots exist before the set calls below replace them.
		this();
		this.tabName = tabName;
		this.key = key;
		this.vVals.set(0, val01);
		this.vVals.set(1, val02);
		this.vVals.set(2, val03);
		this.vVals.set(3, val04);
		this.vVals.set(4, val05);
		this.vVals.set(5, val06);
		this.vVals.set(6, val07);
		this.vVals.set(7, val08);
		this.vVals.set(8, val09);
		this.vVals.set(9, val10);
		this.vVals.set(10, val11);
		this.vVals.set(11, val12);
		this.vVals.set(12, val13);
		this.vVals.set(13, val14);
		this.vVals.set(14, val15);
		this.vVals.set(15, val16);
		this.vVals.set(16, val17);
		this.vVals.set(17, val18);
		this.vVals.set(18, val19);
		this.vVals.set(19, val20);
	}

	/************************************************************************************************
	 * 
	 * COMPLETE VALUE PART
	 * 
	 ************************************************************************************************/

	/**
	 * Estrae dal campo solo la parte di valore visualizzabile
	 * @param fieldNumber
	 * @return
	 */
	private String getValView(int fieldNumber){
		// Reads the stored text through getCompleteVal, so the view is based on the trimmed value,
		// or on the key when the field number is 0.
		return getValView( getCompleteVal(fieldNumber) );
	}
	private String getValView(String val){
		String result = val;
		// The type check trims and lowercases a copy, so the substring cuts below assume the
		// prefix starts at index 0 of result.
		int hiperlink = getHiperLink(result);
		switch (hiperlink) {
		case HIPERLINK_TYPE_NONE:
			break;
		case HIPERLINK_TYPE_NAVIGATE:
			// Address links are not shown raw: the JSON payload is parsed and
			// TabGenAddress.toString gives either the address text or its coordinates.
			result = getTgAddressFromValue(result.substring(11)).toString();
			break;
		case HIPERLINK_TYPE_MAPS:
			result = getTgAddressFromValue(result.substring(7)).toString();
			break;
		case HIPERLINK_TYPE_PHONE:
			result = result.substring(8);
			break;
		case HIPERLINK_TYPE_EMAIL:
			result = result.substring(8);
			break;
		case HIPERLINK_TYPE_WEB:
			result = result.substring(6);
			break;
		case HIPERLINK_TYPE_AMOUNT:
			result = result.substring(9);
			break;
		case HIPERLINK_TYPE_CALENDAR_EVENT:
			result = result.substring(8);
			break;
		case HIPERLINK_TYPE_SECURE_FILE:
			result = result.substring(8);
			break;
		}
		return result;
	}

	/**
	 * Salva il valore completo di una colonna
	 * @param v full value (all infos)
	 * @param fieldNumber
	 */
	private void setCompleteVal(String v, int fieldNumber){
		// Valid field numbers run from 1 to MAX_FIELD_COUNT. A number above that is dropped
		// without any change to the row.
		if (fieldNumber > MAX_FIELD_COUNT)
			return;
		this.vVals.set((fieldNumber-1), v);
	}
	public String getCompleteVal(int fieldNumber){
		// A field number above MAX_FIELD_COUNT reads as an empty string rather than failing.
		if(fieldNumber > MAX_FIELD_COUNT )
			return "";
		// Field 0 is an alias for the key, which is returned without trimming.
		if (fieldNumber == 0)
			return getKey();
		String v =  this.vVals.get( (fieldNumber-1) );
		return StringUtils.trim( v );
	}

	/**
	 * Calcola se un campo contiene un link.
	 * 
	 * @param fieldNumber
	 * @return
	 */
	public boolean isHiperLink(int fieldNumber) {
		// True when the field starts with any of the eight recognised prefixes, in any letter
		// case.
		return getHiperLink(getCompleteVal(fieldNumber)) == HIPERLINK_TYPE_NONE ? false : true;
	}

	/**
	 * Calcola il link
	 * 
	 * @param val
	 * @return
	 */
	private int getHiperLink(String val) {
		String v = val != null ? val.trim().toLowerCase() : "";
		if (v.startsWith(HIPERLINK_NAME_NAVIGATE		+HIPERLINK_TYPE_SEPARATOR))	return HIPERLINK_TYPE_NAVIGATE;
		else if (v.startsWith(HIPERLINK_NAME_PHONE		+HIPERLINK_TYPE_SEPARATOR)) return HIPERLINK_TYPE_PHONE;
		else if (v.startsWith(HIPERLINK_NAME_MAPS		+HIPERLINK_TYPE_SEPARATOR))	return HIPERLINK_TYPE_MAPS;
		else if (v.startsWith(HIPERLINK_NAME_EMAIL		+HIPERLINK_TYPE_SEPARATOR))	return HIPERLINK_TYPE_EMAIL;
		else if (v.startsWith(HIPERLINK_NAME_WEB		+HIPERLINK_TYPE_SEPARATOR))	return HIPERLINK_TYPE_WEB;
		else if (v.startsWith(HIPERLINK_NAME_AMOUNT  	+HIPERLINK_TYPE_SEPARATOR)) return HIPERLINK_TYPE_AMOUNT;
		else if (v.startsWith(HIPERLINK_NAME_CALENDAR_EVENT+HIPERLINK_TYPE_SEPARATOR)) return HIPERLINK_TYPE_CALENDAR_EVENT;
		else if (v.startsWith(HIPERLINK_NAME_SECURE_FILE+HIPERLINK_TYPE_SEPARATOR)) return HIPERLINK_TYPE_SECURE_FILE;

		return HIPERLINK_TYPE_NONE;
	}

	/**
	 * Indica se il campo contiene in link specificato
	 * 
	 * @param fieldNumber
	 * @param hiperlinkType
	 * @return
	 */
	public boolean containsHiperlink (int fieldNumber, int hiperlinkType) {
		// Compares the detected type with the one requested, so passing HIPERLINK_TYPE_NONE
		// returns true for a field that holds no link.
		return getHiperLink(getCompleteVal(fieldNumber)) == hiperlinkType;
	}

	/**
	 * Restituisce il tipo di attachment in funzione del file indicato
	 * @param fieldNumber
	 * @return
	 */
	public int getWebHiperlinkAttachmentType(int fieldNumber) {
		return getWebHiperlinkAttachmentType(getCompleteVal(fieldNumber));
	}
	public int getWebHiperlinkAttachmentType(String val) {
		// The extension search ignores case: "REPORT.PDF" matches .pdf.
		val = val.toLowerCase();
		if (val.indexOf('[') >= 0) val = val.substring(0, val.indexOf('['));
		if (getHiperLink(val) == HIPERLINK_TYPE_WEB) {
			if (val.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_PDF) > 0) 									return WEB_HIPERLINK_ATTACHMENT_TYPE_PDF;
			else if (val.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_WORD) > 0 || val.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_WORD_2) > 0) 	return WEB_HIPERLINK_ATTACHMENT_TYPE_WORD;
			else if (val.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_EXCEL) > 0 || val.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_EXCEL_2) > 0)	return WEB_HIPERLINK_ATTACHMENT_TYPE_EXCEL;
			else if (val.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_PPT) > 0 || val.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_PPT_2) > 0 || val.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_PPT_3) > 0)	return WEB_HIPERLINK_ATTACHMENT_TYPE_PPT;
		}
		return WEB_HIPERLINK_NO_ATTACHMENT;
	}
	/**
	 * Restituisce il tipo di attachment in funzione del file indicato
	 * @param fieldNumber
	 * @return
	 */
	public int getSecureFileHiperlinkAttachmentType(int fieldNumber) {
		return getSecureFileHiperlinkAttachmentType(getCompleteVal(fieldNumber));
	}
	public int getSecureFileHiperlinkAttachmentType(String val) {
		val = val.toLowerCase();
		if (val.indexOf('[') >= 0) val = val.substring(0, val.indexOf('['));
		if (getHiperLink(val) == HIPERLINK_TYPE_SECURE_FILE) {
			if (val.indexOf(SECURE_FILE_HIPERLINK_ATTACHMENT_EXT_PDF) > 0) return SECURE_FILE_HIPERLINK_ATTACHMENT_TYPE_PDF;
			else if (val.indexOf(SECURE_FILE_HIPERLINK_ATTACHMENT_EXT_TXT) > 0) return SECURE_FILE_HIPERLINK_ATTACHMENT_TYPE_TXT;
			else if (val.indexOf(SECURE_FILE_HIPERLINK_ATTACHMENT_EXT_JPG) >0 || val.indexOf(SECURE_FILE_HIPERLINK_ATTACHMENT_EXT_JPG_2) >0 ) return SECURE_FILE_HIPERLINK_ATTACHMENT_TYPE_JPG;
		}
		return SECURE_FILE_HIPERLINK_NO_ATTACHMENT;
	}


	/************************************************************************************************
	 * 
	 * KEY AND TABNAME PART
	 * 
	 ************************************************************************************************/

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	/************************************************************************************************
	 * 
	 * SEGMENT PART
	 * 
	 ************************************************************************************************/

	public void setTabGenFirstSegment(TabGenSegment tgS) {
		tgS1 = tgS;
	}
	public TabGenSegment getTabGenFirstSegment() {
		return tgS1;
	}
	public boolean hasTabGenFirstSegment() {
		return tgS1 != null;
	}
	public void setTabGenSecondSegment(TabGenSegment tgS) {
		tgS2 = tgS;
	}
	public TabGenSegment getTabGenSecondSegment() {
		return tgS2;
	}
	public boolean hasTabGenSecondSegment() {
		return tgS2 != null;
	}
	public TabGenSegment getTabGenSegment(TabGenSegment.RecType segType) {
		TabGenSegment result = null;
		// A missing segment is skipped. It returns null when neither rectype
		// matches, with the comparison ignoring case.
		if (tgS1 != null && tgS1.getRectype().equalsIgnoreCase(TabGenSegment.getRecTypeString(segType))) {
			// When both segments carry the requested rectype, the first segment is returned.
			result = tgS1;
		} else if (tgS2 != null && tgS2.getRectype().equalsIgnoreCase(TabGenSegment.getRecTypeString(segType))) {
			result = tgS2;
		}
		return result;
	}

	/************************************************************************************************
	 * 
	 * SET AND GET TAB PART
	 * 
	 ************************************************************************************************/

	public String getVal01(){
		return getValView(1);
	}
	public String getCompleteVal01(){
		return getCompleteVal(1);
	}
	public void setVal01(String val){
		setCompleteVal(val,1);
	}

	public String getVal02(){
		return getValView(2);
	}
	public String getCompleteVal02(){
		return getCompleteVal(2);
	}
	public void setVal02(String val){
		setCompleteVal(val,2);
	}

	public String getVal03(){
		return getValView(3);
	}
	public String getCompleteVal03(){
		return getCompleteVal(3);
	}
	public void setVal03(String val){
		setCompleteVal(val,3);
	}

	public String getVal04(){
		return getValView(4);
	}
	public String getCompleteVal04(){
		return getCompleteVal(4);
	}
	public void setVal04(String val){
		setCompleteVal(val,4);
	}

	public String getVal05(){
		return getValView(5);
	}
	public String getCompleteVal05(){
		return getCompleteVal(5);
	}
	public void setVal05(String val){
		setCompleteVal(val,5);
	}

	public String getVal06(){
		return getValView(6);
	}
	public String getCompleteVal06(){
		return getCompleteVal(6);
	}
	public void setVal06(String val){
		setCompleteVal(val,6);
	}

	public String getVal07(){
		return getValView(7);
	}
	public String getCompleteVal07(){
		return getCompleteVal(7);
	}
	public void setVal07(String val){
		setCompleteVal(val,7);
	}

	public String getVal08(){
		return getValView(8);
	}
	public String getCompleteVal08(){
		return getCompleteVal(8);
	}
	public void setVal08(String val){
		setCompleteVal(val,8);
	}

	public String getVal09(){
		return getValView(9);
	}
	public String getCompleteVal09(){
		return getCompleteVal(9);
	}
	public void setVal09(String val){
		setCompleteVal(val,9);
	}

	public String getVal10(){
		return getValView(10);
	}
	public String getCompleteVal10(){
		return getCompleteVal(10);
	}
	public void setVal10(String val){
		setCompleteVal(val,10);
	}

	public String getVal11(){
		return getValView(11);
	}
	public String getCompleteVal11(){
		return getCompleteVal(11);
	}
	public void setVal11(String val){
		setCompleteVal(val,11);
	}

	public String getVal12(){
		return getValView(12);
	}
	public String getCompleteVal12(){
		return getCompleteVal(12);
	}
	public void setVal12(String val){
		setCompleteVal(val,12);
	}

	public String getVal13(){
		return getValView(13);
	}
	public String getCompleteVal13(){
		return getCompleteVal(13);
	}
	public void setVal13(String val){
		setCompleteVal(val,13);
	}

	public String getVal14(){
		return getValView(14);
	}
	public String getCompleteVal14(){
		return getCompleteVal(14);
	}
	public void setVal14(String val){
		setCompleteVal(val,14);
	}

	public String getVal15(){
		return getValView(15);
	}
	public String getCompleteVal15(){
		return getCompleteVal(15);
	}
	public void setVal15(String val){
		setCompleteVal(val,15);
	}

	public String getVal16(){
		return getValView(16);
	}
	public String getCompleteVal16(){
		return getCompleteVal(16);
	}
	public void setVal16(String val){
		setCompleteVal(val,16);
	}

	public String getVal17(){
		return getValView(17);
	}
	public String getCompleteVal17(){
		return getCompleteVal(17);
	}
	public void setVal17(String val){
		setCompleteVal(val,17);
	}

	public String getVal18(){
		return getValView(18);
	}
	public String getCompleteVal18(){
		return getCompleteVal(18);
	}
	public void setVal18(String val){
		setCompleteVal(val,18);
	}

	public String getVal19(){
		return getValView(19);
	}
	public String getCompleteVal19(){
		return getCompleteVal(19);
	}
	public void setVal19(String val){
		setCompleteVal(val,19);
	}

	public String getVal20(){
		return getValView(20);
	}
	public String getCompleteVal20(){
		return getCompleteVal(20);
	}
	public void setVal20(String val){
		setCompleteVal(val,20);
	}

	/**
	 * Same display view as getVal01 to getVal20, but takes the field number as a parameter; 0
	 * gives the key.
	 */
	public String getVal(int fieldNumber){
		return getValView(fieldNumber);
	}

	/************************************************************************************************
	 * 
	 * OTHER FUNCTIONS PART
	 * 
	 ************************************************************************************************/

	public TabGenAddress getAddress() {
		TabGenAddress result = null;
		// Scans the fields in order and stops at the first one that holds an address link. If none
		// does, the result is null.
		for (int i = 1; i <= TabGen.MAX_FIELD_COUNT; i++) {
			String v = getCompleteVal(i);
			if (v.contains(TabGen.HIPERLINK_NAME_NAVIGATE + TabGen.HIPERLINK_TYPE_SEPARATOR) || v.contains(TabGen.HIPERLINK_NAME_MAPS + TabGen.HIPERLINK_TYPE_SEPARATOR)) {
				result = getTgAddressFromValue(v);
				break;
			}
		}
		return result;
	}

	public TabGenAddress getTgAddressFromValue(String value) {

		// The prefix is removed here as well, because callers such as getAddress pass the full
		// field text while getValView passes text already cut.
		value = StringUtils.trim(value);
		if (value.startsWith("navigate://")) 	value = value.substring(11);
		else if (value.startsWith("maps://"))	value = value.substring(7);

		Gson gson = new Gson();
		TabGenAddress res = null;
		// Gson turns a JSON object into the address, coordinates and colour. A parse error is only
		// logged, and res stays null.
		try {
			res = gson.fromJson(value, TabGenAddress.class );
		}
		catch (Exception e) {
			Logger.d("TabGenAddress.getTgAddressFromValue invalid json: " + value);
		}

		if (res == null) { // not json: the value is the plain address
			// A fallback address holds the whole text, has coordinates 0 and 0 and an empty
			// colour, so its toString shows that text.
			res = new TabGenAddress(value, 0, 0, "");
		}

		return res;
	}

	public class TabGenAddress implements Serializable {

		private String address;
		private double latitude;
		private double longitude;
		private String pushpinColor;

		public TabGenAddress(String address, double latitude, double longitude, String pushpinColor) {
			this.address = address;
			this.latitude = latitude;
			this.longitude = longitude;
			this.pushpinColor = pushpinColor;
		}

		public String getAddress() 		{ return StringUtils.trim(address); }
		public double getLatitude() 	{ return latitude; }
		public double getLongitude() 	{ return longitude; }
		public String getPushpinColor() { return pushpinColor; } 

		@Override
		public String toString() {
			String result = "";
			// The address text takes priority; coordinates are shown only when the address is
			// empty. For example, an empty address with latitude 45.1 and longitude 9.2 gives
			// "[Lat. 45.1 Lng. 9.2]". If either coordinate is 0, the result is an empty string.
			if (!getAddress().isEmpty()) 						result += getAddress();
			else if (latitude != 0 && longitude != 0) result += "[Lat. " + latitude + " Lng. " + longitude + "]";
			return result; 
		}
	}

	public double getAmount() {
		for (int i=1;i<=MAX_FIELD_COUNT;i++){
			String valCompleto = getCompleteVal(i);
			if (valCompleto.indexOf("amount://")>=0){
				return NumberUtils.convertStringToDouble(getValView(i));
			}
		}
		// A row with no amount field reports 0.
		return 0;
	}
	
	public TabGenCalendarEvent getCalendarEvent(){
		for (int i=1;i<=MAX_FIELD_COUNT;i++){
			String valCompleto = getCompleteVal(i);
			if (valCompleto.indexOf(HIPERLINK_NAME_CALENDAR_EVENT + TabGen.HIPERLINK_TYPE_SEPARATOR)>=0){
				String valView = getValView(i);
				Gson gson = new Gson();
				TabGenCalendarEvent res = null;
				// valView is now a json object.
				res = gson.fromJson(valView, TabGenCalendarEvent.class );
			return res;	
			}
		}
		return null;
	}
	public class TabGenCalendarEvent implements Serializable {
		private String eventID;
		private String recKey;
		private String title;
		private String description;
		private String tabName;
		private String idi; // list of ids separated by '|'
		private int idri;
		private long startTime;
		private long endTime;
		private String color;
		private int selectable;
		private int deleted;
		
		private TabGenCalendarEvent(){}
		
		public String getEventID() 			{ return this.eventID; }
		public String getRecKey() 			{ return this.recKey; }
		public String getTitle(){return this.title;}
		public String getDescription(){return this.description;}
		public String getTabName(){return this.tabName;}
		public int getIdri(){return this.idri;}
		/**
		 * The idis can be more than one if idi is a list string.
		 */
		public ArrayList<Integer> getIdis () { 
			ArrayList<Integer> idis = new ArrayList<>();
			// Splits idi on '|' and converts each piece in order. For example, "3|7" gives [3, 7].
			StringTokenizerUtils stiIdis = new StringTokenizerUtils(idi, "|");
			while (stiIdis.hasMoreElements()) {
				idis.add(NumberUtils.convertStringToInteger(stiIdis.nextString()));	
			}
			return idis;
		}
		
		public long getStartTime(){return this.startTime;}
		public long getEndTime(){ return this.endTime;}
		public String getColor(){return this.color;}
		public int getSelectable(){return this.selectable;}
		public int getDeleted(){return this.deleted;}
	}

	@Override
	public String toString() {
		// Prints the raw stored fields rather than the display views, so link prefixes appear as
		// stored.
		return "TabGen [tabName=" + tabName + ", key=" + key + ", vVals="
				+ vVals + ", tgS1=" + tgS1 + "]";
	}

	public String toXML() {
		String xml = "";
		return xml;
	}

}
