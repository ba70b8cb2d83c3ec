/*
 * Exposes the current data-collection questionnaire's questions (forms) to JavaScript in a
 * WebView, and adds a few app-level commands. The read calls turn a Question into JSON through
 * JSForm and Gson. The write calls parse the script's JSON into JSFormValue, JSFormValueExt,
 * JSFormValueExtra or JSFormValueExtraMedia objects and store the result on the Question returned
 * by the inherited _getQuestion. Each "Current" variant looks up its id through getCurrentFormIdd
 * and then runs the same steps as the id-based call. Flag calls rewrite the question's
 * pipe-delimited condition string. Icon, timer, NFC, abort and title changes go to the listener
 * through fireJSMEvent.
 */
package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppCache;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerExtra;
import com.belsaro.mdc.android.model.AnswerExtraMedia;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionnaireExt;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSAppStatus;
import com.belsaro.mdc.android.script.model.JSForm;
import com.belsaro.mdc.android.script.model.JSFormValue;
import com.belsaro.mdc.android.script.model.JSFormValueExt;
import com.belsaro.mdc.android.script.model.JSFormValueExtra;
import com.belsaro.mdc.android.script.model.JSFormValueExtraMedia;

import java.util.ArrayList;
import java.util.HashMap;

public class JSMDataCollection extends AJSM {

	/**
	 * The constructor only hands the evaluator, main form and event listener to the base class.
	 */
	public JSMDataCollection(JSEvaluator jsEvaluator, FrmMdcApp frmMain, JSMEventListener listener) {
		super(jsEvaluator, frmMain, listener);
	}

	/**
	 * Loads the question record straight from the database DAO for the current questionnaire's
	 * idq, rather than going through _getQuestion, and returns it as pretty-printed JSForm JSON.
	 * Any exception, including one from a missing current questionnaire, is reported to the script
	 * console and logged, and the method then returns "".
	 */
	@JavascriptInterface
	public String getOriginForm(int idd) {
		
		String formJson = "";
		try {
			AppDataCollection appDc = AppDataCollection.getInstance();
			int idq = appDc.getCurrentQuestionnaire().getIdq();
			
			// Load the original Question from the database
			Question question = AppDb.getInstance().getDAOFactory().getDAOQuestions().getRecord(idd, idq);

			// Convert Question into json
			GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
			Gson gson = gsonBuilder.create();
			formJson = gson.toJson(new JSForm(question));
		} catch (Exception e){
			printJsException(getName(), "getOriginForm(int idd)", e);
			Logger.e(e);
		}
		return formJson;
	}

	/**
	 * Same as getOriginForm, but for the form the app is showing now.
	 */
	@JavascriptInterface
	public String getOriginCurrentForm() {
		return getOriginForm(getCurrentFormIdd());
	}

	/**
	 * _getQuestion runs outside the try, so only the JSForm conversion and the Gson serialization
	 * are guarded. A failure there is reported and leaves the result as "". A successful result is
	 * also written to the debug log.
	 */
	@JavascriptInterface
	public String getForm(int idd) {
		
		String formJson = "";

		Question question = _getQuestion(idd);
		
		// Convert Question into JS Object
		try {
			GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
			Gson gson = gsonBuilder.create();
			formJson = gson.toJson(new JSForm(question));
			Logger.d(formJson);
		} catch (Exception e){
			printJsException(getName(), "getForm(int idd)", e);
			Logger.e(e);
		}

		return formJson;
	}

	/**
	 * JSON of the current form, built as in getForm.
	 */
	@JavascriptInterface
	public String getCurrentForm() {
		return getForm(getCurrentFormIdd());
	}
	
	/**
	 * Deprecated path that sets the description of the question with the given idd. Nothing
	 * happens when no question is found.
	 */
	@JavascriptInterface
	public void setFormDescription(int idd, String description) {
		printJsDeprecated(getName(), "setFormDescription(int idd, String description) Replaced by: setCurrentFormTitle(String title)");
		Question question = _getQuestion(idd);
		if (question != null) {
			question.setDesc(description);
		}
	}

