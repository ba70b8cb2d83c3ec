/*
 * Holds one question definition from a questionnaire, with its ids, order, type code (tipo) and
 * several free-form spec strings, and answers many configuration queries by parsing those strings.
 * Answer data is never kept in fields here: every answer, extra-value, summary-row and extra-info
 * accessor builds a fresh QuestionPersitence over this instance and delegates to it. Most query
 * methods first narrow by tipo or by the macro group from getMacroTipo, then look in condizione
 * for pipe-delimited tokens, either flags such as |RO| via contains or |CODE:value| entries cut
 * out with indexOf and substring. Values that are JSON are decoded with Gson into spec objects,
 * and parse failures fall back to defaults or null. Questions sort by qorder through compareTo.
 */
package com.belsaro.mdc.android.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.persistence.QuestionPersitence;
import com.belsaro.mdc.android.model.specs.QActionButton;
import com.belsaro.mdc.android.model.specs.QImageHeader;
import com.belsaro.mdc.android.model.specs.QLookupListButton;
import com.belsaro.mdc.android.model.specs.QLookupListThumbnail;
import com.belsaro.mdc.android.model.specs.QNextSaveButton;
import com.belsaro.mdc.android.model.specs.QUiTheme;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Because Comparable is implemented raw, compareTo receives Object and casts. The TIPO_ and
 * MACRO_TIPO_ constants used unqualified throughout are reached through the implemented or
 * inherited types.
 */
public class Question extends JSONModel implements QuestionType, Comparable {

    private static final long serialVersionUID = -3854162573747185379L;

    /**
     * Single pipe that delimits fields inside spec strings and wraps every flag token, and also
     * brackets the key built by getKey.
     */
    public static final String FIELD_VALUES_SEPARATOR = "|";

    /**
     * Double pipe that separates the reference groups in condizionep1, read by
     * getReferenceLookupQuestionId and getReferenceLookupTabgenValRef.
     */
    public static final String MULTI_VALUES_SEPARATOR = "||";

    /**
     * Colon used between a code and its value in the |CODE:value| entries of condizione, although
     * the parsing methods below write the full search strings literally.
     */
    public static final String FIELD_VALUES_SEPARATOR_SPECS = ":";

    /**
     * Not assigned by either argument constructor; it only changes through setIdgr, so it stays 0
     * unless a caller sets it.
     */
    private int idgr = 0;
    private String azione = "";
    private String azioneelse = "";
    private String azioneelsep1 = "";
    private String azioneelsep2 = "";
    private String azionep1 = "";
    private String azionep2 = "";
    /**
     * The main spec string. A flag counts only with a pipe on each side, so a flag at the very
     * start or end needs its own leading or trailing pipe, and |CF| does not match inside |CFL|.
     */
    private String condizione = "";
    private String condizionep1 = "";
    private String condizionep2 = "";
    private String condizioneval = "";
    /**
     * Set from the same constructor argument as desc but never changed by setDesc, so it keeps the
     * first text after desc is rewritten.
     */
    private String originalDesc = "";
    private String desc = "";
    private String valdef = "";
    private String custom1 = "";
    private String custom2 = "";
    private String custom3 = "";
    private String custom4 = "";
    private String custom5 = "";

    private int idd = 0;
    private int idq = 0;
    private int idri = 0;
    private int qorder = 0;
    private int required = 0;
    private int tipo = 0;

    /**
     * Null until setAvailaAnswerItems is called, and getAvailableAnswerItems returns whatever
     * reference was stored, including null.
     */
    private ArrayList<AnswerItem> listOfAnswerItems = null;
    private ArrayList<TabGenAcq> listOfTabGenAcq = null;
    /**
     * Non-blank content is what isForcedReferenceValue reports as present; blank text counts as
     * absent after trimming.
     */
    private String mForcedReferenceValue = "";
    /**
     * Starts as null rather than empty, and clearAnswerValue sets it back to null.
     */
    private String mLastReferenceValueUsed = null;
    /**
     * When non-empty it overrides the |PDF:name| value in getSummaryPDF; setSummaryPDF stores it
     * trimmed.
     */
    private String mForcedSummaryPdfFileName = "";
    /**
     * Returned trimmed by getTitle, so leading or trailing spaces set here are never seen by
     * callers.
     */
    private String mTitle = "";

    public Question() {
        super();
    }

    /**
     * Parameter order differs from field order, so callers must match positions carefully; desc is
     * stored both as desc and as originalDesc, and idgr is left at 0.
     */
    public Question(int idq, int idd, String desc, int tipo, int idri, int qorder, String valdef, int required, String condizioneval, String condizione,
                    String condizionep1, String condizionep2, String azione, String azioneelse, String azionep1, String azionep2, String azioneelsep1, String azioneelsep2, String custom1, String custom2, String custom3, String custom4, String custom5){

        this.azione = azione;
        this.azioneelse = azioneelse;
        this.azioneelsep1 = azioneelsep1;
        this.azioneelsep2 = azioneelsep2;
        this.azionep1 = azionep1;
        this.azionep2 = azionep2;
        this.condizione = condizione;
        this.condizionep1 = condizionep1;
        this.condizionep2 = condizionep2;
        this.condizioneval = condizioneval;
        this.originalDesc = desc;
        this.desc = desc;
        this.valdef = valdef;
        this.custom1 = custom1;
        this.custom2 = custom2;
        this.custom3 = custom3;
        this.custom4 = custom4;
        this.custom5 = custom5;

        this.idd = idd;
        this.idq = idq;
        this.idri = idri;
        this.qorder = qorder;
        this.required = required;
        this.tipo = tipo;
    }

    /**
     * Only the description is set; every id and tipo stays 0 and every spec string stays empty, so
     * the spec-parsing methods find no tokens.
     */
    public Question(String question_desc) {
        super();

        this.originalDesc = question_desc;
        this.desc = question_desc;
    }

    /**
     * Wraps the two ids in pipes so the key cannot match a longer id by prefix; for idq 12 and idd
     * 3 the key is |12-3|.
     */
    public String getKey(){
        return FIELD_VALUES_SEPARATOR + idq + "-" + idd + FIELD_VALUES_SEPARATOR;
    }

