/*
 * Reads, writes and deletes per-question data in a shared persistence table, one JSON record per
 * kind of data. The constructor builds the record key from the question's idgr, idq and idd, and
 * each kind is told apart by a type string, so every key and type pair names one record. Getters
 * load the record and parse it with Gson, setters serialize and write it, and clear methods delete
 * it; every database or parse error is logged and swallowed. clearPersistence deletes four of the
 * six kinds.
 */
package com.belsaro.mdc.android.model.persistence;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerExtra;
import com.belsaro.mdc.android.model.AnswerExtraMedia;
import com.belsaro.mdc.android.model.DcPersistence;
import com.belsaro.mdc.android.model.Question;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * QuestionPersistence
 *
 * The persistence types managed for a question are reported in this class as constants
 */
public class QuestionPersitence extends Persistence{
    /**
     * Type tags stored beside the key; reads look up only the current tag, so changing one makes
     * records saved under the old value unreachable through this class.
     */
    private static final String PTYPE_QUESTION_ANSWER = "QA";
    private static final String PTYPE_QUESTION_ANSWER_EXT = "QAEXT";
    private static final String PTYPE_QUESTION_EXTRA_INFO = "QEXTRAINFO";
    private static final String PTYPE_QUESTION_ANSWER_EXTRA = "QAEXTRA";
    private static final String PTYPE_QUESTION_ANSWER_EXTRA_MEDIA = "QAEXTRAMEDIA";
    private static final String PTYPE_QUESTION_SUMMARY_ROW = "QSUMMARYROW";

    /**
     * Instantiate a new persistence for the specified question
     * @param question
     */
    public QuestionPersitence(Question question){
        // The base class joins these fields into the key on the first getPkey call and caches it,
        // e.g. idgr 3, idq 7, idd 12 give "idgr=(3) ", "idq=(7) " and "idd=(12) " concatenated in
        // the map's iteration order; fields added after that first call would not change the
        // cached key.
        addPKeyField("idgr", question.getIdgr());
        addPKeyField("idq", question.getIdq());
        addPKeyField("idd", question.getIdd());
    }

    /**
     * Answer persistence
     */
    public Answer getAnswer(){
        // Stays null when no record exists or when the lookup or parse fails, so callers must
        // handle null; the list getters below fall back to empty collections instead.
        Answer answer = null;
        try {
            DcPersistence dcPersistence = AppDb.getInstance().getDAOFactory().getDAODcPersistence().getRecord(getPkey(), PTYPE_QUESTION_ANSWER);
            if (dcPersistence != null){
                // Gson returns null for the stored text "null", which setAnswer(null) produces, so
                // null here can also mean an answer saved as null.
                answer = new Gson().fromJson(dcPersistence.getData(), Answer.class);
            }
        } catch (Exception ignore) {
            // Errors are only logged; a caller cannot tell a database failure from a missing
            // answer.
            Logger.e(ignore);
        }
        return answer;
    }
    public void setAnswer(Answer answer){
        try {
            // A null answer is serialized as the text "null" and still written, rather than the
            // record being deleted.
            String jData = new Gson().toJson(answer);
            DcPersistence dcPersistence = new DcPersistence(jData, getPkey(), PTYPE_QUESTION_ANSWER);
            // Written under the same key and type that getAnswer looks up, so a later read finds
            // this value.
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().massiveInsertOrReplaceRecord(dcPersistence, true);
        } catch (Exception ignore) {
            // Failed writes are logged and not rethrown, so callers get no signal that nothing was
            // saved.
            Logger.e(ignore);
        }
    }



