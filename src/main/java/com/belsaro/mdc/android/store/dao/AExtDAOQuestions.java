package com.belsaro.mdc.android.store.dao;

import com.google.gson.Gson;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.Translation;
import com.belsaro.mdc.android.model.specs.QImageHeader;

import java.util.ArrayList;
import java.util.List;

public class AExtDAOQuestions extends DAOQuestions implements AppConfig.ParamsKeys {

	private AExtDAOTranslation daoT = null;

	AExtDAOQuestions (AppDb db){
		super(db);
		daoT = new AExtDAOTranslation(db);
	}


	/**
	 * Returns q unchanged without a language or translation, or on error. The translated text is
	 * used even when it is empty. An image translation rewrites the path inside the "|QHI:...|"
	 * spec in condizione.
	 */
	private Question getTranslatedQuestion(Question q){
		String lang = AppLang.getInstance().getLang();

		if (q != null && lang.length() > 0){
			try {
				// Translation type 2: question
				Translation translation = daoT.getRecord(lang, q.getIdq(),q.getIdd(), 2);
				if (translation != null){
					// Get real question translation
					String textTranslation = StringUtils.trim(translation.getTranslation());
					String condizione = StringUtils.trim(q.getCondizione());

					// --------------------------------------------------------------------
					// Check if question has an image translation
					// --------------------------------------------------------------------
					String imgTransation = StringUtils.trim(translation.getCustom1());
					if (!imgTransation.isEmpty()){
						// Search for specification 
						final String HEADER_SEARCH = "|QHI:";
						// When the marker is missing, indexOf returns -1 and start becomes 4,
						// which is below the marker length of 5, so the block is skipped. With the
						// marker at 0, start is 5.
						int start = condizione.indexOf(HEADER_SEARCH);
						start += HEADER_SEARCH.length();

						int end = 0;
						String json = "";
						if (start >= HEADER_SEARCH.length()){

							// Extract QImageHeader Json
							end =  condizione.indexOf("|", start);
							json = condizione.substring(start, end);

							try {
								// Convert to java and replace PATH
								Gson gson = new Gson();
								QImageHeader header;

								header = gson.fromJson(json, QImageHeader.class);
								header.setPath(imgTransation);

								// Back to json
								String newJson = gson.toJson(header);

								// Replace original specification
								condizione = StringUtils.replace(condizione, ("|QHI:" + json + "|"),  ("|QHI:" + newJson + "|"));

							} catch (Exception e) {
								// Keep the original condition if the header can't be parsed
							}
						}
					}

					// return question
					return  new Question(q.getIdq(), q.getIdd(), textTranslation, 
							q.getTipo(), q.getIdri(), q.getQorder(), q.getValdef(), q.getRequired(), q.getCondizioneval(), condizione, 
							q.getCondizionep1(), q.getCondizionep2(), q.getAzione(), q.getAzioneelse(), q.getAzionep1(), q.getAzionep2(), 
							q.getAzioneelsep1(), q.getAzioneelsep2(), q.getCustom1(), q.getCustom2(), q.getCustom3(), q.getCustom4(), q.getCustom5());
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		return q;
	}	


	/**Retrieve specified record.  
	 * @param idq 
	 * @param idd 
	 * @return the question
	 **/
	@Override
	public Question getRecord(int idq, int idd) throws Exception {
		Question q = super.getRecord(idq, idd);
		q = getTranslatedQuestion(q);
		return q;
	}


	/**Retrieve all records.  
	 * @return a list of subclass that extends Dao
	 **/
	@Override
	public List<Question> getRecord() throws Exception {
		List<Question> lQ = super.getRecord();

		List<Question> lResult = new ArrayList<Question>();
		for (Question q : lQ) {
			q = getTranslatedQuestion(q);
			lResult.add(q);
		}

		// Return result
		return lResult;
	}

	/**Retrieve all questions filtered by idq  
	 * @param idq 
	 * @return a list of subclass that extends Dao
	 **/
	@Override
	public List<Question> getQuestionsOfQuestionnaire(int idq) throws Exception {
		List<Question> questions = null;

		questions = super.getQuestionsOfQuestionnaire(idq);

		List<Question> lResult = new ArrayList<Question>();
		for (Question q : questions) {
			q = getTranslatedQuestion(q);
			lResult.add(q);
		}

		return lResult;
	}

}