    public String getOriginalDesc() {
        return this.originalDesc;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getValdef() {
        return this.valdef;
    }

    public int getIdgr() {
        return idgr;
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

    public int getQorder() {
        return qorder;
    }

    public int getRequired() {
        return required;
    }

    public int getTipo() {
        return tipo;
    }

    /**
     * A new QuestionPersitence is built on each call, so two calls do not share a cached answer;
     * callers that read, change and write must call setAnswer to keep the change.
     */
    public Answer getAnswer(){
        return new QuestionPersitence(this).getAnswer();
    }

    public ArrayList<AnswerExt> getListOfAnswersExt() {
        return new QuestionPersitence(this).getListOfAnswersExt();
    }

    public ArrayList<AnswerExtra> getListOfExtraValueAnswersExtra() {
        return new QuestionPersitence(this).getListOfExtraValueAnswersExtra();
    }

    public ArrayList<AnswerExtraMedia> getListOfExtraValueAnswersExtraMedia() {
        return new QuestionPersitence(this).getListOfExtraValueAnswersExtraMedia();
    }

    public ArrayList<TabGenAcq> getAvailableTabGenAcq(){
        return listOfTabGenAcq;
    }

    public String getAzione() {
        return azione;
    }

    public String getAzioneelse() {
        return azioneelse;
    }

    public String getAzioneelsep1() {
        return azioneelsep1;
    }

    public String getAzioneelsep2() {
        return azioneelsep2;
    }

    public String getAzionep1() {
        return azionep1;
    }

    public String getAzionep2() {
        return azionep2;
    }

    public String getCondizione() {
        return condizione;
    }

    public String getCondizionep1() {
        return condizionep1;
    }

    public String getCondizionep2() {
        return condizionep2;
    }

    public String getCondizioneval() {
        return condizioneval;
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

    public String getForcedReferenceValue(){
        return mForcedReferenceValue;
    }

    /**
     * Trims on every read, so setTitle may store untrimmed text without affecting callers.
     */
    public String getTitle() {
        return StringUtils.trim(mTitle);
    }

    /**
     * Trims before measuring, so a value made only of spaces reports false even though
     * getForcedReferenceValue still returns the spaces.
     */
    public boolean isForcedReferenceValue(){
        boolean isPresent = StringUtils.trim(mForcedReferenceValue).length() > 0;
        return isPresent;
    }

    public String getLastRefereceValueUsed() {
        return mLastReferenceValueUsed;
    }

    public boolean isLastRefereceValueUsed() {
        boolean isPresent = StringUtils.trim(mLastReferenceValueUsed).length() > 0;
        return isPresent;
    }

    public ArrayList<AppDataCollectionSummary.SummaryRow> getSummaryRow() {
        return new QuestionPersitence(this).getSummaryRow();
    }

    public HashMap<String, String> getExtraInfo(){
        return new QuestionPersitence(this).getExtraInfo();
    }

    /**
     * Changes only the displayed text; originalDesc keeps the constructor value.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setValdef(String valdef) {
        this.valdef = valdef;
    }

    public void setIdgr(int idgr) {
        this.idgr = idgr;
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

    public void setQorder(int qorder) {
        this.qorder = qorder;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    /**
     * Stores the given list itself, so later changes a caller makes to that list show through
     * getAvailableAnswerItems.
     */
    public void setAvailaAnswerItems(ArrayList<AnswerItem> listOfExtra) {
        this.listOfAnswerItems = listOfExtra;
    }

    public ArrayList<AnswerItem> getAvailableAnswerItems() {
        return this.listOfAnswerItems;
    }

    /**
     * Writes go through a fresh QuestionPersitence, matching the read path of getAnswer.
     */
    public void setAnswer(Answer answer){
        new QuestionPersitence(this).setAnswer(answer);
    }

    public void setListOfAnswersExt(ArrayList<AnswerExt> listOfAnswersExt){
        new QuestionPersitence(this).setListOfAnswersExt(listOfAnswersExt);
    }

    public void clearAnswersExt() {
        new QuestionPersitence(this).clearAnswersExt();
    }

    public void setListOfExtraValueAnswersExtra(ArrayList<AnswerExtra> listOfExtraValueAnswersExtra) {
        new QuestionPersitence(this).setListOfExtraValueAnswersExtra(listOfExtraValueAnswersExtra);
    }

    public void clearListOfExtraValueAnswersExtra() {
        new QuestionPersitence(this).clearListOfExtraValueAnswersExtra();
    }

    public void setListOfExtraValueAnswersExtraMedia(ArrayList<AnswerExtraMedia> listOfExtraValueAnswersExtraMedia) {
        new QuestionPersitence(this).setListOfExtraValueAnswersExtraMedia(listOfExtraValueAnswersExtraMedia);
    }

    public void clearListOfExtraValueAnswersExtraMedia() {
        new QuestionPersitence(this).clearListOfExtraValueAnswersExtraMedia();
    }

    public void setAvailableTabGenAcq(ArrayList<TabGenAcq> listOfExtra) {
        this.listOfTabGenAcq = listOfExtra;
    }

    public void setAzione(String azione) {
        this.azione = azione;
    }

    public void setAzioneelse(String azioneelse) {
        this.azioneelse = azioneelse;
    }

    public void setAzioneelsep1(String azioneelsep1) {
        this.azioneelsep1 = azioneelsep1;
    }

    public void setAzioneelsep2(String azioneelsep2) {
        this.azioneelsep2 = azioneelsep2;
    }

    public void setAzionep1(String azionep1) {
        this.azionep1 = azionep1;
    }

    public void setAzionep2(String azionep2) {
        this.azionep2 = azionep2;
    }

    public void setCondizione(String condizione) {
        this.condizione = condizione;
    }

    public void setCondizionep1(String condizionep1) {
        this.condizionep1 = condizionep1;
    }

    public void setCondizionep2(String condizionep2) {
        this.condizionep2 = condizionep2;
    }

    public void setCondizioneval(String condizioneval) {
        this.condizioneval = condizioneval;
    }

    public void setForcedReferenceValue(String forcedReferenceValue) {
        this.mForcedReferenceValue = forcedReferenceValue;
    }

    public void setTitle(String forcedTitle) {
        this.mTitle = forcedTitle;
    }

    public void setLastRefereceValueUsed(String referenceValue) {
        mLastReferenceValueUsed = referenceValue;
    }

    public void setSummaryRow(ArrayList<AppDataCollectionSummary.SummaryRow> summaryRow) {
        new QuestionPersitence(this).setSummaryRow(summaryRow);
    }

    public void clearSummaryRow() {
        new QuestionPersitence(this).clearSummaryRow();
    }

    /**
     * Read-modify-write: the whole map is fetched, one key is added or replaced, and the map is
     * written back, since changing the returned map alone would not pass through setExtraInfo.
     */
    public void addExtraInfo(String key, String value){
        QuestionPersitence questionPesistence = new QuestionPersitence(this);
        HashMap<String, String> extraInfo = questionPesistence.getExtraInfo();
        extraInfo.put(key, value);
        questionPesistence.setExtraInfo(extraInfo);
    }

    /**
     * Same read-modify-write as addExtraInfo; removing an absent key leaves the map unchanged, but
     * it is still written back.
     */
    public void removeExtraInfo(String key){
        QuestionPersitence questionPesistence = new QuestionPersitence(this);
        HashMap<String, String> extraInfo = questionPesistence.getExtraInfo();
        extraInfo.remove(key);
        questionPesistence.setExtraInfo(extraInfo);
    }

    public void clearExtraInfo(){
        new QuestionPersitence(this).clearExtraInfo();
    }

    /**
     * Resets the question for re-entry. resultData is passed into the replacement Answer, and
     * clearExtraValues decides whether the extra-value and extra-media lists are also emptied.
     */
    public void clearAnswerValue(int resultData, boolean clearExtraValues){

        // Azzero il last preso value
        setLastRefereceValueUsed(null);

        // Azzero la risposta della domanda
        if (getAnswer() != null){
            // An answer is replaced only when one already exists, so a question never answered
            // gets no new blank Answer record.
            setAnswer(new Answer(this.idq, resultData, this.idd , "", ""));
        }

        // Azzero eventuali extra info ed extra value della risposta
        clearExtraInfo();
        // Extended answers and summary rows are always cleared, whatever the flag, because they
        // derive from the value being reset.
        clearAnswersExt();
        clearSummaryRow();

        // With false, extra values and media attached earlier survive the reset.
        if (clearExtraValues){
            clearListOfExtraValueAnswersExtra();
            clearListOfExtraValueAnswersExtraMedia();
        }
    }

    /**
     * Only the six lookup macro types hold a table name; any other type returns an empty string.
     */
    public String getLookupTableName() {

        String tableName = "";

        if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_HTML || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA){
            // The table is the first pipe-separated field of condizionep1; for a value starting
            // TABLEA|5 the result is TABLEA.
            StringTokenizerUtils tokens = new StringTokenizerUtils(getCondizionep1(), Question.FIELD_VALUES_SEPARATOR);
            if (tokens.size() >= 1){
                tableName = tokens.getString(1);
            }
        }

        return tableName;
    }

    /**
     * Same parsing as getLookupTableName but reads condizionep2, so the alternative table comes
     * from the second parameter string.
     */
    public String getLookupAlternativeTableName() {

        String tableName = "";

        if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_HTML || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA){
            StringTokenizerUtils tokens = new StringTokenizerUtils(getCondizionep2(), Question.FIELD_VALUES_SEPARATOR);
            if (tokens.size() >= 1){
                tableName = tokens.getString(1);
            }
        }

        return tableName;
    }

    /**
     * Unlike getLookupTableName, the HTML lookup macro type is not accepted here, so it always
     * gets null.
     */
    public QLookupListThumbnail getLookupUseDefaultListThumbnail(){
        if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA){
            String searchFor = "|LDT:";
            // Adding the code length to indexOf skips past the code; when |LDT: is absent indexOf
            // gives -1, so indexFrom becomes 4 and the check below rejects it.
            int indexFrom = condizione.indexOf(searchFor)+5;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 5){
                // The value must be closed by a pipe, because indexTo is the next pipe after the
                // value and substring is not inside the try.
                String jsonString = condizione.substring(indexFrom, indexTo);
                try {
                    Gson gson = new Gson();
                    // JSON that Gson cannot parse is swallowed and the method falls through to
                    // null.
                    return gson.fromJson(jsonString, QLookupListThumbnail.class);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * The |LDBT: value is either a JSON array of buttons or a bare positive number naming one
     * preset button; anything else yields null.
     */
    public QLookupListButton[] getLookupListButtons(){
        if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA){
            String searchFor = "|LDBT:";
            int indexFrom = condizione.indexOf(searchFor)+6;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 6){
                String jsonString = condizione.substring(indexFrom, indexTo);
                QLookupListButton[] listOfButton = null;
                try {
                    Gson gson = new Gson();
                    // A Gson exception leaves listOfButton null, which sends control into the
                    // numeric fallback below.
                    listOfButton = gson.fromJson(jsonString, QLookupListButton[].class);
                } catch (Exception e) {
                }

                // Se non e' un JSON, la specifica e' un codice numerico del pulsante
                if (listOfButton == null){
                    // Text that is not a number becomes 0 and so produces no button; for example
                    // |LDBT:3| yields one button with spec code 3.
                    int specCode = NumberUtils.convertStringToInteger(jsonString,0);
                    if (specCode > 0){
                        // Positive codes outside 1 to 9 keep this default icon rather than being
                        // rejected.
                        String iconCode = "\ue946";
                        switch (specCode){
                            case 1: iconCode = "\ue105";
                                break;
                            case 2: iconCode = "\ue122";
                                break;
                            case 3: iconCode = "\ue108";
                                break;
                            case 4: iconCode = "\ue149";
                                break;
                            case 5: iconCode = "\ue722";
                                break;
                            case 6: iconCode = "\ue1a3";
                                break;
                            case 7: iconCode = "\ue107";
                                break;
                            case 8: iconCode = "\ue10c";
                                break;
                            case 9: iconCode = "\ue0e3";
                                break;
                        }
                        // The fallback always builds exactly one button, carrying both the chosen
                        // icon and the original code.
                        listOfButton = new QLookupListButton[1];
                        listOfButton[0] = new QLookupListButton(iconCode, specCode);
                    }
                }
                // May still be null here when the value was neither valid JSON nor a positive
                // number.
                return listOfButton;
            }
        }
        return null;
    }

    /**
     * Only the first reference id decides: [5, 7] gives true, [-1] gives false, and an empty list
     * from a non-lookup type gives false.
     */
    public boolean isReferenced() {
        boolean isReferenced = false;
        ArrayList<Integer> reference = getReferenceLookupQuestionId();
        if (reference.size() > 0){
            Integer refId = reference.get(0);
            if (refId >= 0){
                isReferenced = true;
            }
        }

        return isReferenced;
    }

    /**
     * Splits condizionep1 into groups and returns one id per group. A group whose id is missing or
     * not a number contributes -1, so positions stay aligned with getReferenceLookupTabgenValRef.
     */
    public ArrayList<Integer> getReferenceLookupQuestionId(){
        ArrayList<Integer> refereced = new ArrayList<>();

        if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_HTML || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA){
            String condizioneP1 = getCondizionep1();
            StringTokenizerUtils stringTokenizerUtils = new StringTokenizerUtils(condizioneP1, MULTI_VALUES_SEPARATOR);
            int i = 0;
            while (stringTokenizerUtils.hasMoreElements()){
                String currToken = stringTokenizerUtils.nextString();
                StringTokenizerUtils currStringTokenizerUtils = new StringTokenizerUtils(currToken, FIELD_VALUES_SEPARATOR);
                int id = -1;
                // The first group starts with the table name, so its id is the second field; later
                // groups have no table and carry the id first.
                if (i == 0){
                    if (currStringTokenizerUtils.size() >= 2) {
                        id = NumberUtils.convertStringToInteger(currStringTokenizerUtils.getString(2), -1);
                    }
                } else {
                    if (currStringTokenizerUtils.size() >= 1){
                        id = NumberUtils.convertStringToInteger(currStringTokenizerUtils.getString(1), -1);
                    }
                }
                // Added even when -1, so the list always has one entry per group.
                refereced.add(id);
                i++;
            }

        }

        return refereced;
    }

