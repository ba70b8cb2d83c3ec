/*
 * Holds extension data for a panel identified by idq and idd, as five generic text slots whose
 * meaning depends on type. With type TYPE_PANEL_HTML_CONTENT, the getPanel accessors expose data01
 * to data05 as body HTML, CSS, scripts, head content and document-ready code. With
 * TYPE_PANEL_HTML_LIBS, only getPanelJSLibs returns data01. Any accessor whose type does not match
 * returns an empty string.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

public class QuestionExt extends JSONModel {

	/**
	 * DATA01 contiene l'HTML di base
	 * DATA02 contiene gli stili
	 * DATA03 contiene i JavaScript
	 * DATA04 contiene roba da aggiungere nel <header>
	 * DATA05 contiene roba da aggiungere nel document ready
	 */
	public static final int TYPE_PANEL_HTML_CONTENT = 0;
	/**
	 * Under this type, data01 holds library content instead of panel HTML.
	 */
	public static final int TYPE_PANEL_HTML_LIBS = 1;

	private String data01;
	private String data02;
	private String data03;
	private String data04;
	private String data05;

	private int idd;
	private int idq;
	/**
	 * Selects which getPanel accessors return data. Any value other than 0 or 1 makes all of them
	 * return an empty string.
	 */
	private int type;


	public QuestionExt(String data01, String data02, String data03, String data04, String data05, int idd, int idq, int type){
		this.data01 = data01;
		this.data02 = data02;
		this.data03 = data03;
		this.data04 = data04;
		this.data05 = data05;
		this.idd = idd;
		this.idq = idq;
		this.type = type;
	}

	public String getData01() {
		return data01;
	}

	public String getData02() {
		return data02;
	}

	public String getData03() {
		return data03;
	}

	public String getData04() {
		return data04;
	}

	public String getData05() {
		return data05;
	}

	public int getIdd() {
		return idd;
	}

	public int getIdq() {
		return idq;
	}

	public int getType() {
		return type;
	}

	public void setData01(String data01) {
		this.data01 = data01;
	}

	public void setData02(String data02) {
		this.data02 = data02;
	}

	public void setData03(String data03) {
		this.data03 = data03;
	}

	public void setData04(String data04) {
		this.data04 = data04;
	}

	public void setData05(String data05) {
		this.data05 = data05;
	}

	public void setIdd(int idd) {
		this.idd = idd;
	}

	public void setIdq(int idq) {
		this.idq = idq;
	}

	public void setType(int type) {
		this.type = type;
	}



	// ===============================
	// Others
	// ===============================

	public String getPanelHtmlContent(){
		return (type == TYPE_PANEL_HTML_CONTENT)?getData01():"";
	}

	public String getPanelCSSContent(){
		return (type == TYPE_PANEL_HTML_CONTENT)?getData02():"";
	}

	public String getPanelScriptContent(){
		return (type == TYPE_PANEL_HTML_CONTENT)?getData03():"";
	}

	public String getPanelScriptDocumentReadyContent(){
		// data05 feeds the document-ready content and data04 the head content, so the accessor
		// order differs from the slot numbering.
		return (type == TYPE_PANEL_HTML_CONTENT)?getData05():"";
	}

	public String getPanelHtmlHeadContent(){
		return (type == TYPE_PANEL_HTML_CONTENT)?getData04():"";
	}

	public String getPanelJSLibs(){
		// data01 serves as panel HTML or libraries, depending on type.
		return (type == TYPE_PANEL_HTML_LIBS)?getData01():"";
	}
}