	/**
	 * Deprecated twin of setCurrentFormValue that takes an explicit idd. If the question has no
	 * answer yet, one is created with empty value and time for the current group (idgr). The
	 * parsed value and dttime are trimmed before they are stored. setAnswer is needed at the end
	 * so that a newly created Answer is attached to the question. No try block guards the Gson
	 * parse.
	 */
	@Deprecated
	@JavascriptInterface
	public void setFormValue(int idd, String jsonJSValue) {
		
		printJsDeprecated(getName(), "setFormValue(int idd, String jsonJSValue) Replaced by: setCurrentFormValue(String jsonJSValue)");
		Question question = _getQuestion(idd);
		
		if (question != null) {
			
			// Get answer
			Answer answer = question.getAnswer();
			if (answer == null) {
				AppDataCollection appDc = AppDataCollection.getInstance();
				answer = new Answer(question.getIdq(), appDc.getCurrentIdgr(), question.getIdd(), "", "");
			}
			
			// Get new answer value
			GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
			Gson gson = gsonBuilder.create();
			JSFormValue jsFormValue = gson.fromJson(jsonJSValue, JSFormValue.class);
			
			// Set values
			String val = StringUtils.trim(jsFormValue.value);
			String dttime = StringUtils.trim(jsFormValue.dttime);
			answer.setVal(val);
			answer.setDttime(dttime);
			
			Logger.d("setFormValue:("+question.getIdd()+"): "+answer);
			question.setAnswer(answer);
		}
	}
	
	/**
	 * Parses JSON with value and dttime fields into the current form's answer. A missing answer is
	 * created for the current idgr, and both strings are trimmed before storing.
	 */
	@JavascriptInterface
	public void setCurrentFormValue(String jsonJSValue) {
		Question question = _getQuestion(getCurrentFormIdd());
		
		if (question != null) {
			
			// Get answer
			Answer answer = question.getAnswer();
			if (answer == null) {
				AppDataCollection appDc = AppDataCollection.getInstance();
				answer = new Answer(question.getIdq(), appDc.getCurrentIdgr(), question.getIdd(), "", "");
			}
			
			// Get new answer value
			GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
			Gson gson = gsonBuilder.create();
			JSFormValue jsFormValue = gson.fromJson(jsonJSValue, JSFormValue.class);
			
			// Set values
			String val = StringUtils.trim(jsFormValue.value);
			String dttime = StringUtils.trim(jsFormValue.dttime);
			answer.setVal(val);
			answer.setDttime(dttime);
			
			Logger.d("setCurrentFormValue:("+question.getIdd()+"): "+answer);
			// Writing the answer back is what attaches a freshly created Answer. Without it, a new
			// answer would be dropped.
			question.setAnswer(answer);
		}
	}

	/**
	 * Deprecated. A reference value is always stored with a trailing "||": "ABC" becomes "ABC||",
	 * while "ABC||" is left as it is. The normalization runs before the deprecation notice and
	 * before the question lookup.
	 */
	@Deprecated
	@JavascriptInterface
	public void setFormReferenceValue(String referenceValue) {
		if (!referenceValue.endsWith("||")) {
			referenceValue = referenceValue + "||";
		}

		printJsDeprecated(getName(), "setFormReferenceValue(referenceValue) Replaced by: setCurrentFormReferenceValue(referenceValue)");
		Question question = _getQuestion(getCurrentFormIdd());
		if (question != null) {
			question.setForcedReferenceValue(referenceValue);
		}
	}