    /**
     * Answer Extras values Persistence
     */
    public ArrayList<AnswerExtra> getListOfExtraValueAnswersExtra(){
        // Starts empty so the method returns an empty list when no record exists or when the
        // lookup or parse throws before reassignment.
        ArrayList<AnswerExtra> listOfAnswers = new ArrayList<>();
        try {
            DcPersistence dcPersistence = AppDb.getInstance().getDAOFactory().getDAODcPersistence().getRecord(getPkey(), PTYPE_QUESTION_ANSWER_EXTRA);
            if (dcPersistence != null){
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<AnswerExtra>>(){}.getType();
                // fromJson yields null for stored "null", which the setter writes for a null list;
                // the check below turns that back into an empty list, so saving null then reading
                // gives an empty list.
                listOfAnswers = gson.fromJson(dcPersistence.getData(),type);
                if (listOfAnswers == null){
                    listOfAnswers = new ArrayList<>();
                }
            }
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
        return listOfAnswers;
    }
    public void setListOfExtraValueAnswersExtra(ArrayList<AnswerExtra> listOfAnswers){
        try {
            // The whole list is serialized as one record; nothing here merges it with the old
            // contents, so to change one item read the list, modify it and write it back.
            String jData = new Gson().toJson(listOfAnswers);
            DcPersistence dcPersistence = new DcPersistence(jData, getPkey(), PTYPE_QUESTION_ANSWER_EXTRA);
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().massiveInsertOrReplaceRecord(dcPersistence, true);
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
    }
    public void clearListOfExtraValueAnswersExtra(){
        try {
            // Deletes only the QAEXTRA record for this question; the other kinds under the same
            // key are untouched.
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().deleteRecord(getPkey(), PTYPE_QUESTION_ANSWER_EXTRA);
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
    }

    /**
     * Answer Ext values Persistence
     */
    public ArrayList<AnswerExt> getListOfAnswersExt(){
        // Same load pattern as the extras list, reading the QAEXT record: an empty list on a
        // missing record, on null JSON or on any error.
        ArrayList<AnswerExt> listOfAnswers = new ArrayList<>();
        try {
            DcPersistence dcPersistence = AppDb.getInstance().getDAOFactory().getDAODcPersistence().getRecord(getPkey(), PTYPE_QUESTION_ANSWER_EXT);
            if (dcPersistence != null){
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<AnswerExt>>(){}.getType();
                listOfAnswers = gson.fromJson(dcPersistence.getData(),type);
                if (listOfAnswers == null){
                    listOfAnswers = new ArrayList<>();
                }
            }
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
        return listOfAnswers;
    }
    public void setListOfAnswersExt(ArrayList<AnswerExt> listOfAnswers){
        try {
            String jData = new Gson().toJson(listOfAnswers);
            DcPersistence dcPersistence = new DcPersistence(jData, getPkey(), PTYPE_QUESTION_ANSWER_EXT);
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().massiveInsertOrReplaceRecord(dcPersistence, true);
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
    }
    public void clearAnswersExt(){
        try {
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().deleteRecord(getPkey(), PTYPE_QUESTION_ANSWER_EXT);
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
    }


    /**
     * Answer Extra Media Persistence
     */
    public ArrayList<AnswerExtraMedia> getListOfExtraValueAnswersExtraMedia(){
        // Same fallbacks, typed as AnswerExtraMedia; Gson ignores JSON fields the class lacks and
        // leaves fields missing from the JSON at their defaults.
        ArrayList<AnswerExtraMedia> listOfAnswers = new ArrayList<>();
        try {
            DcPersistence dcPersistence = AppDb.getInstance().getDAOFactory().getDAODcPersistence().getRecord(getPkey(), PTYPE_QUESTION_ANSWER_EXTRA_MEDIA);
            if (dcPersistence != null){
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<AnswerExtraMedia>>(){}.getType();
                listOfAnswers = gson.fromJson(dcPersistence.getData(),type);
                if (listOfAnswers == null){
                    listOfAnswers = new ArrayList<>();
                }
            }
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
        return listOfAnswers;
    }
    public void setListOfExtraValueAnswersExtraMedia(ArrayList<AnswerExtraMedia> listOfAnswers){
        try {
            String jData = new Gson().toJson(listOfAnswers);
            DcPersistence dcPersistence = new DcPersistence(jData, getPkey(), PTYPE_QUESTION_ANSWER_EXTRA_MEDIA);
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().massiveInsertOrReplaceRecord(dcPersistence, true);
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
    }
    public void clearListOfExtraValueAnswersExtraMedia(){
        try {
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().deleteRecord(getPkey(), PTYPE_QUESTION_ANSWER_EXTRA_MEDIA);
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
    }

    /**
     * AppDataCollectionSummary Row
     * This list is used to store the summary row
     */
    public ArrayList<AppDataCollectionSummary.SummaryRow> getSummaryRow(){
        ArrayList<AppDataCollectionSummary.SummaryRow> listOfAnswers = new ArrayList<>();
        try {
            DcPersistence dcPersistence = AppDb.getInstance().getDAOFactory().getDAODcPersistence().getRecord(getPkey(), PTYPE_QUESTION_SUMMARY_ROW);
            if (dcPersistence != null){
                Gson gson = new Gson();
                // Gson needs the full generic type here, because with a raw ArrayList the elements
                // would come back as maps instead of SummaryRow objects.
                Type type = new TypeToken<ArrayList<AppDataCollectionSummary.SummaryRow>>(){}.getType();
                listOfAnswers = gson.fromJson(dcPersistence.getData(),type);
                if (listOfAnswers == null){
                    listOfAnswers = new ArrayList<>();
                }
            }
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
        return listOfAnswers;
    }
    public void setSummaryRow(ArrayList<AppDataCollectionSummary.SummaryRow> listOfAnswers){
        try {
            String jData = new Gson().toJson(listOfAnswers);
            DcPersistence dcPersistence = new DcPersistence(jData, getPkey(), PTYPE_QUESTION_SUMMARY_ROW);
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().massiveInsertOrReplaceRecord(dcPersistence, true);
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
    }
    public void clearSummaryRow(){
        try {
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().deleteRecord(getPkey(), PTYPE_QUESTION_SUMMARY_ROW);
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
    }



    /**
     * Extra info map
     * This map is used to store the extra info of the question as key/value pairs
     */
    public HashMap<String,String> getExtraInfo(){
        // Returns an empty map rather than null on a missing record, null JSON or error, so
        // callers can call get on the result directly.
        HashMap<String,String> extraInfo = new HashMap<>();
        try {
            DcPersistence dcPersistence = AppDb.getInstance().getDAOFactory().getDAODcPersistence().getRecord(getPkey(), PTYPE_QUESTION_EXTRA_INFO);
            if (dcPersistence != null){
                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String,String>>(){}.getType();
                extraInfo = gson.fromJson(dcPersistence.getData(), type);
                if (extraInfo == null){
                    extraInfo = new HashMap<>();
                }
            }
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
        return extraInfo;
    }
    public void setExtraInfo(HashMap<String, String> extraInfo){
        try {
            // The record holds the whole map as one JSON object and nothing here merges with the
            // previously stored map, so pass every pair that should remain.
            String jData = new Gson().toJson(extraInfo);
            DcPersistence dcPersistence = new DcPersistence(jData, getPkey(), PTYPE_QUESTION_EXTRA_INFO);
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().massiveInsertOrReplaceRecord(dcPersistence, true);
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
    }
    public void clearExtraInfo(){
        try {
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().deleteRecord(getPkey(), PTYPE_QUESTION_EXTRA_INFO);
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
    }


    /**
     * Clear the database persistence.
     * The following side persistence are cleared
     * o PTYPE_QUESTION_ANSWER_EXT
     * o PTYPE_QUESTION_ANSWER_EXTRA
     * o PTYPE_QUESTION_ANSWER_EXTRA_MEDIA
     * o PTYPE_QUESTION_SUMMARY_ROW
     *
     * Note that the answer itself and the extra info are NOT cleaned
     */
    @Override
    public void clearPersistence(String from) {
        // Each clear call catches and logs its own error, so a failure deleting one kind does not
        // stop the remaining deletions; the from argument is not used here.
        clearAnswersExt();
        clearListOfExtraValueAnswersExtra();
        clearListOfExtraValueAnswersExtraMedia();
        clearSummaryRow();
    }

}
