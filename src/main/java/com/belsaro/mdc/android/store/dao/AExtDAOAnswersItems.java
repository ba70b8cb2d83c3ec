/*
 * Returns answer items with their text replaced by the current language's translation when one
 * exists. Each read override calls super, then maps every item through getTranslatedAnswerItem,
 * which queries the AExtDAOTranslation built in the constructor. A missing, empty or failing
 * lookup keeps the original item.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Translation;

import java.util.ArrayList;

public class AExtDAOAnswersItems extends DAOAnswersItems implements AppConfig.ParamsKeys {

	private AExtDAOTranslation daoT = null;  
	
	AExtDAOAnswersItems(AppDb appDb) {
		super(appDb);
		daoT = new AExtDAOTranslation(appDb);
	}

	// Returns the item translated into the current language, or the item itself if no translation exists
	private AnswerItem getTranslatedAnswerItem(AnswerItem item){
		String langCode = AppLang.getInstance().getLang();
		// An empty language code skips the lookup, as does a null item, which is returned as null.
		if( item != null && langCode.length() > 0 ){
			try {

				Translation translatedObj = daoT.getRecord(langCode, item.getIdri(), item.getIdi(), 1);
				if( translatedObj != null && translatedObj.getTranslation().length() > 0 ){
					// Builds a new item rather than changing the one from super, copying
					// varreturn, idi, idri and itemorder and taking only the text from the
					// translation.
					return new AnswerItem(translatedObj.getTranslation(), item.getVarreturn(), item.getIdi(), item.getIdri(), item.getItemorder());
				}

			} catch (Exception e) {
				Logger.e(e);
			}
		}
		return item;
	}
	
	@Override
	public AnswerItem getRecord(int idq, int idi) throws Exception {
		AnswerItem item = super.getRecord(idq, idi);
		return getTranslatedAnswerItem(item);
	}
	
	@Override
	public ArrayList<AnswerItem> getRecord() throws Exception {
		// The result keeps the order and size of super's list, with one entry per item.
		ArrayList<AnswerItem> originalList = (ArrayList<AnswerItem>) super.getRecord();
		ArrayList<AnswerItem> translatedList = new ArrayList<AnswerItem>();

		for(AnswerItem item : originalList){
			translatedList.add(getTranslatedAnswerItem(item));
		}
		return translatedList;
	}	
	
	@Override
	public ArrayList<AnswerItem> getAvailableAnswerItems(int idq) throws Exception {
		ArrayList<AnswerItem> originalList = (ArrayList<AnswerItem>) super.getAvailableAnswerItems(idq);
		ArrayList<AnswerItem> translatedList = new ArrayList<AnswerItem>();

		for(AnswerItem item : originalList){
			translatedList.add(getTranslatedAnswerItem(item));
		}
		return translatedList;
	}
}
