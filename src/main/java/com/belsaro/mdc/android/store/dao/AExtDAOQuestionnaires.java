package com.belsaro.mdc.android.store.dao;

import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.ParamTableQuestionnaireLastAccess;
import com.belsaro.mdc.android.model.ParamTableQuestionnaireLastSync;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.Questionnaire;
import com.belsaro.mdc.android.model.QuestionnaireExt;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.Translation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public class AExtDAOQuestionnaires extends DAOQuestionnaires implements AppConfig.ParamsKeys {

	private AExtDAOTranslation daoT = null;

	AExtDAOQuestionnaires (AppDb db){
		super(db);
		daoT = new AExtDAOTranslation(db);
	}


	/**
	 * Returns q unchanged when there is no active language, no translation, or the translation
	 * text is empty. Lookup errors are only logged. A translated result is a new object that keeps
	 * idq, lang, enabled, the extension and the last access and sync times set on q.
	 */
	private AExtQuestionnaire getTranslatedQuestionnaire(AExtQuestionnaire q){
		String lang = AppLang.getInstance().getLang();
		
		
		if (q != null && lang.length() > 0){
			try {
				// Translation type 4: questionnaire
				Translation translation = daoT.getRecord(lang, q.getIdq(), 0, 4);
				if (translation != null){
					
					// Get real question translation
					String textTranslation = translation.getTranslation();
					if (textTranslation.length() > 0){
						AExtQuestionnaire tq = new AExtQuestionnaire(q.getIdq(), textTranslation, q.getLang(), q.getEnabled(), q.getQuestionnaireExt());
						tq.setLastAccessTime(q.getLastAccessTime());
						tq.setmLastSyncTime(q.getLastSyncTime());
						return tq;
					}
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		
		return q;
	}	


	/**
	 * Returns null if the extension lookup fails, and the failure is only logged.
	 */
	private QuestionnaireExt getQExt(int idq){
		QuestionnaireExt qExt = null;
		try {
			DAOQuestionnairesExt daoQExt = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt();
			qExt = daoQExt.getRecord(idq);
		} catch (Exception e) {
			Logger.e(e);
		}
		return qExt;
	}

	/**
	 * Last access and last sync are loaded independently, so a failure in one still lets the other
	 * be set.
	 */
	private AExtQuestionnaire getAExtQ(Questionnaire q, QuestionnaireExt qExt){
		AExtQuestionnaire aext = new AExtQuestionnaire(q, qExt);
		AppDb appDb = AppDb.getInstance();
		DAOParamTable daoParamTable = appDb.getDAOFactory().getDAOParamTable();


		// Get last access time
		try {
			ParamTableQuestionnaireLastAccess ptLastAccess = new ParamTableQuestionnaireLastAccess(daoParamTable.getRecord("questionnaire_last_access", String.valueOf(q.getIdq())));
			aext.setLastAccessTime(ptLastAccess.getLastAccessTime());
		} catch (Exception e) {
			Logger.e(e);
		}	
		
		
		// Get last sync time
		try {
			ParamTableQuestionnaireLastSync ptLastSync = new ParamTableQuestionnaireLastSync(daoParamTable.getRecord("questionnaire_last_sync", String.valueOf(q.getIdq())));
			aext.setmLastSyncTime(ptLastSync.getLastSyncTime());
		} catch (Exception e) {
			Logger.e(e);
		}

		return aext;
	}


	/**Retrieve specified record.  
	 * @param idq 
	 * @return the questionnaire
	 **/
	@Override
	public AExtQuestionnaire getRecord(int idq) throws Exception {
		// A null q from super would make getAExtQ throw, since it reads q.getIdq().
		Questionnaire q = super.getRecord(idq);
		QuestionnaireExt qExt = getQExt(idq);

		AExtQuestionnaire aext = getAExtQ(q, qExt);

		aext = getTranslatedQuestionnaire(aext);	
		return aext;
	}

	/**Retrieve all records.  
	 * @return a list of subclass that extends Dao
	 **/
	@Override
	public List<AExtQuestionnaire> getRecord() throws Exception {
		List<Questionnaire> lQ = super.getRecord();

		List<AExtQuestionnaire> lResult = new ArrayList<AExtQuestionnaire>();
		for (Questionnaire q : lQ) {
			QuestionnaireExt qExt = getQExt(q.getIdq());
			AExtQuestionnaire aext = getAExtQ(q, qExt);
			aext = getTranslatedQuestionnaire(aext);
			lResult.add(aext);
		}

		return lResult;
	}





	/**Retrieve enabled records.  
	 * @param orderedAlphabetically whether to return the enabled questionnaires ordered alphabetically or not
	 * @return a list of subclass that extends Dao
	 **/
	public List<AExtQuestionnaire> getEnabledQuestionnaire(boolean orderedAlphabetically) throws Exception {
		// Each questionnaire costs one extension lookup, two param lookups and one translation
		// lookup. Sorting happens after translation, so the order follows the translated text as
		// the Comparable defines it.
		List<Questionnaire> qs = super.getEnabledQuestionnaire();

		// преобразуем их в AExtQuestionnaire
		List<AExtQuestionnaire> lResult = new ArrayList<AExtQuestionnaire>();
		for (Questionnaire q : qs) {
			QuestionnaireExt qExt = getQExt(q.getIdq());
			AExtQuestionnaire aext = getAExtQ(q, qExt);
			aext = getTranslatedQuestionnaire(aext);
			lResult.add(aext);
		}

		if (orderedAlphabetically){
			Collections.sort(lResult);
		}
		return lResult;
	}

	/**Update specified record.
	 * @param dao subclass that extends Dao
	 * @return
	 **/
	@Override
	public int updateRecord(Object dao, boolean synchDateStatus) throws Exception {
		// Сохраним расширение вопросника
		AExtQuestionnaire qExt = (AExtQuestionnaire) dao;
		try {			
			AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt().updateRecord(qExt.getQuestionnaireExt(), synchDateStatus);
		} catch (Exception e) {
			Logger.e(e);
		}

		// Setup last access of questionnaire
		try {
			AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(new ParamTableQuestionnaireLastAccess(qExt.getIdq(), qExt.getLastAccessTime()), true);
		} catch (Exception e) {
			Logger.e(e);
		}

		// Setup last synch time
		try {
			AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(new ParamTableQuestionnaireLastSync(qExt.getIdq(), qExt.getLastSyncTime()), true);
		} catch (Exception e) {
			Logger.e(e);
		}

		// Сохраним сам вопросник
		return _updateRecordWithoutDescription(dao, synchDateStatus);
	}	


	/**Update specified record without update description! You can activate or deactivate a questionnaire.
	 * @param dao subclass that extends Dao
	 * @return
	 */
	private int _updateRecordWithoutDescription(Object dao,boolean synchDateStatus) throws Exception {
		Questionnaire q = (Questionnaire) dao;
		int indx =0; 
		// Prepara la stringa di aggiornamento
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(AppDb.TABLE_QUESTIONNAIRES.getName()).append(" SET ");
		sb.append(" lang = ? ");
		sb.append(",enable = ? ");
		sb.append(",modified = ? ");
		sb.append(" WHERE  idq = ? ");
		// update
		DAOStatement pstatement = DAOStatement.prepareStatement(sb.toString());
		pstatement.setString(++indx, q.getLang());
		pstatement.setInt(++indx, q.getEnabled());
		// The modified column stores synchDateStatus as 1 or 0.
		pstatement.setInt(++indx, (synchDateStatus) ? 1 : 0);
		pstatement.setInt(++indx, q.getIdq());
		return executeUpdateSQL(pstatement);

	}	



	/**
	 * Passing null makes the overload build the counter table list from TabGenDef.
	 */
	public int getRecordCounter(int idq){
		return getRecordCounter(idq, null);
	}


	/**
	 * Returns -1 when there are no counter tables, no matching lookup question, or an error. Table
	 * names are compared lower-cased, and the first matching question wins.
	 */
	public int getRecordCounter(int idq, List<String> aggLookupTable){
		int recordCounter = -1;

		try {
			// Get aggregatelookup table name
			if (aggLookupTable == null){
				// Retrieve database (region)
				AExtDAOTabGenDef daoTabGenDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef();
				aggLookupTable = new ArrayList<String>();

				List<TabGenDef> listTabGenDef = daoTabGenDef.getRecordUsedAsCounter();
				if (listTabGenDef != null){
					for (TabGenDef tabGenDef : listTabGenDef) {
						// Lower-cased so it can be compared with the lower-cased lookup names
						// below.
						aggLookupTable.add(tabGenDef.getTabName().toLowerCase());
					}
				}
			}

			if (aggLookupTable.size() > 0){

				// Retrieve questions using aggregateLookupTable
				AppDb appDb = AppDb.getInstance();
				DAOQuestions daoQs = appDb.getDAOFactory().getDAOQuestions();
				List<Question> listQ = daoQs.getQuestionsOfQuestionnaire(idq);
				for(int i=0, length = listQ.size(); i < length; i++){
					Question qs = listQ.get(i);

					// Lookup and calculated question types
					if ((qs.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA 	|| 
							qs.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ 	|| 
							qs.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA 	|| 
							qs.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS	||
							qs.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA)){ 

						String tabName = qs.getLookupTableName();	
						if (aggLookupTable.contains(tabName.toLowerCase())){
							// An empty filter counts every row of the table.
							recordCounter = appDb.getDAOFactory().getDAOTabGen().getRecordCount(tabName,"");
							break;
						}
					}
				}


			}




		} catch (Exception e) {
			Logger.e(e);
		}

		return recordCounter;
	}






}