	/**
	 * Sets the forced reference value of the current form and applies the same trailing "||" rule
	 * as setFormReferenceValue.
	 */
	@JavascriptInterface
	public void setCurrentFormReferenceValue(String referenceValue) {
		if (!referenceValue.endsWith("||")) {
			referenceValue = referenceValue + "||";
		}

		Question question = _getQuestion(getCurrentFormIdd());
		if (question != null) {
			question.setForcedReferenceValue(referenceValue);
		}
	}
	
	/**
	 * Clears the answer value of the question with the given idd for the current group id. The
	 * second argument is passed as false.
	 */
	@JavascriptInterface
	public void clearFormValue(int idd) {
		Question question = _getQuestion(idd);
		
		if (question != null) {
			AppDataCollection appDc = AppDataCollection.getInstance();
			int currentIdgr = appDc.getCurrentIdgr();
			
			question.clearAnswerValue(currentIdgr, false);
		}
	}
	
	/**
	 * Clears the current form's answer in the same way as clearFormValue.
	 */
	@JavascriptInterface
	public void clearCurrentFormValue() {
		Question question = _getQuestion(getCurrentFormIdd());
		
		if (question != null) {
			AppDataCollection appDc = AppDataCollection.getInstance();
			int currentIdgr = appDc.getCurrentIdgr();
			
			question.clearAnswerValue(currentIdgr, false);
		}
	}
	
	/**
	 * Deprecated. Appends one parsed AnswerExt to the question's list and does not check for
	 * duplicates, so two identical calls add two entries.
	 */
	@Deprecated
	@JavascriptInterface
	public void addFormValueExt(int idd, String jsonJSValueExt) {
		printJsDeprecated(getName(), "addFormValueExt(int idd, String jsonJSValueExt) Replaced by: addFormExtraValue(int idd, String jsonJSValueExt)");
		Question question = _getQuestion(idd);
		
		if (question != null) {

			GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
			Gson gson = gsonBuilder.create();

			// 1 - Get new AnswerExt json
			JSFormValueExt jsFormValueExt = gson.fromJson(jsonJSValueExt, JSFormValueExt.class);
			AnswerExt answerExt = jsFormValueExt.getAnswerExt();
			
			// 2 - Get Question's list of AnswersExt
			ArrayList<AnswerExt> listOfAnswersExt = question.getListOfAnswersExt();
			// A question without a list gets a new one. Storing it back through
			// setListOfAnswersExt is what attaches that new list.
			if (listOfAnswersExt == null) {
				listOfAnswersExt = new ArrayList<AnswerExt>();
			}

			// 3 - Add new AnswerExt
			listOfAnswersExt.add(answerExt);
			
			// 4 - Save list of AnswersExt
			question.setListOfAnswersExt(listOfAnswersExt);
		}
	}
	
	/**
	 * Deprecated. Empties the question's AnswerExt list in place and stores the same list back. A
	 * null list is left null.
	 */
	@Deprecated
	@JavascriptInterface
	public void clearFormValueExt(int idd) {
		printJsDeprecated(getName(), "addFormValueExt(int idd, String jsonJSValueExt) Replaced by: clearFormExtraValue(int idd)");
		Question question = _getQuestion(idd);
		
		if (question != null) {
			// 1 - Get Question's list of AnswersExt
			ArrayList<AnswerExt> listOfAnswersExt = question.getListOfAnswersExt();
			if (listOfAnswersExt != null) {
				// 3 - Clear list
				listOfAnswersExt.clear();
				
				// 4 - Save list of AnswersExt
				question.setListOfAnswersExt(listOfAnswersExt);
			}
		}
	}
	
