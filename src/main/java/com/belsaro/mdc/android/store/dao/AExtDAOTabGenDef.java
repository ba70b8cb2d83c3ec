/*
 * Wraps the tab-gen-def DAO so table definitions come back with their description and up to twenty
 * value descriptions taken from the current language's translation. The translation row is found
 * by table name as key with type 6. Its text becomes the table description, and its first custom
 * field is parsed as JSON whose descval01 to descval20 keys feed the twenty value-description
 * setters. The object returned by the base class is modified in place and handed back. An extra
 * query for definitions whose flag3 is above zero goes through the same translation.
 */
package com.belsaro.mdc.android.store.dao;

import com.google.gson.Gson;
import com.belsaro.android.lib.db.DAOStatement;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.Translation;

import java.util.ArrayList;
import java.util.List;

public class AExtDAOTabGenDef extends DAOTabGenDef implements AppConfig.ParamsKeys{


	/**
	 * Created in the constructor on the same database and used for every translation lookup here.
	 */
	private AExtDAOTranslation daoT = null;
	
	AExtDAOTabGenDef(AppDb appDb) {
		super(appDb);
		daoT = new AExtDAOTranslation(appDb);
	}


	/**
	 * Returns the same instance it receives, possibly modified. A null input or an empty language
	 * code skips the lookup. Any exception from the lookup is logged and the object keeps whatever
	 * fields were already set.
	 */
	private TabGenDef getTranslatedTabGenDef( TabGenDef tabGenDef ){

		String langCode = AppLang.getInstance().getLang();

		if( tabGenDef == null || langCode.length() <= 0 ){
		} else {
			try {
				// ATTENZIONE: sull'entity TABxyz viene raccolta la traduzione con IDK
				Translation t = daoT.getRecord( langCode, 0, 0, tabGenDef.getTabName(), 6 );
				// Unlike a length check, this accepts a found row even when its translation text
				// is empty, and that empty text still replaces the description.
				if( t != null ){

					// The description is set before the JSON is parsed, so a malformed JSON value
					// still leaves the translated description in place.
					tabGenDef.setTabDesc( t.getTranslation() );
					
					// An empty custom1 skips parsing and leaves all twenty value descriptions as
					// the base class loaded them.
					String vals = t.getCustom1();
					
					Gson gson = new Gson();
					if (!vals.isEmpty())
						try{
							// Gson fills the fields by name, so the JSON keys must be spelled
							// descval01 to descval20. A key missing from the JSON leaves that
							// field null, and the null is still passed to the matching setter
							// below.
							DescVals descVals= gson.fromJson(vals, DescVals.class);
							
							tabGenDef.setDescVal01(descVals.getDescval01());
							tabGenDef.setDescVal02(descVals.getDescval02());
							tabGenDef.setDescVal03(descVals.getDescval03());
							tabGenDef.setDescVal04(descVals.getDescval04());
							tabGenDef.setDescVal05(descVals.getDescval05());
							tabGenDef.setDescVal06(descVals.getDescval06());
							tabGenDef.setDescVal07(descVals.getDescval07());
							tabGenDef.setDescVal08(descVals.getDescval08());
							tabGenDef.setDescVal09(descVals.getDescval09());
							tabGenDef.setDescVal10(descVals.getDescval10());
							tabGenDef.setDescVal11(descVals.getDescval11());
							tabGenDef.setDescVal12(descVals.getDescval12());
							tabGenDef.setDescVal13(descVals.getDescval13());
							tabGenDef.setDescVal14(descVals.getDescval14());
							tabGenDef.setDescVal15(descVals.getDescval15());
							tabGenDef.setDescVal16(descVals.getDescval16());
							tabGenDef.setDescVal17(descVals.getDescval17());
							tabGenDef.setDescVal18(descVals.getDescval18());
							tabGenDef.setDescVal19(descVals.getDescval19());
							tabGenDef.setDescVal20(descVals.getDescval20());
						} catch(Exception e){
							// A parse failure is logged at debug level with the raw JSON, and the
							// lookup carries on without raising an error.
							Logger.d("AExtDAOTabGenDef - getTranslatedTabGenDef: json vals= " + vals);
						}

				} 
			} catch (Exception e) {
				// Lookup failures are logged. The caller still receives the object, untranslated
				// or partly translated.
				Logger.e(e);
			}
		}
		// non ha trovato traduzione
		return tabGenDef;
		
	}
	
	
	/**
	 * Builds a new list in the same order by translating each element. The base list itself is not
	 * changed, but the elements it shares with the new list are modified in place.
	 */
	private List<TabGenDef> getTranslatedTabGenDef(List<TabGenDef> list){		
		// translate
		List<TabGenDef> listOut = new ArrayList( list.size() );
		for( TabGenDef tabGenDef : list ){
			listOut.add( getTranslatedTabGenDef(tabGenDef) );
		}		
		return listOut;
	}	
	
	
	
	
	@Override
	public TabGenDef getRecord( String tabName ) throws Exception {
		// A null result from the base class stays null.
		TabGenDef tabGenDef = super.getRecord( tabName );
		tabGenDef = getTranslatedTabGenDef(tabGenDef);
		return tabGenDef;
	}
	
	
	@Override
	public List getRecord() throws Exception {
		List<TabGenDef> list = super.getRecord();
		
		// translate
		List<TabGenDef> listOut = getTranslatedTabGenDef(list);

		return listOut;
	}
	
	
	/**
	 * Returns every definition whose flag3 is greater than zero, each translated like the other
	 * reads.
	 */
	public List<TabGenDef> getRecordUsedAsCounter() throws Exception {
		
		StringBuilder sql = new StringBuilder();
		
		sql.setLength(0);
		sql.append(" SELECT ").append( AppDb.TABLE_TABGENDEF.getColumns() );
		sql.append(" FROM  ").append( AppDb.TABLE_TABGENDEF.getName() );
		sql.append(" WHERE flag3 > 0");
		
		DAOStatement stm = DAOStatement.prepareStatement(sql.toString());
		
		List<TabGenDef> list = (List<TabGenDef>)executeQuerySQL(stm);
		
		list = getTranslatedTabGenDef(list);
		
		return list;
	}
	
	
	/**
	 * Target type for the JSON in the translation's custom1. Field names double as the expected
	 * JSON keys.
	 */
	private class DescVals{
		private String descval01=null;
		private String descval02=null;
		private String descval03=null;
		private String descval04=null;
		private String descval05=null;
		private String descval06=null;
		private String descval07=null;
		private String descval08=null;
		private String descval09=null;
		private String descval10=null;
		private String descval11=null;
		private String descval12=null;
		private String descval13=null;
		private String descval14=null;
		private String descval15=null;
		private String descval16=null;
		private String descval17=null;
		private String descval18=null;
		private String descval19=null;
		private String descval20=null;
		
