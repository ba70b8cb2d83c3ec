/*
 * Holds an extra record attached to an answer: a key, ten text values, three integer identifiers
 * and a progressive number, all read and written through plain getters and setters. The single
 * constructor takes the strings first and the integers last, in the order idd, idgr, idq,
 * progressivo, which differs from both AnswerExt and Answer. Because the four integers share a
 * type, a misordered call compiles but stores identifiers in the wrong fields. AnswerExtraMedia
 * builds one of these with a fixed key and reads its slots by position.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Dati extra di una risposta: una chiave (keyval) e 10 valori testuali.
 */
public class AnswerExtra extends JSONModel {

    /**
     * Unlike in AnswerExt, keyval has a setter here, so the key can change after construction.
     */
    private String keyval;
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
    private int idd;
    private int idgr;
    private int idq;
    private int progressivo;

    /**
     * No value is defaulted. Every argument, null strings included, is stored as passed, so
     * callers wanting empty slots must pass "" themselves, as AnswerExtraMedia does for val03 to
     * val10.
     */
    public AnswerExtra(String keyval, String val01, String val02, String val03, String val04, String val05,
                       String val06, String val07, String val08, String val09, String val10, int idd, int idgr,
                       int idq, int progressivo) {

		this.keyval = keyval;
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
    	this.idd = idd;
    	this.idgr = idgr;
    	this.idq = idq;
        this.progressivo = progressivo;
	}

    public String getKeyval() {
        return keyval;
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

    public int getIdd() {
        return idd;
    }

    public int getIdgr() {
        return idgr;
    }

    public int getIdq() {
        return idq;
    }

    public int getProgressivo() {
        return progressivo;
    }

    public void setKeyval(String keyval) {
        this.keyval = keyval;
    }

    public void setVal01(String val01) {
        this.val01 = val01;
    }

    public void setVal02(String val02) {
        this.val02 = val02;
    }

    public void setVal03(String val03) {
        this.val03 = val03;
    }

    public void setVal04(String val04) {
        this.val04 = val04;
    }

    public void setVal05(String val05) {
        this.val05 = val05;
    }

    public void setVal06(String val06) {
        this.val06 = val06;
    }

    public void setVal07(String val07) {
        this.val07 = val07;
    }

    public void setVal08(String val08) {
        this.val08 = val08;
    }

    public void setVal09(String val09) {
        this.val09 = val09;
    }

    public void setVal10(String val10) {
        this.val10 = val10;
    }

    public void setIdd(int idd) {
        this.idd = idd;
    }

    public void setIdgr(int idgr) {
        this.idgr = idgr;
    }

    public void setIdq(int idq) {
        this.idq = idq;
    }

    public void setProgressivo(int progressivo) {
        this.progressivo = progressivo;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and integers are not, so a null value prints as
        // 'null' and an empty one as ''.
        return "AnswerExtra{" +
                "keyval='" + keyval + '\'' +
                ", val01='" + val01 + '\'' +
                ", val02='" + val02 + '\'' +
                ", val03='" + val03 + '\'' +
                ", val04='" + val04 + '\'' +
                ", val05='" + val05 + '\'' +
                ", val06='" + val06 + '\'' +
                ", val07='" + val07 + '\'' +
                ", val08='" + val08 + '\'' +
                ", val09='" + val09 + '\'' +
                ", val10='" + val10 + '\'' +
                ", idd=" + idd +
                ", idgr=" + idgr +
                ", idq=" + idq +
                ", progressivo=" + progressivo +
                '}';
    }
}