	/**
	 * Appends one AnswerExtra, parsed from the script's JSON, to the question's extra-value list.
	 * The list is created when null and always stored back on the question. Repeated calls add
	 * entries again.
	 */
	@JavascriptInterface
	public void addFormExtraValue(int idd, String jsonJSValueExtra) {
		Question question = _getQuestion(idd);
		
		if (question != null) {
			AppDataCollection.getInstance();

			GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
			Gson gson = gsonBuilder.create();

			// 1 - Get new AnswerExtra json
			JSFormValueExtra jsFormValueExtra = gson.fromJson(jsonJSValueExtra, JSFormValueExtra.class);
			AnswerExtra answerExtra = jsFormValueExtra.getAnswerExtra();
			
			// 2 - Get Question's list of AnswersExtra
			ArrayList<AnswerExtra> listOfExtraValueAnswersExtra = question.getListOfExtraValueAnswersExtra();
			if (listOfExtraValueAnswersExtra == null) {
				listOfExtraValueAnswersExtra = new ArrayList<AnswerExtra>();
			}

			// 3 - Add new AnswerExtra
			listOfExtraValueAnswersExtra.add(answerExtra);
			
			// 4 - Save list of AnswersExtra
			question.setListOfExtraValueAnswersExtra(listOfExtraValueAnswersExtra);
		}
	}
	
	/**
	 * Empties the extra-value AnswerExtra list in place. The list object stays the same, and a
	 * null list is left untouched.
	 */
	@JavascriptInterface
	public void clearFormExtraValue(int idd) {
		Question question = _getQuestion(idd);
		
		if (question != null) {
			// 1 - Get Question's list of ExtraValueAnswersExtra
			ArrayList<AnswerExtra> listOfExtraValueAnswersExtra = question.getListOfExtraValueAnswersExtra();
			if (listOfExtraValueAnswersExtra != null) {
				// 3 - Clear list
				listOfExtraValueAnswersExtra.clear();
				
				// 4 - Save list of ExtraValueAnswersExtra
				question.setListOfExtraValueAnswersExtra(listOfExtraValueAnswersExtra);
			}
		}
	}
	
	/**
	 * Works like addFormExtraValue for media entries: it parses an AnswerExtraMedia, appends it,
	 * and stores the list, creating the list if it is null.
	 */
	@JavascriptInterface
	public void addFormExtraMediaValue(int idd, String jsonJSValueExtraMedia) {
		Question question = _getQuestion(idd);
		
		if (question != null) {

			GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
			Gson gson = gsonBuilder.create();

			// 1 - Get new AnswerExtraMedia json
			JSFormValueExtraMedia jsFormValueExtraMedia = gson.fromJson(jsonJSValueExtraMedia, JSFormValueExtraMedia.class);
			AnswerExtraMedia answerExtraMedia = jsFormValueExtraMedia.getAnswerExtraMedia();
			
			// 2 - Get Question's list of AnswersExtraMedia
			ArrayList<AnswerExtraMedia> listOfExtraValueAnswersExtraMedia = question.getListOfExtraValueAnswersExtraMedia();
			if (listOfExtraValueAnswersExtraMedia == null) {
				listOfExtraValueAnswersExtraMedia = new ArrayList<AnswerExtraMedia>();
			}

			// 3 - Add new AnswerExtraMedia
			listOfExtraValueAnswersExtraMedia.add(answerExtraMedia);
			
			// 4 - Save list of AnswersExtraMedia
			question.setListOfExtraValueAnswersExtraMedia(listOfExtraValueAnswersExtraMedia);
		}
	}
	
	/**
	 * Empties the media extra-value list in place when it exists.
	 */
	@JavascriptInterface
	public void clearFormExtraMediaValue(int idd) {
		Question question = _getQuestion(idd);
		
		if (question != null) {
			// 1 - Get Question's list of ExtraValueAnswersExtraMedia
			ArrayList<AnswerExtraMedia> listOfExtraValueAnswersExtraMedia = question.getListOfExtraValueAnswersExtraMedia();
			if (listOfExtraValueAnswersExtraMedia != null) {
				// 3 - Clear list
				listOfExtraValueAnswersExtraMedia.clear();
				
				// 4 - Save list of ExtraValueAnswersExtraMedia
				question.setListOfExtraValueAnswersExtraMedia(listOfExtraValueAnswersExtraMedia);
			}
		}
	}
	
