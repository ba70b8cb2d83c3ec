/*
 * Holds one action with ids idq, idd and ida, an action code in action, and behaviour tuned by
 * generic custom columns. isSkipValidation reads custom1 or custom2 depending on the action code.
 * isSkipExitScript looks for a |SKE| flag in custom3, getType maps custom4 to an ActionType, and
 * getActionButtonSpecs hands custom5 to ActionButtonSpecs. getIddOfGoto reuses custom1 as the
 * GOTO_Q target.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.model.specs.ActionButtonSpecs;

public class QuestionAction extends JSONModel {

	private static final long serialVersionUID = -6836803504819644962L;

	/**
	 * Delimiter around flags inside custom3; isSkipExitScript needs it on both sides of a token.
	 */
	private static final String FIELD_VALUES_SEPARATOR = "|";
	/**
	 * Values of custom4 that getType compares, ignoring case.
	 */
	private static final String ACTION_TYPE_BUTTON     = "BUTTON";	
	private static final String ACTION_TYPE_HEADER_MENU = "HEADER_MENU";	
	
	/**
	 * Action codes that isSkipValidation compares against action, ignoring case.
	 */
	public static final String ACTION_GOTO_Q = "GOTO_Q";
	public static final String ACTION_SAVE_AND_REOPEN_COLLECTION = "SAVE";
	public static final String ACTION_SAVE_AND_CLOSE_COLLECTION = "SAVE_AND_CLOSE";
	public static final String ACTION_SCRIPT = "SCRIPT";

	private String action;
	private String actionp1;
	private String actionp2;
	private String custom1;
	private String custom10;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	private String custom6;
	private String custom7;
	private String custom8;
	private String custom9;
	private String descrizione;
	private String img;
	private int ida;
	private int idd;
	private int idq;

	/**
	 * Parameters follow the field order, with custom10 right after custom1. Since all are Strings,
	 * passing them in numeric order compiles but fills the wrong slots.
	 */
	public QuestionAction(String action, String actionp1, String actionp2, String custom1, String custom10, String custom2, String custom3, String custom4, String custom5, String custom6, String custom7, String custom8, String custom9, String descrizione, String img, int ida, int idd, int idq){
		this.action = action;
		this.actionp1 = actionp1;
		this.actionp2 = actionp2;
		this.custom1 = custom1;
		this.custom10 = custom10;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.custom6 = custom6;
		this.custom7 = custom7;
		this.custom8 = custom8;
		this.custom9 = custom9;
		this.descrizione = descrizione;
		this.img = img;
		this.ida = ida;
		this.idd = idd;
		this.idq = idq;
	}


	public String getAction() {
		return action;
	}
	public String getActionp1() {
		return actionp1;
	}
	public String getActionp2() {
		return actionp2;
	}
	public String getCustom1() {
		return custom1;
	}
	public String getCustom10() {
		return custom10;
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
	public String getCustom6() {
		return custom6;
	}
	public String getCustom7() {
		return custom7;
	}
	public String getCustom8() {
		return custom8;
	}
	public String getCustom9() {
		return custom9;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public String getImg() {
		return img;
	}
	public int getIda() {
		return ida;
	}
	public int getIdd() {
		return idd;
	}
	public int getIdq() {
		return idq;
	}
	
	/**
	 * La validazione viene skippata se SCRIPT / SAVE / SAVE_AND_CLOSE con CUSTOM1 > 0
	 *    oppure se e GOTO_Q con CUSTOM2 > 0
	 */
	public boolean isSkipValidation(){
		// getAction() must be non-null. Because comparisons ignore case, "save" also matches SAVE.
		boolean skipValidation = false;

		// Skip validation by Action value
		if (getAction().equalsIgnoreCase(ACTION_SCRIPT) || getAction().equalsIgnoreCase(ACTION_SAVE_AND_CLOSE_COLLECTION) || getAction().equalsIgnoreCase(ACTION_SAVE_AND_REOPEN_COLLECTION)){
			skipValidation = (NumberUtils.convertStringToInteger(getCustom1()) > 0); 
		}else if (getAction().equalsIgnoreCase(ACTION_GOTO_Q)){
			skipValidation = (NumberUtils.convertStringToInteger(getCustom2()) > 0);
		}

		return skipValidation;
	}


	/**
	 * L'azione di chiusura della questionario viene skippata
	*/
	public boolean isSkipExitScript(){
		boolean skipExitScript = false;

		// Only a delimited token matches: "|SKE|" or "|A|SKE|B|" gives true, while "SKE" or "|SKE"
		// gives false. A null custom3 throws NullPointerException.
		skipExitScript = (getCustom3().indexOf(FIELD_VALUES_SEPARATOR + "SKE" + FIELD_VALUES_SEPARATOR) >= 0);

		return skipExitScript;
	}


	/**
	 * Restiusce il valore di CUSTOM1 (ossia l'IDD) a cui andare nella action GOTO_Q
	 * @return int
	 */
	public int getIddOfGoto(){
		int iddOfGoto = 0;

		// For save and script actions, isSkipValidation also reads custom1, as the skip flag. For
		// GOTO_Q, custom1 carries the target idd and the skip flag moves to custom2.
		iddOfGoto = NumberUtils.convertStringToInteger(getCustom1());

		return iddOfGoto;
	}

	/**
	 * Restituisce il tipo dell'azione: BUTTON | HEADER_MENU | ACTION
	 */
	public ActionType getType(){

		// Any custom4 other than BUTTON or HEADER_MENU, including an empty one, falls back to
		// ACTION. A null custom4 throws NullPointerException.
		ActionType actionType = ActionType.ACTION;

		if (getCustom4().equalsIgnoreCase(ACTION_TYPE_BUTTON)){
			actionType = ActionType.BUTTON;
		}else if (getCustom4().equalsIgnoreCase(ACTION_TYPE_HEADER_MENU)){
			actionType = ActionType.HEADER_MENU;
		}

		return actionType;
	}

	public ActionButtonSpecs getActionButtonSpecs(){
		// Interpreting custom5 is left entirely to ActionButtonSpecs.
		return ActionButtonSpecs.getActionButtonSpecs(getCustom5());
	}

	public void setAction(String action) {
		this.action = action;
	}
	public void setActionp1(String actionp1) {
		this.actionp1 = actionp1;
	}
	public void setActionp2(String actionp2) {
		this.actionp2 = actionp2;
	}
	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}
	public void setCustom10(String custom10) {
		this.custom10 = custom10;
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
	public void setCustom6(String custom6) {
		this.custom6 = custom6;
	}
	public void setCustom7(String custom7) {
		this.custom7 = custom7;
	}
	public void setCustom8(String custom8) {
		this.custom8 = custom8;
	}
	public void setCustom9(String custom9) {
		this.custom9 = custom9;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setIda(int ida) {
		this.ida = ida;
	}
	public void setIdd(int idd) {
		this.idd = idd;
	}
	public void setIdq(int idq) {
		this.idq = idq;
	}

	@Override
	public String toString() {
		// Returns an empty string whatever the field values.
		return "";
	}



	/**
	 * Tipo di Azione
	 * 
	 *  - Action
	 *  - Button
	 *  - Header menu
	 */
	public enum ActionType {
		/**
		 * Result of getType; ACTION is the fallback for unrecognised custom4 values.
		 */
		ACTION, BUTTON, HEADER_MENU
	}
}
