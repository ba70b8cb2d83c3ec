/*
 * Holds one recorded action as plain strings: an action identifier, a millis value kept as text,
 * and ten positional values. Values can be set through either constructor, through the named
 * setters, or through setVal. setVal routes a 1-based position to the matching setter, so callers
 * can fill slots by index. Nothing is parsed or validated, and each field holds exactly what was
 * passed in.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Si occupa di registrare un'attività avvenuta in un contesto.
 *
 */
public class ActionLog extends JSONModel {

	/**
	 * Identifica l'attivita eseguita
	 */
    private String action;

    /**
     * Kept as a String with no numeric parsing or range check here, so any text, null included, is
     * stored unchanged.
     */
    private String millis;

    /**
     * Valori associati all'attività, in posizione da 01 a 10.
     */
    private String val01;
    private String val02;
    private String val03;
    private String val04;
    private String val05;
    private String val06;
    private String val07;
    private String val08;
    private String val09;
    private String val10;

    /**
     * Costruttore.
     */
    public ActionLog(String action, String millis, String val01,
			String val02, String val03, String val04, String val05,
			String val06, String val07, String val08, String val09, String val10) {
		// Stores each argument as given, so a null slot stays null and its getter returns null.
		// Use the two-argument constructor when all ten values should start empty.
		this.action = action;
		this.millis = millis;
		this.val01 = val01;
		this.val02 = val02;
		this.val03 = val03;
		this.val04 = val04;
		this.val05 = val05;
		this.val06 = val06;
		this.val07 = val07;
		this.val08 = val08;
		this.val09 = val09;
		this.val10 = val10;
	}

	public ActionLog(String action, String millis) {
		this.action = action;
		this.millis = millis;

		// The ten values start as empty strings rather than null, so every getter returns "" until
		// a setter or setVal fills that slot.
		this.val01 = "";
		this.val02 = "";
		this.val03 = "";
		this.val04 = "";
		this.val05 = "";
		this.val06 = "";
		this.val07 = "";
		this.val08 = "";
		this.val09 = "";
		this.val10 = "";
	}

	public String getAction() {
		return action;
	}

	public String getMillis() {
		return millis;
	}

	public String getVal01() {
        return val01;
    }

    public String getVal02() {
        return val02;
    }

    public String getVal03() {
        return val03;
    }

	public String getVal04() {
        return val04;
    }

    public String getVal05() {
        return val05;
    }

    public String getVal06() {
        return val06;
    }

    public String getVal07() {
        return val07;
    }

    public String getVal08() {
        return val08;
    }

    public String getVal09() {
        return val09;
    }

    public String getVal10() {
        return val10;
    }

    public void setAction(String action) {
		this.action = action;
	}

	public void setMillis(String millis) {
		this.millis = millis;
	}

    public void setVal01(String val) {
        this.val01 = val;
    }

    public void setVal02(String val) {
        this.val02 = val;
    }

    public void setVal03(String val) {
        this.val03 = val;
    }

	public void setVal04(String val) {
        this.val04 = val;
    }

    public void setVal05(String val) {
        this.val05 = val;
    }

    public void setVal06(String val) {
        this.val06 = val;
    }

    public void setVal07(String val) {
        this.val07 = val;
    }

    public void setVal08(String val) {
        this.val08 = val;
    }

    public void setVal09(String val) {
        this.val09 = val;
    }

    public void setVal10(String val) {
        this.val10 = val;
    }

    /**
     * Metodo di utilita permette di settare un valore da una posizione
     *
     * @param idx posizione (1-10); altre posizioni vengono ignorate
     * @param val
     */
    public void setVal(int idx, String val) {

        // Each case breaks right after its setter, so one call changes at most one slot. For
        // example, setVal(3, "x") runs setVal03, val03 becomes "x", and the other nine slots keep
        // their values.
        switch(idx) {
            case 1: setVal01(val); break;
            case 2: setVal02(val); break;
            case 3: setVal03(val); break;
            case 4: setVal04(val); break;
            case 5: setVal05(val); break;
            case 6: setVal06(val); break;
            case 7: setVal07(val); break;
            case 8: setVal08(val); break;
            case 9: setVal09(val); break;
            case 10: setVal10(val); break;
        }
    }
}