	/**
	 * Asks the listener to abort the collection. showAlert is passed through as the event's only
	 * extra argument.
	 */
	@JavascriptInterface
	public void abortApplication(boolean showAlert) {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMDC_ABORT_COLLECTION, null, showAlert);
	}
	
	/**
	 * Only applies to a current form that is marked as a summary-PDF form. "/x.pdf" is stored
	 * unchanged, while "report.pdf" becomes "SUMMARY/report.pdf".
	 */
	@JavascriptInterface
	public void setCurrentFormSummaryPDF(String summaryPDFAssetFileName) {
		Question question = _getQuestion(getCurrentFormIdd());
		if (question != null && question.isSummaryPDF()) {
			// Relative names are resolved inside the SUMMARY folder
			if (summaryPDFAssetFileName.startsWith("/")) {
				question.setSummaryPDF(summaryPDFAssetFileName);
			} else {
				question.setSummaryPDF("SUMMARY/"+summaryPDFAssetFileName);
			}
			
		}
	}
	
	/**
	 * Serializes the current form's extra-info map as compact JSON, without the pretty printing
	 * the other getters use.
	 */
	@JavascriptInterface
	public String getCurrentFormExtraInfo() {
        Question question = _getQuestion(getCurrentFormIdd());
        HashMap<String, String> extraInfo = question.getExtraInfo();
        return new Gson().toJson(extraInfo, HashMap.class);
    }

    /**
     * Sets the print-summary title on the current questionnaire's extension. Nothing happens when
     * there is no extension.
     */
    @JavascriptInterface
    public void setPrintTitle(String value) {
		AppDataCollection appDc = AppDataCollection.getInstance();
		QuestionnaireExt questionnaireExt = appDc.getCurrentQuestionnaire().getQuestionnaireExt();
		if (questionnaireExt != null) {
		    questionnaireExt.setPrintSummaryTitle(value);
        }
	}

    /**
     * Sets the print-summary subtitle under the same rule as setPrintTitle.
     */
    @JavascriptInterface
    public void setPrintSubTitle(String value) {
		AppDataCollection appDc = AppDataCollection.getInstance();
		QuestionnaireExt questionnaireExt = appDc.getCurrentQuestionnaire().getQuestionnaireExt();
		if (questionnaireExt != null) {
		    questionnaireExt.setPrintSummarySubTitle(value);
        }
	}

    /**
     * Adds a flag with no specs, so it is stored as |FLAG|.
     */
    private String addFlagToString(String flowQuestion, String flag) {
        return addFlagToString(flowQuestion, flag, "");
    }

    /**
     * Removes any existing copy of the flag first, so adding is idempotent. Then it appends the
     * flag and collapses doubled pipes. Example: "|A|KC|" with KO gives "|A|KC||KO|", which
     * becomes "|A|KC|KO|". With specs "x" the same input becomes "|A|KC|KO:x|". An empty condition
     * becomes "|KO|".
     */
    private String addFlagToString(String flowQuestion, String flag, String specs) {
        String newCondition = removeFlagFromString(flowQuestion, flag);
        newCondition += "|" + flag + (specs.isEmpty() ? "|" : ":" + specs + "|");
        newCondition = StringUtils.replace(newCondition, "||", "|");
        return newCondition;
    }

    // Flags are stored in the condition as |FLAG| or |FLAG:specs|
    private String removeFlagFromString(String flowQuestion, String flag) {
        String newCondition = flowQuestion;
        String key = "|" + flag + "|";
        // The plain form |FLAG| is tried first. For example, "|A|KC|B|" without KC becomes
        // "|A|B|". The key includes both pipes, so KC does not match inside KCX.
        if (newCondition.indexOf(key) >= 0) {
            newCondition = StringUtils.replace(newCondition, key, "|");
        } else {
            // Falls back to the |FLAG:specs| form. The specs run up to the next pipe, so a stored
            // specs entry must end with "|".
            key = "|" + flag + ":";
            int idx = newCondition.indexOf(key);
            if (idx >= 0) {
                idx += key.length();
                int idx2 = newCondition.indexOf("|", idx);
                // For "|A|LEU:x|B|" the key is found at 2, idx becomes 7 and idx2 is 8. oldVal is
                // "|LEU:x", and replacing it gives "|A||B|".
                String oldVal = newCondition.substring(idx - key.length(), idx2);
                newCondition = StringUtils.replace(newCondition, oldVal, "|");
            }
        }
        // Collapses the double pipe that the removal leaves behind, so "|A||B|" becomes "|A|B|".
        newCondition = StringUtils.replace(newCondition, "||", "|");
        return newCondition;
    }

	/**
	 * Script entry point for flags without specs. With FORM_FLAG_LOAD_EXTERNAL_URL this reports an
	 * error, because that flag needs specs.
	 */
	@JavascriptInterface
	public void addCurrentFormFlag(int flag) {
        addCurrentFormFlag(getCurrentFormIdd(), flag, "");
	}

	/**
	 * Overload that passes specs. Only the LEU flag uses them; every other flag ignores specs.
	 */
	@JavascriptInterface
    public void addCurrentFormFlag(int flag, String specs) {
        addCurrentFormFlag(getCurrentFormIdd(), flag, specs);
    }

	/**
	 * Maps each JSForm flag constant to its token in the condition string and adds it. An unknown
	 * flag, or LEU with null or empty specs, leaves the condition unchanged. The condition is
	 * still written back afterwards.
	 */
	private void addCurrentFormFlag(int idd, int flag, String specs) {
        Question question = _getQuestion(idd);
        if (question != null) {
            String condizione = question.getCondizione();
            switch (flag) {
                case JSForm.FORM_FLAG_KDC_MANDATORY:
                    condizione = addFlagToString(condizione, "KC");
                    break;
                case JSForm.FORM_FLAG_KDC_OPTIONAL:
                    condizione = addFlagToString(condizione, "KO");
                    break;
                case JSForm.FORM_FLAG_USE_CAMERA_IF_KDC_UNAVAILABLE:
                    condizione = addFlagToString(condizione, "KUC");
                    break;
                case JSForm.FORM_FLAG_BARCODE_CAMERA_MANDATORY:
                    condizione = addFlagToString(condizione, "BC");
                    break;
                case JSForm.FORM_FLAG_BARCODE_CAMERA_OPTIONAL:
                    condizione = addFlagToString(condizione, "BO");
                    break;
                case JSForm.FORM_FLAG_BARCODE_CAMERA_FRONT:
                    condizione = addFlagToString(condizione, "CF");
                    break;
                case JSForm.FORM_FLAG_BARCODE_INTERNAL_MANDATORY:
                    condizione = addFlagToString(condizione, "BSC");
                    break;
                case JSForm.FORM_FLAG_LOAD_EXTERNAL_URL:
                    if (specs == null || specs.isEmpty()) {
                        printJsError(getName(), "addCurrentFormFlag(int flag, String specs)", "specs must be valued.");
                    } else {
                        condizione = addFlagToString(condizione, "LEU", specs);
                    }
                    break;
            }
			question.setCondizione(condizione);
        }
    }

	/**
	 * Removes a flag from the current form's condition.
	 */
	@JavascriptInterface
	public void removeCurrentFormFlag(int flag) {
		removeCurrentFormFlag(getCurrentFormIdd(), flag);
	}

	/**
	 * Maps the flag constant to its token and removes it. LEU is stored with specs, so it is
	 * removed through the |FLAG:specs| branch of removeFlagFromString. An unknown flag leaves the
	 * condition as it was.
	 */
	private void removeCurrentFormFlag(int idd, int flag) {
		Question question = _getQuestion(getCurrentFormIdd());
        if (question != null) {
            String condizione = question.getCondizione();
            switch (flag) {
                case JSForm.FORM_FLAG_KDC_MANDATORY:
                    condizione = removeFlagFromString(condizione, "KC");
                    break;
                case JSForm.FORM_FLAG_KDC_OPTIONAL:
                    condizione = removeFlagFromString(condizione, "KO");
                    break;
                case JSForm.FORM_FLAG_USE_CAMERA_IF_KDC_UNAVAILABLE:
                    condizione = removeFlagFromString(condizione, "KUC");
                    break;
                case JSForm.FORM_FLAG_BARCODE_CAMERA_MANDATORY:
                    condizione = removeFlagFromString(condizione, "BC");
                    break;
                case JSForm.FORM_FLAG_BARCODE_CAMERA_OPTIONAL:
                    condizione = removeFlagFromString(condizione, "BO");
                    break;
                case JSForm.FORM_FLAG_BARCODE_CAMERA_FRONT:
					condizione = removeFlagFromString(condizione, "CF");
					break;
                case JSForm.FORM_FLAG_BARCODE_INTERNAL_MANDATORY:
                    condizione = removeFlagFromString(condizione, "BSC");
                    break;
                case JSForm.FORM_FLAG_LOAD_EXTERNAL_URL:
                    condizione = removeFlagFromString(condizione, "LEU");
                    break;
            }
			question.setCondizione(condizione);
		}
	}
	
	/**
	 * Returns the current group id, or 0 if the lookup throws.
	 */
	@JavascriptInterface
    public int getCurrentDataCollectionIdgr() {
	    int idgr = 0;
	    try {
            AppDataCollection appDc = AppDataCollection.getInstance();
            idgr = appDc.getCurrentIdgr();
        } catch (Exception e) {}
	    return idgr;
    }

    /**
     * Updates the current form's title, then fires EVENT_ID_JSMDC_SET_FORM_TITLE with no extra
     * arguments. Nothing is fired when there is no current question.
     */
    @JavascriptInterface
    public void setCurrentFormTitle(String title) {
        Question question = _getQuestion(getCurrentFormIdd());
        if (question != null) {
            question.setTitle(title);
            fireJSMEvent(JSMEventID.EVENT_ID_JSMDC_SET_FORM_TITLE, null);
        }
    }

    /**
     * Returns the current form's media paths as a pretty-printed JSON array. Everything that can
     * fail, including the call on the question, sits inside the try, so an error yields "".
     */
    @JavascriptInterface
    public String getCurrentFormMediaPaths() {
        Question question = _getQuestion(getCurrentFormIdd());
        String formJson = "";
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            formJson = gson.toJson(question.getMediaPaths(), ArrayList.class);
        } catch (Exception e) {
            printJsException(getName(), "getCurrentFormMediaPaths()", e);
            Logger.e(e);
        }
        return formJson;
    }
    
    /**
     * Deletes the stored manual lookup sort order for the given idd, keyed by the question's idq.
     * Failures, including a missing question, are reported and logged instead of reaching the
     * script.
     */
    @JavascriptInterface
    public void clearLookupManualSortOrder(int idd) {
        Question question = _getQuestion(idd);
        try {
            AppDb.getInstance().getDAOFactory().getDAOTabGenLocalSortOrder().deleteRecord(question.getIdq(), idd);
        } catch (Exception e) {
            printJsException(getName(), "clearLookupManualSortOrder(idd)", e);
            Logger.e(e);
        }
    }

    /**
     * Deletes the stored manual lookup sort order for the current form, using the same keys and
     * error handling as clearLookupManualSortOrder.
     */
    @JavascriptInterface
    public void clearCurrentFormLookupManualSortOrder() {
        Question question = _getQuestion(getCurrentFormIdd());
        try {
            AppDb.getInstance().getDAOFactory().getDAOTabGenLocalSortOrder().deleteRecord(question.getIdq(), question.getIdd());
        } catch (Exception e) {
            printJsException(getName(), "clearCurrentFormLookupManualSortOrder()", e);
            Logger.e(e);
        }
    }

    /**
     * Status of the questionnaire that is open now.
     */
    @JavascriptInterface
    public String getCurrentStatus() {
        AppDataCollection appDc = AppDataCollection.getInstance();
        int idq = appDc.getCurrentQuestionnaire().getIdq();
        return getStatus(idq);
	}

    /**
     * Each of the three counts is read in its own try, so one failing source leaves only that
     * count at 0. Example: drafts fail, the send cache holds 3 and stored groups number 5, so the
     * result is JSAppStatus(0, 3, 5) as pretty JSON.
     */
    @JavascriptInterface
    public String getStatus(int idq) {
        int parpoDrafts = 0;
        int parpoSend = 0;
        int parpoStored = 0;

        try {
            parpoDrafts = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts().getCountOfQuestionnaire(idq);
        } catch (Exception e) {
        }
        try {
            parpoSend = AppCache.getCacheFileToSendInstance().count(idq);
        } catch (Exception e) {
        }
        try {
            parpoStored = AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().getCountOfQuestionnaire(idq);
        } catch (Exception e) {
        }

        JSAppStatus status = new JSAppStatus(parpoDrafts, parpoSend, parpoStored);
		String json = new GsonBuilder().setPrettyPrinting().create().toJson(status, JSAppStatus.class);
		return json;
	}

    /**
     * Sets the icon of the questionnaire that is open now.
     */
    @JavascriptInterface
    public void setCurrentIcon(String image) {
        AppDataCollection appDc = AppDataCollection.getInstance();
        int idq = appDc.getCurrentQuestionnaire().getIdq();
        setIcon(idq, image);
    }

    /**
     * Sends the questionnaire id and image to the listener as a set-icon event.
     */
    @JavascriptInterface
    public void setIcon(int idq, String image) {
        fireJSMEvent(JSMEventID.EVENT_ID_JSMDC_SET_APP_ICON, null, idq, image);
    }

    @JavascriptInterface
    public void resetCurrentIcon() {
        AppDataCollection appDc = AppDataCollection.getInstance();
        int idq = appDc.getCurrentQuestionnaire().getIdq();
        resetIcon(idq);
    }

    /**
     * Uses the same set-icon event as setIcon, with "" as the image.
     */
    @JavascriptInterface
    public void resetIcon(int idq) {
        fireJSMEvent(JSMEventID.EVENT_ID_JSMDC_SET_APP_ICON, null, idq, "");
    }

    /**
     * Deprecated. Forwards the interval in milliseconds to the listener as a start-timer event.
     */
    @JavascriptInterface
    public void startTimer(int millis) {
        printJsDeprecated(getName(), "startTimer(int millis) Replaced by: JSMSync.startLiveData(int millis)");
        fireJSMEvent(JSMEventID.EVENT_ID_JSMDC_START_TIMER, null, millis);
    }

    @JavascriptInterface
    public void stopTimer() {
        printJsDeprecated(getName(), "stopTimer() Replaced by: JSMSync.stopLiveData()");
        fireJSMEvent(JSMEventID.EVENT_ID_JSMDC_STOP_TIMER, null);
    }

    /**
     * Start and stop of NFC reading are handled by the listener. This call only fires the start
     * event.
     */
    @JavascriptInterface
    public void startNfcReader() {
        fireJSMEvent(JSMEventID.EVENT_ID_JSMDC_START_NFC_READER, null);
    }

    @JavascriptInterface
    public void stopNfcReader() {
        fireJSMEvent(JSMEventID.EVENT_ID_JSMDC_STOP_NFC_READER, null);
    }
	
	
	
	/**
	 * Name of this Java Script Method
	 * 
	 * @return the name exposed to scripts
	 */
	public final static String getName() {
		return "JSMDc";
	}
	
}
