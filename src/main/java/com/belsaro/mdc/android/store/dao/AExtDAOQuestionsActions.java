package com.belsaro.mdc.android.store.dao;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.QuestionAction;
import com.belsaro.mdc.android.model.Translation;

import java.util.ArrayList;
import java.util.List;

public class AExtDAOQuestionsActions extends DAOQuestionsActions implements AppConfig.ParamsKeys {

	private AExtDAOTranslation daoT = null;

	AExtDAOQuestionsActions (AppDb db){
		super(db);
		daoT = new AExtDAOTranslation(db);
	}


	/**
	 * Looks first for a translation tied to this questionnaire, then falls back to the general one
	 * for the same idd and ida. An empty text counts as missing.
	 */
	private QuestionAction getTranslatedQuestionAction(QuestionAction qa){
		String lang = AppLang.getInstance().getLang();

		if (qa != null && lang.length() > 0){
			try {
				// Cerca la traduzione associata al questionario (translation type 5: question action)
				Translation translation = daoT.getRecord(lang, qa.getIdd(),qa.getIda(), String.valueOf(qa.getIdq()), 5);

				if (translation == null || translation.getTranslation().length() == 0){
					translation = daoT.getRecord(lang, qa.getIdd(),qa.getIda(), 5);
				}


				if (translation != null && translation.getTranslation().length() > 0){
					// The argument order must match the QuestionAction constructor.
					return new QuestionAction(qa.getAction(),qa.getActionp1(),qa.getActionp2(),qa.getCustom1(),
							qa.getCustom10(),qa.getCustom2(),qa.getCustom3(),qa.getCustom4(),qa.getCustom5(),qa.getCustom6(),
							qa.getCustom7(),qa.getCustom8(), qa.getCustom9(), translation.getTranslation(), qa.getImg(),
							qa.getIda(), qa.getIdd(), qa.getIdq());
				}


			} catch (Exception e) {
				Logger.e(e);
			}
		}

		return qa;
	}	


	/**Retrieve specified record.  
	 * @param idq 
	 * @param idd 
	 * @param ida
	 * @return the question action
	 **/
	@Override
	public QuestionAction getRecord(int idq, int idd, int ida) throws Exception {
		QuestionAction qa = super.getRecord(idq, idd, ida);
		qa = getTranslatedQuestionAction(qa);
		return qa;
	}

	/**Retrieve all records.  
	 * @return a list of subclass that extends Dao
	 **/
	@SuppressWarnings("rawtypes")
	@Override
	public List getRecord() throws Exception {
		List<QuestionAction> lQ = super.getRecord();

		List<QuestionAction> lResult = new ArrayList<QuestionAction>();
		for (QuestionAction q : lQ) {
			q = getTranslatedQuestionAction(q);
			lResult.add(q);
		}

		// Return result
		return lResult;
	}

	/**Retrieve all questionsActions filtered by idq and idd 
	 * @param idq 
	 * @param idd
	 * @return a list of subclass that extends Dao
	 **/
	@SuppressWarnings("unchecked")
	@Override
	public List<QuestionAction> getQuestionsActionsOfQuestion(int idq, int idd) throws Exception {
		List<QuestionAction> qAs = super.getQuestionsActionsOfQuestion(idq, idd);
		List<QuestionAction> lResult = new ArrayList<QuestionAction>();
		for (QuestionAction qA : qAs) {
			qA = getTranslatedQuestionAction(qA);
			lResult.add(qA);
		}
		return lResult;
	}

}