    /**
     * Parallel to getReferenceLookupQuestionId: the value comes one field after the id, third in
     * the first group and second in later groups, and a missing field gives an empty string.
     */
    public ArrayList<String> getReferenceLookupTabgenValRef() {
        ArrayList<String> reference = new ArrayList<>();

        if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_HTML || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA){
            String condizioneP1 = getCondizionep1();
            StringTokenizerUtils stringTokenizerUtils = new StringTokenizerUtils(condizioneP1, MULTI_VALUES_SEPARATOR);
            int i = 0;
            while (stringTokenizerUtils.hasMoreElements()){
                String currToken = stringTokenizerUtils.nextString();
                StringTokenizerUtils currStringTokenizerUtils = new StringTokenizerUtils(currToken, FIELD_VALUES_SEPARATOR);
                String tgv = "";
                if (i == 0){
                    if (currStringTokenizerUtils.size() >= 3) {
                        tgv = currStringTokenizerUtils.getString(3);
                    }
                } else {
                    if (currStringTokenizerUtils.size() >= 2){
                        tgv = currStringTokenizerUtils.getString(2);
                    }
                }
                reference.add(tgv);
                i++;
            }

        }

        return reference;
    }

    /**
     * Each barcode flag below applies only to text, integer and memo questions and the two
     * search-lookup macro types; any other type returns false even when the flag is present.
     */
    public boolean isCameraBarcodeAcquireMandatory(){
        return  ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_MEMO || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|BC|"));
    }

    public boolean isCameraBarcodeAcquireOptional(){
        return  ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_MEMO || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|BO|"));
    }

    public boolean isKdcBarcodeAcquireMandatory(){
        return  ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_MEMO || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|KC|"));
    }

    public boolean isKdcBarcodeAcquireOptional(){
        return  ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_MEMO || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|KO|"));
    }

    public boolean useCameraIfKdcIsNotAvailable(){
        return  ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_MEMO || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|KUC|"));
    }

    public boolean isCameraBarcodeUseFrontCamera(){
        return  ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_MEMO || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|CF|"));
    }

    public boolean isIntegratedBarcodeAcquireMandatory(){
        return  ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_MEMO || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|BSC|"));
    }

    public boolean isCameraBarcodeForceLandscape(){
        return  ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_MEMO || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|CFL|"));
    }

    public boolean isCameraBarcodeForcePortrait(){
        return  ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_MEMO || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|CFP|"));
    }

    /**
     * Bulk-mode flags are narrower than the camera flags: lookup types are excluded, so only text,
     * integer and memo questions can use them.
     */
    public boolean isBarcodeBulkMode(){
        return  ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_MEMO) && condizione.contains("|BB|"));
    }

    public boolean isBarcodeBulkModeAcceptDuplicateCode(){
        return  ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_MEMO) && condizione.contains("|BD|"));
    }

    /**
     * Also accepts photo and signature types, which the barcode flags do not.
     */
    public boolean isAcquireAutostart(){
        return  ( (getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_MEMO || getTipo() == TIPO_RISPOSTA_INTERA || getTipo() == TIPO_RISPOSTA_FOTO || getTipo() == TIPO_RISPOSTA_SIGN || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|CA|"));
    }

    /**
     * NFC flags apply only to text and integer types.
     */
    public boolean isNfcAcquireObligatory(){
        return  ( (getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA) && condizione.contains("|NF|"));
    }

    public boolean isNfcAcquireOptional(){
        return  ( (getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA) && condizione.contains("|NO|"));
    }

    /**
     * Accepts the bare flag |MF| and the form with a value |MF:..., so both enable the address
     * acquisition.
     */
    public boolean isMapsAddressAcquireObligatory(){
        return (getTipo() == TIPO_RISPOSTA_TESTO) && (condizione.contains("|MF|") || condizione.contains("|MF:"));
    }

    public boolean isMapsAddressAcquireOptional(){
        return (getTipo() == TIPO_RISPOSTA_TESTO) && (condizione.contains("|MO|") || condizione.contains("|MO:"));
    }

    /**
     * Matches |MO:GPS| or |MF:GPS| anywhere in condizione, with (?s) letting the match cross line
     * breaks; unlike its siblings it does not check tipo.
     */
    public boolean isMapsAddressAcquireForceGPSProvider(){
        return  (condizione.matches("(?s).*\\|M[O,F]:GPS\\|.*"));
    }

    public boolean isMasked(){
        return ((getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_INTERA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|MK|"));
    }

    /**
     * Function-type questions are excluded from this and the following general flags, which apply
     * to every other macro type.
     */
    public boolean isReadOnly(){
        return (getMacroTipo() != MACRO_TIPO_FUNZIONE && condizione.contains("|RO|"));
    }

    public boolean isAmountFieldPresent(){
        return (getMacroTipo() != MACRO_TIPO_FUNZIONE && condizione.contains("|TO|"));
    }

    public boolean isScannerAcquire(){
        return (getMacroTipo() != MACRO_TIPO_FUNZIONE && condizione.contains("|SC|"));
    }

    /**
     * True for both |P| and |P:list|; only the second form feeds getSummaryTabGenFields.
     */
    public boolean isSummaryPresent(){
        return (getMacroTipo() != MACRO_TIPO_FUNZIONE && (condizione.contains("|P|") || condizione.contains("|P:")));
    }

    /**
     * Calendar settings apply only to the single-calendar lookup type; for example |ET:EVENTS|
     * yields EVENTS, and a missing entry yields an empty string.
     */
    public String getCalendarEventsTableName(){
        if (getTipo() == TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA){
            String searchFor = "|ET:";
            int indexFrom = condizione.indexOf(searchFor)+4;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 4){
                return condizione.substring(indexFrom, indexTo);
            }
        }
        return "";
    }

    public boolean isCalendarEventsUnselectable(){
        return (getTipo() == TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA && condizione.contains("|US|"));
    }

    public String getCalendarAnswerItemsTitle(){
        if (getTipo() == TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA){
            String searchFor = "|GH:";
            int indexFrom = condizione.indexOf(searchFor)+4;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 4){
                return condizione.substring(indexFrom, indexTo);
            }
        }
        return "";
    }

    /**
     * Only the exact value E makes this true; any other |MT: value, or none, gives false.
     */
    public boolean isCalendarEventTableIsMaster(){
        if (getTipo() == TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA){
            String searchFor = "|MT:";
            int indexFrom = condizione.indexOf(searchFor)+4;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 4){
                String masterValue = condizione.substring(indexFrom, indexTo);
                if (masterValue.equals("E")){
                    return true;
                }
            }
        }
        return false;
    }

    public enum CalendarAnswerItemsType{SINGLE, MULTI};
    /**
     * Defaults to SINGLE and switches to MULTI only for the exact value M in |GC:M|.
     */
    public CalendarAnswerItemsType getCalendarAnswerItemsType(){
        CalendarAnswerItemsType itemType = CalendarAnswerItemsType.SINGLE;
        if (getTipo() == TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA){
            String searchFor = "|GC:";
            int indexFrom = condizione.indexOf(searchFor)+4;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 4){
                String cType = condizione.substring(indexFrom, indexTo);
                if (cType.equals("M")){
                    itemType = CalendarAnswerItemsType.MULTI;
                }
            }
        }
        return itemType;
    }

    public enum CalendarItemDefType{LOOKUP_AND_FREE, LOOKUP_ONLY, FREE_ONLY, NOTHING};
    /**
     * Unlike the other calendar getters this does not check tipo. |W:OL|, |W:OF| and |W:N| map to
     * their types; any other value or no entry keeps LOOKUP_AND_FREE.
     */
    public CalendarItemDefType getCalendarItemDefType(){
        CalendarItemDefType itemDef = CalendarItemDefType.LOOKUP_AND_FREE;
        String searchFor = "|W:";
        int indexFrom = condizione.indexOf(searchFor)+3;
        int indexTo = condizione.indexOf("|", indexFrom);
        if (indexFrom >= 3){
            String cType = condizione.substring(indexFrom, indexTo);
            if (cType.equals("OL")){
                itemDef = CalendarItemDefType.LOOKUP_ONLY;
            }
            if (cType.equals("OF")){
                itemDef = CalendarItemDefType.FREE_ONLY;
            }
            if (cType.equals("N")){
                itemDef = CalendarItemDefType.NOTHING;
            }
        }
        return itemDef;
    }

    public enum CalendarEventVisibility{CURRENT_QUESTION, ALL};
    /**
     * Only |EV:ALL| widens visibility; every other case stays CURRENT_QUESTION.
     */
    public CalendarEventVisibility getCalendarEventVisibility(){
        CalendarEventVisibility eventVisibility = CalendarEventVisibility.CURRENT_QUESTION;
        if (getTipo() == TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA){
            String searchFor = "|EV:";
            int indexFrom = condizione.indexOf(searchFor)+4;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 4){
                String cType = condizione.substring(indexFrom, indexTo);
                if (cType.equals("ALL")){
                    eventVisibility = CalendarEventVisibility.ALL;
                }
            }
        }
        return eventVisibility;
    }

    public boolean isCalendarAnswerItemsRequired(){
        return (getTipo() == TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA && condizione.contains("|GO|"));
    }

    public boolean isCalendarLockMonth(){
        return (getTipo() == TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA && condizione.contains("|CLM|"));
    }

    /**
     * Parses a comma list, for example |P:3,5,9| gives [3, 5, 9]; a bare |P| passes
     * isSummaryPresent but has no |P: entry, so the list stays empty.
     */
    public ArrayList<Integer> getSummaryTabGenFields(){
        ArrayList<Integer> fieldList = new ArrayList<>();
        if (isSummaryPresent()){
            String searchFor = "|P:";
            int indexFrom = condizione.indexOf(searchFor)+3;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 3) {
                String tgfString = condizione.substring(indexFrom, indexTo);
                Logger.d("FIELD LIST: " + tgfString);
                StringTokenizerUtils values = new StringTokenizerUtils(tgfString, ",");
                while(values.hasMoreElements()){
                    // No fallback value is passed, so a non-numeric entry is added as whatever the
                    // converter's default is.
                    int id = NumberUtils.convertStringToInteger(values.nextString());
                    fieldList.add(id);
                }
            }
        }
        return fieldList;
    }

    /**
     * Only the summary macro type carries a header; for example |PH:head.html| returns head.html.
     */
    public String getSummaryHeader(){
        if ((getMacroTipo() == MACRO_TIPO_RISPOSTA_SUMMARY)){
            // A bare |PH| passes this check, but the |PH: search then fails its bound test and an
            // empty string is returned.
            if (condizione.contains("|PH|") || condizione.contains("|PH:")){
                String searchFor = "|PH:";
                int indexFrom = condizione.indexOf(searchFor)+4;
                int indexTo = condizione.indexOf("|", indexFrom);
                if (indexFrom >= 4) {
                    String content = condizione.substring(indexFrom, indexTo);
                    Logger.d("Summary header file name: " + content);
                    return content;
                }
            }
        }
        return "";
    }

    public String getSummaryFooter(){
        if ((getMacroTipo() == MACRO_TIPO_RISPOSTA_SUMMARY)){
            if (condizione.contains("|PF|") || condizione.contains("|PF:")){
                String searchFor = "|PF:";
                int indexFrom = condizione.indexOf(searchFor)+4;
                int indexTo = condizione.indexOf("|", indexFrom);
                if (indexFrom >= 4) {
                    String content = condizione.substring(indexFrom, indexTo);
                    Logger.d("Summary footer file name: " + content);
                    return content;
                }
            }
        }
        return "";
    }

    public boolean isSummarySharing(){
        return (getMacroTipo() == MACRO_TIPO_RISPOSTA_SUMMARY && condizione.contains("|PSH|"));
    }

    public boolean isSummaryUniqueID(){
        return (getMacroTipo() == MACRO_TIPO_RISPOSTA_SUMMARY && (condizione.contains("|PID|") || condizione.contains("|PID:")));
    }

    /**
     * Only the |PID:label| form gives a label; a bare |PID| enables the unique id in
     * isSummaryUniqueID but leaves the label empty.
     */
    public String getSummaryUniqueIDLabel(){
        if ((getMacroTipo() == MACRO_TIPO_RISPOSTA_SUMMARY)){
            if (condizione.contains("|PID:")){
                String searchFor = "|PID:";
                int indexFrom = condizione.indexOf(searchFor)+5;
                int indexTo = condizione.indexOf("|", indexFrom);
                if (indexFrom >= 5) {
                    String content = condizione.substring(indexFrom, indexTo);
                    Logger.d("UID Label: " + content);
                    return content;
                }
            }
        }
        return "";
    }

    public boolean isSummaryPDF(){
        return (getMacroTipo() == MACRO_TIPO_RISPOSTA_SUMMARY && (condizione.contains("|PDF|") || condizione.contains("|PDF:")));
    }

    /**
     * Stores the name trimmed; it takes effect only while the spec also contains a |PDF: entry.
     */
    public void setSummaryPDF(String fileName){
        mForcedSummaryPdfFileName = StringUtils.trim(fileName);
    }


    /**
     * Returns a name only for summary questions whose spec has a |PDF: entry; a bare |PDF| enables
     * isSummaryPDF but gives no name here.
     */
    public String getSummaryPDF(){
        String pdfName = "";
        String name = "";
        if ((getMacroTipo() == MACRO_TIPO_RISPOSTA_SUMMARY) && condizione.contains("|PDF:")){

            // A forced name set by setSummaryPDF wins over the spec value; otherwise the name is
            // cut from |PDF:name|.
            if (mForcedSummaryPdfFileName.length() > 0){
                // L'applicazione puo' forzare il pdf del summary utilizzando il campo mForcedSummaryPdfFileName
                name = mForcedSummaryPdfFileName;
            } else {
                // Nome pdf del summary preso da |PDF:NOME.pdf| sulla specifica
                String searchFor = "|PDF:";
                int indexFrom = condizione.indexOf(searchFor)+5;
                int indexTo = condizione.indexOf("|", indexFrom);
                if (indexFrom >= 5) {
                    name = condizione.substring(indexFrom, indexTo);
                }
            }
            Logger.d("getSummaryPDF : " + name);
            pdfName = name;
        }
        return pdfName;
    }

    public boolean isHideGotoInSummary(){
        return (getMacroTipo() != MACRO_TIPO_FUNZIONE && condizione.contains("|HGT|"));
    }

    /**
     * Same gating as the other general flags: any macro type except function.
     */
    public boolean isAutoNext(){
        return (getMacroTipo() != MACRO_TIPO_FUNZIONE && condizione.contains("|AN|"));
    }

    /**
     * Applies only to the closed single-choice exploded lookup type, and accepts both |MP| and
     * |MP:meters|.
     */
    public boolean isSingleLookupMapsPresentation(){
        return (getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA && (condizione.contains("|MP|") || condizione.contains("|MP:")));
    }

    /**
     * The two numeric type codes are written literally here instead of as named constants, and
     * getIddOfLookupForPayment checks only one of them.
     */
    public boolean isPaymentRequiredOk(){
        return ((getTipo() == 134 || getTipo() == 63) && condizione.contains("|POK|"));
    }

    /**
     * For example |QLN:14| returns 14; a missing entry, a non-numeric value or another tipo gives
     * -1.
     */
    public int getIddOfLookupForPayment(){
        int iddOfLookupForPayment = -1;
        if (getTipo() == 63){
            String searchFor = "|QLN:";
            int indexFrom = condizione.indexOf(searchFor)+5;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 5) {
                String quesitonId = condizione.substring(indexFrom, indexTo);
                iddOfLookupForPayment = NumberUtils.convertStringToInteger(quesitonId, -1);
            }
        }
        return iddOfLookupForPayment;
    }

    /**
     * A bare |MP| enables the presentation but keeps the default distance, because only |MP:
     * carries a value.
     */
    public int getMapsPresentationMaxDistanceMeters(){
        int meters = AppGlobalConstant.DEF_MAX_DISTANCE_METERS_OF_SHOW_RECORD_IN_MAPS; // Default 10km
        if (isSingleLookupMapsPresentation()){
            String searchFor = "|MP:";
            int indexFrom = condizione.indexOf(searchFor)+4;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 4) {
                String metersString = condizione.substring(indexFrom, indexTo);
                // No fallback is passed here, so a non-numeric value replaces the default with
                // whatever the converter returns on failure.
                meters = NumberUtils.convertStringToInteger(metersString);
            }
        }
        return meters;
    }

    /**
     * Column index for searching, used only by the two search-lookup macro types; |LFI:3| gives 3,
     * and a bad value falls back to 1.
     */
    public int getLookupSearchFieldIndex(){
        int index = 1; // Col 1
        if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA){
            String searchFor = "|LFI:";
            int indexFrom = condizione.indexOf(searchFor)+5;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 5) {
                String indexString = condizione.substring(indexFrom, indexTo);
                index = NumberUtils.convertStringToInteger(indexString, 1);
            }
        }
        return index;
    }

    /**
     * The filter is held in custom1 and is returned only for the six lookup macro types; other
     * types get an empty string.
     */
    public String getLookupSearchFilter(){
        return (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_HTML || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) ? custom1 : "";
    }

    /**
     * Same gating as getLookupSearchFilter, reading custom2 instead.
     */
    public String getLookupFormattedValView(){
        return (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_HTML || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) ? custom2 : "";
    }

    public enum LookupOrderType{ASC, DESC}

    /**
     * The order field and direction share one |LFO: value, which falls back to 1 when it does not
     * convert.
     */
    public int getLookupOrderFieldIndex(){
        return NumberUtils.convertStringToInteger(getLookupOrderFieldIndexValue(), 1);
    }

    /**
     * Direction comes only from a leading minus, so |LFO:-2| gives DESC and |LFO:2| gives ASC; a
     * missing entry yields an empty string and so ASC.
     */
    public LookupOrderType getLookupOrderType(){
        return (getLookupOrderFieldIndexValue().startsWith("-")) ? LookupOrderType.DESC : LookupOrderType.ASC;
    }

    /**
     * Returns the raw |LFO: text, sign included, so both public callers parse the same source.
     */
    private String getLookupOrderFieldIndexValue(){
        if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_HTML || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA){
            String searchFor = "|LFO:";
            int indexFrom = condizione.indexOf(searchFor)+5;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 5) {
                String indexString = condizione.substring(indexFrom, indexTo);
                return indexString;
            }
        }
        return "";
    }

    private String getLookupCustomFilter(){
        if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_HTML || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA){
            String searchFor = "|LFO:";
            int indexFrom = condizione.indexOf(searchFor)+5;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 5) {
                String indexString = condizione.substring(indexFrom, indexTo);
                return indexString;
            }
        }
        return "";
    }

    /**
     * Only the two search-lookup macro types can open their list at start.
     */
    public boolean isLookupExplodeOnStart(){
        return ((getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|LX|"));
    }

    public boolean isLookupNumberInputType(){
        return (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA && condizione.contains("|LN|"));
    }

    /**
     * Checked on every type, with no tipo or macro gating.
     */
    public boolean isClearOnEnter(){
        return (condizione.contains("|CLE|"));
    }

    public boolean isStopBack(){
        return (condizione.contains("|STB|"));
    }

    public boolean isStopNext(){
        return (condizione.contains("|STN|"));
    }

    /**
     * Gallery picking is allowed for the two acquisition macro types and for photo questions.
     */
    public boolean isPhotoPickFromGallery(){
        return ((getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ || getTipo() == TIPO_RISPOSTA_FOTO) && condizione.contains("|PHG|"));
    }

    public boolean isHeaderOmittedInSummary(){
        return (condizione.contains("|PNH|"));
    }

    /**
     * The two answer-item flags here apply only to the acquisition macro types.
     */
    public boolean isAnswerItemsRequiredInMultiAcq(){
        return ((getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ) && condizione.contains("|RQI|"));
    }

    public boolean isAnswerItemsTopInMultiAcq(){
        return ((getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ) && condizione.contains("|RBF|"));
    }

    public boolean isTgaAnswerItemsSingleSelect(){
        // True when azione converts to 2 for an acquisition macro type; azione is read whole, not
        // split by pipes.
        return ((getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ) && NumberUtils.convertStringToInteger(getAzione()) == 2);
    }

    /**
     * The group id comes from azionep1 for acquisition types only; any parse failure, null or
     * blank included, leaves 0.
     */
    public int getIdgrAcq(){
        int id = 0;
        if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ){
            try{id = Integer.parseInt(getAzionep1());}catch (Exception e){}
        }
        return id;
    }

    public boolean isActionsAutoExpand(){
        return (condizione.contains("|AXA|"));
    }

    /**
     * Photo questions default to one photo; |MPC:5| raises the limit to 5, and a non-numeric value
     * falls back to 1.
     */
    public int getMaxPhotoCount(){
        int maxPhotoCount = 1;
        if (getTipo() == TIPO_RISPOSTA_FOTO){
            String searchFor = "|MPC:";
            int indexFrom = condizione.indexOf(searchFor)+5;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 5) {
                String countValue = condizione.substring(indexFrom, indexTo);
                maxPhotoCount = NumberUtils.convertStringToInteger(countValue, 1);
            }
        }
        return maxPhotoCount;
    }

    /**
     * -Double.MAX_VALUE is the most negative double, unlike Double.MIN_VALUE, which is the
     * smallest positive one, so a missing minimum leaves no lower bound.
     */
    public double getRangeMin(){
        double min = -Double.MAX_VALUE;
        // Plain decimal and integer questions keep their range in condizionep1 as min|max; for
        // example 10|50 gives 10.0 here and 50.0 in getRangeMax.
        if (getTipo() == TIPO_RISPOSTA_DECIMALE || getTipo() == TIPO_RISPOSTA_INTERA){
            StringTokenizerUtils tokens = new StringTokenizerUtils(getCondizionep1(), FIELD_VALUES_SEPARATOR);
            if (tokens.size() >= 1){
                min = NumberUtils.convertStringToDouble(tokens.getString(1), -Double.MAX_VALUE);
            }
        } else if (getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE || getTipo() == TIPO_RISPOSTA_GRIGLIA_INTERA || getTipo() == TIPO_RISPOSTA_GRIGLIA_DECIMALE){
            // Grid types keep the same min|max pair in azionep2 instead of condizionep1.
            StringTokenizerUtils tokens = new StringTokenizerUtils(getAzionep2(), FIELD_VALUES_SEPARATOR);
            if (tokens.size() >= 1){
                min = NumberUtils.convertStringToDouble(tokens.getString(1), -Double.MAX_VALUE);
            }
        }
        return min;
    }

    /**
     * Mirrors getRangeMin, reading the second field; with fewer than two fields the upper bound
     * stays Double.MAX_VALUE.
     */
    public double getRangeMax(){
        double max = Double.MAX_VALUE;
        if (getTipo() == TIPO_RISPOSTA_DECIMALE || getTipo() == TIPO_RISPOSTA_INTERA){
            StringTokenizerUtils tokens = new StringTokenizerUtils(getCondizionep1(), FIELD_VALUES_SEPARATOR);
            if (tokens.size() >= 2){
                max = NumberUtils.convertStringToDouble(tokens.getString(2), Double.MAX_VALUE);
            }
        } else if (getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE || getTipo() == TIPO_RISPOSTA_GRIGLIA_INTERA || getTipo() == TIPO_RISPOSTA_GRIGLIA_DECIMALE){
            StringTokenizerUtils tokens = new StringTokenizerUtils(getAzionep2(), FIELD_VALUES_SEPARATOR);
            if (tokens.size() >= 2){
                max = NumberUtils.convertStringToDouble(tokens.getString(2), Double.MAX_VALUE);
            }
        }
        return max;
    }

    /**
     * Text-like types keep min|max character counts in azione, the same string that other types
     * use for other purposes; for example 3|20 gives 3 here and 20 in getMaxChars, and a missing
     * field gives 0.
     */
    public int getMinChars(){
        int minChars = 0;
        if (getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_MEMO || getTipo() == TIPO_RISPOSTA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_MEMO){
            StringTokenizerUtils tokens = new StringTokenizerUtils(getAzione(), FIELD_VALUES_SEPARATOR);
            if (tokens.size() >= 1){
                minChars = NumberUtils.convertStringToInteger(tokens.getString(1), 0);
            }
        }
        return minChars;
    }

    public int getMaxChars(){
        int maxChars = 0;
        if (getTipo() == TIPO_RISPOSTA_TESTO || getTipo() == TIPO_RISPOSTA_MEMO || getTipo() == TIPO_RISPOSTA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_MEMO){
            StringTokenizerUtils tokens = new StringTokenizerUtils(getAzione(), FIELD_VALUES_SEPARATOR);
            if (tokens.size() >= 2){
                maxChars = NumberUtils.convertStringToInteger(tokens.getString(2), 0);
            }
        }
        return maxChars;
    }

    /**
     * Negative flag: the text is shown unless |HQD| is present, for every type.
     */
    public boolean isShowQuestionText(){
        return (!condizione.contains("|HQD|"));
    }

    public boolean isShowQuestionImageHeader(){
        return (condizione.contains("|QHI:"));
    }

    /**
     * Does not check isShowQuestionImageHeader or tipo; it returns null when the entry is missing
     * or its JSON fails to parse.
     */
    public QImageHeader getQuestionImageHeader(){
        String searchFor = "|QHI:";
        int indexFrom = condizione.indexOf(searchFor)+5;
        int indexTo = condizione.indexOf("|", indexFrom);
        if (indexFrom >= 5) {
            String jsonString = condizione.substring(indexFrom, indexTo);
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonString, QImageHeader.class);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * isLookupSortEnable accepts the two search types but getLookupSortTitle does not, so for them
     * the title stays empty.
     */
    public boolean isLookupSortEnable(){
        return ( (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_HTML || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA) && condizione.contains("|LSE:"));
    }

    public String getLookupSortTitle(){
        if ((getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_HTML)){
            String searchFor = "|LSE:";
            int indexFrom = condizione.indexOf(searchFor)+5;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 5) {
                return condizione.substring(indexFrom, indexTo);
            }
        }
        return "";
    }

    /**
     * The |THM: value may be a theme letter followed directly by a property description starting
     * with a brace, as in |THM:B{...}|, and both are split out here.
     */
    public QUiTheme getUiTheme(){
        String searchFor = "|THM:";
        int indexFrom = condizione.indexOf(searchFor)+5;
        int indexTo = condizione.indexOf("|", indexFrom);
        // When a brace comes before the closing pipe, the theme name ends at the brace, so B{...}
        // yields the name B.
        int indexNextPropertyDescr = condizione.indexOf("{", indexFrom);
        if (indexNextPropertyDescr > 0 && indexNextPropertyDescr < indexTo){
            indexTo = indexNextPropertyDescr;
        }
        QUiTheme.UiThemeName themeName = QUiTheme.UiThemeName.STANDARD;
        // Letters A to E match without regard to case; any other text keeps STANDARD.
        if (indexFrom >= 5){
            String themeNameString = condizione.substring(indexFrom, indexTo);
            if (themeNameString.equalsIgnoreCase("A")){
                themeName = QUiTheme.UiThemeName.A;
            } else if (themeNameString.equalsIgnoreCase("B")){
                themeName = QUiTheme.UiThemeName.B;
            } else if (themeNameString.equalsIgnoreCase("C")){
                themeName = QUiTheme.UiThemeName.C;
            } else if (themeNameString.equalsIgnoreCase("D")){
                themeName = QUiTheme.UiThemeName.D;
            } else if (themeNameString.equalsIgnoreCase("E")){
                themeName = QUiTheme.UiThemeName.E;
            }
        }

        // Proprietà dinamiche aggiuntive
        String uiPropertyDescription = "";
        // The description runs from indexTo up to the next pipe; with no brace indexTo already is
        // that pipe, so the description is empty, and any index error is swallowed with the same
        // empty result.
        try{
            // indexTo è impostato a inizio descrizione
            int indexEndDescription = condizione.indexOf("|", indexTo);
            uiPropertyDescription = condizione.substring(indexTo, indexEndDescription);
        } catch (Exception e){
        }

        // Always returns a theme object, never null, even when condizione has no |THM: entry.
        return new QUiTheme(themeName, uiPropertyDescription);
    }

    /**
     * |NSBT:2| yields a button of type 2; a missing entry or non-numeric value yields type 0, and
     * no tipo is checked.
     */
    public QNextSaveButton getNextSaveButtonType(){
        QNextSaveButton qNextSaveButton = new QNextSaveButton(0);

        String searchFor = "|NSBT:";
        int indexFrom = condizione.indexOf(searchFor) + 6;
        int indexTo = condizione.indexOf("|", indexFrom);
        if (indexFrom >= 6) {
            String notSaveString = condizione.substring(indexFrom, indexTo);
            int type = NumberUtils.convertStringToInteger(notSaveString, 0);
            qNextSaveButton = new QNextSaveButton(type);
        }

        return qNextSaveButton;
    }

    /**
     * Only plain HTML questions read an external URL; others get an empty string.
     */
    public String getHtmlExternalUrl(){
        if (getTipo() == TIPO_RISPOSTA_HTML){
            String searchFor = "|LEU:";
            int indexFrom = condizione.indexOf(searchFor) + 5;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 5) {
                return condizione.substring(indexFrom, indexTo);
            }
        }
        return "";
    }

    /**
     * Accepts both HTML types and returns 0 when the entry is missing.
     */
    public int getHtmlCachePolicy(){
        if (getTipo() == TIPO_RISPOSTA_HTML || getTipo() == TIPO_RISPOSTA_LOOKUP_HTML){
            String searchFor = "|WVC:";
            int indexFrom = condizione.indexOf(searchFor) + 5;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 5) {
                return NumberUtils.convertStringToInteger(condizione.substring(indexFrom, indexTo));
            }
        }
        return 0;
    }

    /**
     * Three outcomes: another tipo or a missing |HRH: entry gives 30, a numeric value gives that
     * number, and a non-numeric value gives -1.
     */
    public int getLookupHtmlRowHeight(){
        if (getTipo() == TIPO_RISPOSTA_LOOKUP_HTML){
            String searchFor = "|HRH:";
            int indexFrom = condizione.indexOf(searchFor) + 5;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 5) {
                return NumberUtils.convertStringToInteger(condizione.substring(indexFrom, indexTo), -1);
            }
        }
        return 30;
    }

    public boolean isHtmlShowNavigationBar(){
        return (getTipo() == TIPO_RISPOSTA_HTML && condizione.contains("|SNB|"));
    }

    /**
     * This and the next two flags are read for every type with no gating.
     */
    public boolean isASingleForm(){
        return (condizione.contains("|SNGL|"));
    }

    public boolean isHideHamburgerMenu(){
        return (condizione.contains("|HHM|"));
    }

    public boolean isPullToSync(){
        return (condizione.contains("|PTS|"));
    }

    /**
     * Returns a packed ARGB int; a missing or empty |BKGC: value leaves 0.
     */
    public int getBackgroundColor(){
        int color = 0;
        try{
            String searchFor = "|BKGC:";
            int indexFrom = condizione.indexOf(searchFor) + 6;
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= 6) {
                String bkgColor = condizione.substring(indexFrom, indexTo);
                // Six hex digits such as 336699 parse to 0x336699, and the alpha addition then
                // gives 0xFF336699, which is negative as a Java int; eight digits above 7FFFFFFF
                // overflow parseInt and land in the catch.
                if (bkgColor.length() > 0){
                    if (bkgColor.startsWith("")){
                        bkgColor = bkgColor.substring(1);
                    }
                    // Aggiunge il canale alfa opaco
                    color = Integer.parseInt(bkgColor, 16) + 0xff000000;
                }
            }
        } catch (Exception e) {
            // Any parse or index failure is logged and the method returns 0 rather than throwing.
            Logger.e(e);
        }
        return color;
    }

    /**
     * Starts from QActionButton(0, 0) so callers get a default object when |ABD: is missing or its
     * JSON fails; no tipo is checked.
     */
    public QActionButton getActionButtonDefinition(){
        QActionButton actionButtonDef = new QActionButton(0,0);
        String searchFor = "|ABD:";
        int indexFrom = condizione.indexOf(searchFor) + 5;
        int indexTo = condizione.indexOf("|", indexFrom);
        if (indexFrom >= 5) {
            String jsonString = condizione.substring(indexFrom, indexTo);
            try {
                Gson gson = new Gson();
                actionButtonDef = gson.fromJson(jsonString, QActionButton.class);
            } catch (Exception e) {
            }
        }
        return actionButtonDef;
    }

    /**
     * Returns a raw list of absolute path strings for draw, media, summary and the two acquisition
     * macro types, and an empty list for any other type.
     */
    public ArrayList getMediaPaths(){
        ArrayList listOfUrl = new ArrayList<>();

        int qType = this.getMacroTipo();
        if (qType == MACRO_TIPO_RISPOSTA_DRAW || qType == MACRO_TIPO_RISPOSTA_MEDIA || qType == MACRO_TIPO_RISPOSTA_SUMMARY || qType == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || qType == MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ ){
            ArrayList<AnswerExt> listOfAnswersExt = this.getListOfAnswersExt();
            if (listOfAnswersExt != null){
                Iterator<AnswerExt> it = listOfAnswersExt.iterator();
                while(it.hasNext()){
                    AnswerExt currAE = it.next();
                    // val01 of each extended answer is taken as a file path; blank entries are
                    // skipped before touching the file system.
                    String currAEUrl = StringUtils.trim(currAE.getVal01());
                    if (!currAEUrl.isEmpty()){
                        File file = new File(currAEUrl);
                        // Paths whose file no longer exists on the device are dropped, so the
                        // result can be shorter than the list of extended answers.
                        if (file.exists()){
                            listOfUrl.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        }

        return listOfUrl;
    }

    /**
     * Reads the list stored under |OUWL:, while getHtmlBlackListOverrideUrl reads |OUBL:; both
     * share the parsing below.
     */
    public ArrayList<String> getHtmlWhileListOverrideUrl() {
        return getHtmlOverrideUrl("OUWL");
    }

    public ArrayList<String> getHtmlBlackListOverrideUrl() {
        return getHtmlOverrideUrl("OUBL");
    }

    /**
     * The parameter is just the code to look for, whichever list is wanted. The JSON array must
     * contain no pipe, because the value is cut at the first pipe after the code.
     */
    private ArrayList<String> getHtmlOverrideUrl(String whitelist) {
        ArrayList<String> listOverrideUrl = new ArrayList<>();
        if (getTipo() == TIPO_RISPOSTA_HTML || getTipo() == TIPO_RISPOSTA_LOOKUP_HTML){
            // The skip length follows the code, so a four-letter code gives the search string
            // |OUWL: with length 6, and a missing entry gives -1 + 6 = 5, which fails the check.
            String searchFor = "|" + whitelist + ":";
            int indexFrom = condizione.indexOf(searchFor) + searchFor.length();
            int indexTo = condizione.indexOf("|", indexFrom);
            if (indexFrom >= searchFor.length()) {
                String jsonString = condizione.substring(indexFrom, indexTo);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<String>>(){}.getType();
                    listOverrideUrl = gson.fromJson(jsonString, type);
                } catch (Exception e) {
                }
            }
        }
        return listOverrideUrl;
    }

    /**
     * Groups the many tipo codes into the macro types that almost every other method tests; each
     * call recomputes the group from tipo.
     */
    public int getMacroTipo(){
        // Cattura macro tipo di domanda
        if (getTipo() == TIPO_RISPOSTA_MULTIPLA || getTipo() == TIPO_RISPOSTA_SINGOLA){
            return MACRO_TIPO_RISPOSTA_ITEMS;
        } else if (getTipo() == TIPO_RISPOSTA_FUNZIONE){
            return MACRO_TIPO_FUNZIONE;
        } else if (getTipo() == TIPO_RISPOSTA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_GRIGLIA_INTERA || getTipo() == TIPO_RISPOSTA_GRIGLIA_DECIMALE){
            return MACRO_TIPO_RISPOSTA_GRIGLIA;
        } else if (getTipo() == TIPO_RISPOSTA_SIGN || getTipo() == TIPO_RISPOSTA_FREEDRAW){
            return MACRO_TIPO_RISPOSTA_DRAW;
        } else if (getTipo() == TIPO_RISPOSTA_FOTO || getTipo() == TIPO_RISPOSTA_FILE_UPLOAD){
            return MACRO_TIPO_RISPOSTA_MEDIA;
        } else if (getTipo() == TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA || getTipo() == TIPO_RISPOSTA_LOOKUP_RICERCA_MULTI || getTipo() == TIPO_RISPOSTA_LOOKUP_RICERCA_MESSAGE){
            return MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA;
        } else if (getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_MULTI || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_PAYMENT || getTipo() == TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA){
            return MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS;
        } else if (getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_MEMO){
            return MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA;
        } else if (getTipo() == TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_INTERA || getTipo() == TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_DECIMALE || getTipo() == TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_DATE || getTipo() == TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_TIME || getTipo() == TIPO_RISPOSTA_LOOKUP_RICERCA_GRIGLIA_MEMO){
            return MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA;
        } else if (getTipo() == TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getTipo() == TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ_FRM){
            return MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ;
        } else if (getTipo() == TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ){
            return MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ;
        } else if (getTipo() == TIPO_RISPOSTA_SUMMARY){
            return MACRO_TIPO_RISPOSTA_SUMMARY;
        } else if (getTipo() == TIPO_RISPOSTA_LOOKUP_HTML){
            return MACRO_TIPO_RISPOSTA_LOOKUP_HTML;
        } else if (getTipo() == TIPO_RISPOSTA_HTML){
            return MACRO_TIPO_RISPOSTA_HTML;
        }
        // Any tipo not listed above, including the default 0, falls into the free-answer group.
        return MACRO_TIPO_RISPOSTA_LIBERA;
    }

    // Ordinamento per qorder
    public int compareTo(Object o){
        // Passing anything other than a Question throws ClassCastException; equal qorder values
        // compare as 0, so their relative order is left to the sorting routine.
        Question qObject = (Question)o;
        if (this.getQorder() < qObject.getQorder()){
            return -1;
        } else if (this.getQorder() > qObject.getQorder()){
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        // Uses the current desc, not originalDesc, so a question "Name" with idd 4 prints as Name
        // (4).
        return this.getDesc() + " (" + this.getIdd() + ")";
    }
}
