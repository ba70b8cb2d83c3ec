/*
 * Presents a media attachment through named accessors while storing everything in a wrapped
 * AnswerExtra whose key is fixed to the constant below. Each getter and setter forwards to a
 * positional slot or identifier of that AnswerExtra, so the media view and the wrapped record
 * always hold the same data. getAnswerExtra hands out the wrapped object itself.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Media associato a una risposta, memorizzato come AnswerExtra con keyval
 * 'MDC_CLIENT_MEDIA'.<br>
 * val01 = percorso locale, val02 = dati aggiuntivi, val03 = nome file, val04 = note
 */
public class AnswerExtraMedia extends JSONModel {

    private static final String ANSWER_EXTRA_KEYVAL = "MDC_CLIENT_MEDIA";

    /** Riferimento a ANSWER_EXTRA **/
    private AnswerExtra mAnswerExtra = null;

    /**
     * Costruttore
     * @param path
     * @param additionalData
     */
    public AnswerExtraMedia(String path, String additionalData) {
        // Path goes to val01 and additionalData to val02. val03 to val10 start as "" and the four
        // integers as 0, so identifiers and the file name stay at those defaults until the setters
        // below are called.
        this.mAnswerExtra = new AnswerExtra(ANSWER_EXTRA_KEYVAL, path, additionalData, "", "", "", "", "", "", "", "", 0, 0, 0, 0);
    }

    public void setIdq(int idq) {
        this.mAnswerExtra.setIdq(idq);
    }

    public void setIdd(int idd) {
        this.mAnswerExtra.setIdd(idd);
    }

    public void setIdgr(int idgr) {
        this.mAnswerExtra.setIdgr(idgr);
    }

    public void setProgressivo(int progressivo) {
        this.mAnswerExtra.setProgressivo(progressivo);
    }

    public int getIdq() { return mAnswerExtra.getIdq(); }

    public int getIdd() {
        return mAnswerExtra.getIdd();
    }

    public int getIdgr() {
        return mAnswerExtra.getIdgr();
    }

    public int getProgressivo() {
        return mAnswerExtra.getProgressivo();
    }

    public String getLocalPath() {
        return mAnswerExtra.getVal01();
    }

    public String getFileName() {
        return mAnswerExtra.getVal03();
    }

    public void setLocalPath(String localPath) {
        this.mAnswerExtra.setVal01(localPath);
    }

    public String getAdditionalData() {
        return this.mAnswerExtra.getVal02();
    }

    public void setAdditionalData(String additionalData) {
        this.mAnswerExtra.setVal02(additionalData);
    }

    public void setFileName(String filename) { this.mAnswerExtra.setVal03(filename); }

    public void setNotes(String notes) {
        this.mAnswerExtra.setVal04(notes);
    }

    /**
     * Returns the same instance held internally. Changes made through it are visible through this
     * wrapper, and changes made through this wrapper are visible in it.
     */
    public AnswerExtra getAnswerExtra() {
        return this.mAnswerExtra;
    }

    @Override
    public String toString() {
        return "AnswerExtraMedia{" +
                "mAnswerExtra=" + mAnswerExtra +
                '}';
    }
}
