/*
 * Wraps the tab-gen-acq DAO so its three overridden reads return records translated into the app's
 * current language. Each record from the base class is looked up in the translation table by its
 * two ids with type 3. A translation with non-empty text yields a copy that carries that text; in
 * every other case the record comes back unchanged.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.TabGenAcq;
import com.belsaro.mdc.android.model.Translation;

import java.util.ArrayList;
import java.util.List;

public class AExtDAOTabGenAcq extends DAOTabGenAcq implements AppConfig.ParamsKeys{


	/**
	 * Created in the constructor on the same database; every translation lookup in this class goes
	 * through it.
	 */
	private AExtDAOTranslation daoT = null;
	
	AExtDAOTabGenAcq(AppDb appDb) {
		super(appDb);
		daoT = new AExtDAOTranslation(appDb);
	}

	
	/**
	 * Returns a new TabGenAcq with all other fields copied and the translated text as the eleventh
	 * constructor argument, so the input object is never modified. A null input, an empty language
	 * code, no matching row, empty text or a lookup exception all return the input as is;
	 * exceptions are only logged.
	 */
	private TabGenAcq getTranslatedTabGenAcq( TabGenAcq tabGenAcq ){

		String langCode = AppLang.getInstance().getLang();

		if( tabGenAcq == null || langCode.length() <= 0 ){
		} else {
			try {
				// ATTENZIONE: va passato ID invece di IDK
				Translation t = daoT.getRecord( langCode, tabGenAcq.getIdgracq(), tabGenAcq.getIdacq(), 3 );
				// Idgracq is bound as the translation id and idacq as idt. An empty translation
				// string counts as no translation.
				if( t != null && t.getTranslation().length() > 0){
					// traduco
					return new TabGenAcq( tabGenAcq.getCustom1(), tabGenAcq.getCustom10(), tabGenAcq.getCustom2(), 
							tabGenAcq.getCustom3(), tabGenAcq.getCustom4(), tabGenAcq.getCustom5(), 
							tabGenAcq.getCustom6(), tabGenAcq.getCustom7(), tabGenAcq.getCustom8(), 
							tabGenAcq.getCustom9(), t.getTranslation(), tabGenAcq.getAcqorder(), 
							tabGenAcq.getIdacq(), tabGenAcq.getIdgracq(), tabGenAcq.getReadonly(), 
							tabGenAcq.getTipo() );
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		// non ha trovato traduzione
		return tabGenAcq;
	}
	
	
	@Override
	public TabGenAcq getRecord(int idgracq, int idacq ) throws Exception {
		TabGenAcq tabGenAcq = super.getRecord( idgracq, idacq );
		// A null from the base lookup passes through as null, because the translator returns null
		// input unchanged.
		tabGenAcq = getTranslatedTabGenAcq(tabGenAcq);
		return tabGenAcq;
	}
	
	
	@Override
	public List getRecord() throws Exception {
		List<TabGenAcq> list = super.getRecord();
		
		// translate
		List<TabGenAcq> listOut = new ArrayList( list.size() );
		// The output list keeps the base order and size; any null element is passed through as
		// null.
		for(TabGenAcq  tabGenAcq : list){
			listOut.add( getTranslatedTabGenAcq(tabGenAcq) );
		}		

		return listOut;
	}
	
	
	
	
	
	
	@Override
	public List<TabGenAcq> getAvailableTabGenAcq(int idgracq)
			throws Exception {
		
		List<TabGenAcq> list = super.getAvailableTabGenAcq(idgracq);
		
		// translate
		List<TabGenAcq> listOut = new ArrayList( list.size() );
		// Same per-element translation as the unfiltered list, applied to the rows the base class
		// returns for this group.
		for(TabGenAcq  tabGenAcq : list){
			listOut.add( getTranslatedTabGenAcq(tabGenAcq) );
		}		

		return listOut;
	}

	
}