		/**
		 * Assigns the twenty values in parameter order.
		 */
		public DescVals(String descval01,
				String descval02,
				String descval03,
				String descval04,
				String descval05,
				String descval06,
				String descval07,
				String descval08,
				String descval09,
				String descval10,
				String descval11,
				String descval12,
				String descval13,
				String descval14,
				String descval15,
				String descval16,
				String descval17,
				String descval18,
				String descval19,
				String descval20){
			this.descval01 = descval01;
			this.descval02 = descval02;
			this.descval03 = descval03;
			this.descval04 = descval04;
			this.descval05 = descval05;
			this.descval06 = descval06;
			this.descval07 = descval07;
			this.descval08 = descval08;
			this.descval09 = descval09;
			this.descval10 = descval10;
			this.descval11 = descval11;
			this.descval12 = descval12;
			this.descval13 = descval13;
			this.descval14 = descval14;
			this.descval15 = descval15;
			this.descval16 = descval16;
			this.descval17 = descval17;
			this.descval18 = descval18;
			this.descval19 = descval19;
			this.descval20 = descval20;
		}

		public String getDescval01() {
			return descval01;
		}

		public String getDescval02() {
			return descval02;
		}

		public String getDescval03() {
			return descval03;
		}

		public String getDescval04() {
			return descval04;
		}

		public String getDescval05() {
			return descval05;
		}

		public String getDescval06() {
			return descval06;
		}

		public String getDescval07() {
			return descval07;
		}

		public String getDescval08() {
			return descval08;
		}

		public String getDescval09() {
			return descval09;
		}

		public String getDescval10() {
			return descval10;
		}

		public String getDescval11() {
			return descval11;
		}

		public String getDescval12() {
			return descval12;
		}

		public String getDescval13() {
			return descval13;
		}

		public String getDescval14() {
			return descval14;
		}

		public String getDescval15() {
			return descval15;
		}

		public String getDescval16() {
			return descval16;
		}

		public String getDescval17() {
			return descval17;
		}

		public String getDescval18() {
			return descval18;
		}

		public String getDescval19() {
			return descval19;
		}

		public String getDescval20() {
			return descval20;
		}
		
	}
	
	
}
