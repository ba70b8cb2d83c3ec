/*
 * Moves sync data between the local database and a text exchange format, in both directions.
 * Incoming rows arrive as DataValues lists for a named table: deleteDb and insertOrUpdateDb pass
 * them to iudDb, which picks one iud_ builder per table. Each builder turns a row into a model
 * object and hands it to a DAO delete or insert-or-replace, logging failures instead of throwing
 * them. Outgoing, unloadData calls six unload methods; each reads its table's modified records,
 * passes every one to markToSend and writes it as header and value lines, while answer and
 * answer-group ids are collected for the caller. All database access goes through the AppDb
 * singleton's DAO factory, fetched again on every call.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.android.lib.db.DAO2;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.ActionLog;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerExtra;
import com.belsaro.mdc.android.model.AnswerGroup;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.CalendarEvent;
import com.belsaro.mdc.android.model.Config;
import com.belsaro.mdc.android.model.MdcScript;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionAction;
import com.belsaro.mdc.android.model.QuestionExt;
import com.belsaro.mdc.android.model.Questionnaire;
import com.belsaro.mdc.android.model.QuestionnaireExt;
import com.belsaro.mdc.android.model.QuestionnairesGroups;
import com.belsaro.mdc.android.model.Tab;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenAcq;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenExt;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.belsaro.mdc.android.model.Translation;
import com.belsaro.mdc.android.store.dao.AExtDAOActionLog;
import com.belsaro.mdc.android.store.dao.AExtDAOAnswers;
import com.belsaro.mdc.android.store.dao.AExtDAOAnswersExt;
import com.belsaro.mdc.android.store.dao.AExtDAOAnswersExtra;
import com.belsaro.mdc.android.store.dao.AExtDAOAnswersGroups;
import com.belsaro.mdc.android.store.dao.AExtDAOCalendarEvents;
import com.belsaro.mdc.android.sync.DataValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Package-private and stateless. Methods can be called in any order, because each one looks up its
 * DAOs from AppDb when it runs instead of keeping them in fields.
 */
class AppSyncProcessDb {
	
	
	//*****************************************************
	//               PUBLIC METHODS
	//*****************************************************

	
	/**
	 * Return a set of all tabgen name with playAlarmOnNewRecord=true
	 */
	Set <String> getTabgenListPlayAlarm() {
		
		// Each path below assigns this before the return, so the method never returns null. A
		// non-empty definition list gives a HashSet, a null or empty list gives the empty set, and
		// an exception also gives the empty set.
		Set <String> mListPlayAlarm = null;
		
		try { 
			// List of all tabgendef
			List mListTabGenDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord();
			if (mListTabGenDef != null && ! mListTabGenDef.isEmpty()) {
				// The capacity is the number of definitions, which is an upper bound: at most
				// every definition is flagged.
				mListPlayAlarm = new HashSet <>(mListTabGenDef.size());
				// Get tabgen list where playAlarmOnNewRecord=1
				for (int i=0, total=mListTabGenDef.size(); i<total; i++) {
					// The DAO returns a raw List, so this cast is unchecked. A ClassCastException
					// would land in the catch below and turn the whole result into an empty set.
					TabGenDef tgDef = (TabGenDef) mListTabGenDef.get(i);
					// Only flagged definitions add their tab name. Two definitions with the same
					// name give one entry, because the result is a Set.
					if (tgDef.isPlayAlarmOnNewRecord()) {
						// Add to a set collection playAlarmOnNewRecord tabgen
						mListPlayAlarm.add(tgDef.getTabName());
					}
				}
			} else {
				// Collections.emptySet() is immutable, so a caller that tries to add to the result
				// in this case gets UnsupportedOperationException.
				mListPlayAlarm = Collections.emptySet();
			}
			
		} catch (Exception ex) {
			// Any failure, even one partway through the loop, throws away the names already
			// collected and returns an empty set.
			Logger.e(ex);
			mListPlayAlarm = Collections.emptySet();
		}
		
		return mListPlayAlarm;
		
	}
	
	
	/**
	 * Get data to create change piece
	 */
	UnloadData unloadData() {
		
		//-------------------------------------------+
		//-- Unload data                             |
		//-------------------------------------------+
		
		ArrayList <Integer> mListOfIdqSended = new ArrayList<Integer>();
		// Both lists start empty and are filled as a side effect of unloadAnswers and
		// unloadAnswersGroups. The same list instances are then stored in the result.
		ArrayList <Integer> mListOfIdgrSended = new ArrayList<Integer>();
		
		// Nothing here catches exceptions. If a later unload step throws, the exception reaches
		// the caller after the earlier steps have already called markToSend on their records.
		UnloadData unloadData = new UnloadData();
		// The call order fixes the order of the table sections in the output: answers, answersext,
		// answersgroups, answersextra, calendarevents, actionlog. Each section begins with its own
		// TH line, so a reader can find each section's boundary.
		String answers = unloadAnswers(mListOfIdqSended).toString();
		String answersExt = unloadAnswersExt().toString();
		String answersGroups = unloadAnswersGroups(mListOfIdgrSended).toString();
		String answersExtra = unloadAnswersExtra().toString();
		String calendarEvents = unloadCalendarEvents().toString();
		String actionLog = unloadActionLog().toString();
		unloadData.setListOfIdgrSended(mListOfIdgrSended);
		unloadData.setListOfIdqSended(mListOfIdqSended);
		// Every section ends with a newline, so plain concatenation keeps the lines whole. For
		// example, a section ending "VK=5|?|2|?|7\n" is followed directly by
		// "TH=answersext|?|0\n". With no modified records at all, the data is still six headers of
		// six lines each.
		unloadData.setData(answers + answersExt + answersGroups + answersExtra + calendarEvents + actionLog);
		
		//-------------------------------------------+
		//-- Return data                             |
		//-------------------------------------------+
		
		return unloadData;
		
	}

	
	/**
	 * Esegue la cancellazione di tutte le tabelle 
	 */
	void clearDb() {
		
		// One try covers every delete. The first DAO that throws stops the sequence, and the
		// tables after it keep their rows, with only a log entry. The config, tab and
		// calendar-event DAOs used elsewhere in this class are not called here, so those tables
		// are left as they are.
		try {
			
			AppDb db = AppDb.getInstance();
			
			//-------------------------------------------+
			//-- Suppress all tables                     |
			//-------------------------------------------+
			db.getDAOFactory().getDAOQuestionnaires().deleteAll();
			db.getDAOFactory().getDAOQuestionnairesExt().deleteAll();
			db.getDAOFactory().getDAOQuestionnairesGroups().deleteAll();
			db.getDAOFactory().getDAOQuestions().deleteAll();
			db.getDAOFactory().getDAOQuestionExt().deleteAll();
			db.getDAOFactory().getDAOQuestionsActions().deleteAll();
			db.getDAOFactory().getDAOAnswersItems().deleteAll();
			db.getDAOFactory().getDAOTabGen().deleteAll();
			db.getDAOFactory().getDAOTabGenSegment().deleteAll();
			db.getDAOFactory().getDAOTabGenDef().deleteAll();
			db.getDAOFactory().getDAOTabGenExt().deleteAll();
			db.getDAOFactory().getDAOAnswers().deleteAll();
			db.getDAOFactory().getDAOAnswersExt().deleteAll();
			db.getDAOFactory().getDAOAnswersGroups().deleteAll();
			db.getDAOFactory().getDAOTabGenAcq().deleteAll();
			db.getDAOFactory().getDAOTranslation().deleteAll();
			db.getDAOFactory().getDAOScript().deleteAll();
			db.getDAOFactory().getDAOAnswersExtra().deleteAll();
			db.getDAOFactory().getDAOTabGenLocalSortOrder().deleteAll();
			db.getDAOFactory().getDAOActionLog().deleteAll();
			db.getDAOFactory().getDAODcPersistence().deleteAll();
			db.getDAOFactory().getDAOMagicData().deleteAll();
			
		} catch (Exception e) {
			Logger.e(e);
		}
		
	}
	
	
	/**
	 * Esegue la cancellazione dei record <code>dataValues</code> dalla tabella <code>table</code>
	 */
	void deleteDb(String table, List <DataValues> dataValues) {
		// Same dispatch as insertOrUpdateDb, with the delete flag set. Every row of a matching
		// table goes to its DAO's deleteRecord.
		iudDb(true, table, dataValues);
	}
	
	
	/**
	 * Esegue l'inserimento/aggiornamento dei record <code>dataValues</code> nella tabella <code>table</code>
	 */
	void insertOrUpdateDb(String table, List <DataValues> dataValues) {
		// Rows go to massiveInsertOrReplaceRecord, so a row whose key already exists is replaced
		// rather than rejected, as far as the DAO's insert-or-replace allows.
		iudDb(false, table, dataValues);
	}
	
	
	//*****************************************************
	//                 PRIVATE METHODS
	//*****************************************************
	
	private void iudDb(boolean delete, String table, List <DataValues> dataValues) {
		
		// The table name is compared with the names of the AppDb table constants. A name that
		// matches none of them is ignored without any log. A null table throws
		// NullPointerException. dataValues is only read, and a null list only throws, once a
		// branch matches.
		if (table.equals(AppDb.TABLE_TABGEN.getName())) {
			// Rows are handled one by one, in list order. Each helper catches its own DAO
			// exception, so one failing row does not stop the rows after it.
			for (DataValues data : dataValues) {
				iud_TabGen(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_TABGEN_FIRST_SEGMENT.getName())) {
			for (DataValues data : dataValues) {
				iud_TabGenFirstSegment(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_QUESTIONNAIRES.getName())) {
			for (DataValues data : dataValues) {
				iud_Questionnaires(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_QUESTIONNAIRESEXT.getName())) {
			for (DataValues data : dataValues) {
				iud_QuestionnairesExt(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_QUESTIONNAIRESGROUPS.getName())) {
			for (DataValues data : dataValues) {
				iud_QuestionnairesGroups(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_QUESTIONS.getName())) {
				// Each branch only differs in which iud_ builder it calls. A new table needs a new
				// branch here and a matching builder below.
				for (DataValues data : dataValues) {
					iud_Questions(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_QUESTIONSEXT.getName())) {
			for (DataValues data : dataValues) {
				iud_QuestionExt(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_QUESTIONSACTIONS.getName())) {
			for (DataValues data : dataValues) {
				iud_QuestionAction(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_ANSWERSITEMS.getName())) {
			for (DataValues data : dataValues) {
				iud_AnswersItems(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_TABGENEXT.getName())) {
			for (DataValues data : dataValues) {
				iud_TabGenExt(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_TABGENDEF.getName())) {
			for (DataValues data : dataValues) {
				iud_TabGenDef(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_CONFIGTABLE.getName())) {
			// Config rows are written here, but clearDb never deletes them.
			for (DataValues data : dataValues) {
				iud_ConfigTable(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_TABGENACQ.getName())) {
			for (DataValues data : dataValues) {
				iud_TabGenAcq(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_TRANSLATIONS.getName())) {
			for (DataValues data : dataValues) {
				iud_Translation(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_SCRIPTS.getName())) {
			for (DataValues data : dataValues) {
				iud_Script(delete, data);
			}
			
		} else if (table.equals(AppDb.TABLE_TABBARS.getName())) {
			// The tab-bars table name maps to the Tab model and getDAOTabs.
			for (DataValues data : dataValues) {
				iud_Tab(delete, data);
			}
		}
	
	}
	

	
	
	/**
	 * Errors are logged and swallowed, so the callers up to insertOrUpdateDb cannot tell that a
	 * row failed. The false second argument is passed unchanged to the DAO.
	 */
	private void insertOrReplaceHelper(DAO2 dao, final Object obj) {
		try {
			dao.massiveInsertOrReplaceRecord(obj, false);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * The whole object is built even for a delete. Which of its fields the DAO uses to find the
	 * row is decided inside deleteRecord.
	 */
	private void deleteHelper(DAO2 dao, final Object obj) {
		try {
			dao.deleteRecord(obj);
		} catch (Exception e) {
			Logger.e(e);
		}
	}


	
	// Queste funzioni (una per tabella) iud_... sono chiamate per ogni record modificato
	private void iud_Questionnaires(boolean delete, DataValues dataTransfer) {
		// Each builder reads columns by their lowercase wire names from DataValues. The argument
		// order must match the model constructor's parameter order exactly: two swapped String or
		// int arguments compile and silently store values in the wrong fields.
		Questionnaire tTable = new Questionnaire(
				dataTransfer.getIntValue("idq"),
				dataTransfer.getStringValue("descrizione"),
				dataTransfer.getStringValue("lang"),
				dataTransfer.getIntValue("enable")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnaires(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnaires(), tTable);
		}
	}
	
	private void iud_QuestionnairesExt(boolean delete, DataValues dataTransfer) {
		// The int flags 1 to 3 and the string flags 4 and 5 are read with different getters, to
		// match the constructor's types.
		QuestionnaireExt tTable = new QuestionnaireExt(
				dataTransfer.getIntValue("idq"),
				dataTransfer.getStringValue("img"),
				dataTransfer.getIntValue("flag1"),
				dataTransfer.getIntValue("flag2"),
				dataTransfer.getIntValue("flag3"),
				dataTransfer.getStringValue("flag4"),
				dataTransfer.getStringValue("flag5")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt(), tTable);
		}
	}
	
	private void iud_QuestionnairesGroups(boolean delete, DataValues dataTransfer) {
		// The arguments are not in wire-column order: the strings come first, then the ints, with
		// idqg last. That follows QuestionnairesGroups' constructor, so keep that order when
		// editing.
		QuestionnairesGroups tTable = new QuestionnairesGroups(
				dataTransfer.getStringValue("descrizione"),
				dataTransfer.getStringValue("flag4"),
				dataTransfer.getStringValue("flag5"),
				dataTransfer.getStringValue("idqlist"),
				dataTransfer.getStringValue("img"),
				dataTransfer.getIntValue("flag1"),
				dataTransfer.getIntValue("flag2"),
				dataTransfer.getIntValue("flag3"),
		 		dataTransfer.getIntValue("idqg")
		 );
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesGroups(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesGroups(), tTable);
		}
	}
	
	private void iud_Questions(boolean delete, DataValues dataTransfer) {
			// Twenty-three columns, all read in the order the Question constructor takes them. The
			// int columns are idq, idd, tipo, idri, qorder and required; every other column is
			// read as a string.
			Question tTable = new Question(
				dataTransfer.getIntValue("idq"),
				dataTransfer.getIntValue("idd"),
				dataTransfer.getStringValue("descrizione"),
				dataTransfer.getIntValue("tipo"),
				dataTransfer.getIntValue("idri"),
				dataTransfer.getIntValue("qorder"),
				dataTransfer.getStringValue("valdef"),
				dataTransfer.getIntValue("required"),
				dataTransfer.getStringValue("condizioneval"),
				dataTransfer.getStringValue("condizione"),
				dataTransfer.getStringValue("condizionep1"),
				dataTransfer.getStringValue("condizionep2"),
				dataTransfer.getStringValue("azione"),
				dataTransfer.getStringValue("azioneelse"),
				dataTransfer.getStringValue("azionep1"),
				dataTransfer.getStringValue("azionep2"),
				dataTransfer.getStringValue("azioneelsep1"),
				dataTransfer.getStringValue("azioneelsep2"),
				dataTransfer.getStringValue("custom1"),
				dataTransfer.getStringValue("custom2"),
				dataTransfer.getStringValue("custom3"),
				dataTransfer.getStringValue("custom4"),
				dataTransfer.getStringValue("custom5")
		 );
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestions(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestions(), tTable);
		}
	}
	
	private void iud_QuestionExt(boolean delete, DataValues dataTransfer) {
		// The five data strings come before idd, idq and type, which is the reverse of their key
		// order in other tables. This follows the QuestionExt constructor.
		QuestionExt tTable = new QuestionExt(
				dataTransfer.getStringValue("data01"),
				dataTransfer.getStringValue("data02"),
				dataTransfer.getStringValue("data03"),
				dataTransfer.getStringValue("data04"),
				dataTransfer.getStringValue("data05"),
				dataTransfer.getIntValue("idd"),
				dataTransfer.getIntValue("idq"),
				dataTransfer.getIntValue("type")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionExt(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionExt(), tTable);
		}
	}
	
	private void iud_QuestionAction(boolean delete, DataValues dataTransfer) {
		// custom10 comes right after custom1 because the constructor lists the custom fields in
		// text order (1, 10, 2, …). TabGenAcq and Tab below use the same order.
		QuestionAction tTable = new QuestionAction(
				dataTransfer.getStringValue("action"),
				dataTransfer.getStringValue("actionp1"),
				dataTransfer.getStringValue("actionp2"),
				dataTransfer.getStringValue("custom1"),
				dataTransfer.getStringValue("custom10"),
				dataTransfer.getStringValue("custom2"),
				dataTransfer.getStringValue("custom3"),
				dataTransfer.getStringValue("custom4"),
				dataTransfer.getStringValue("custom5"),
				dataTransfer.getStringValue("custom6"),
				dataTransfer.getStringValue("custom7"),
				dataTransfer.getStringValue("custom8"),
				dataTransfer.getStringValue("custom9"),
				dataTransfer.getStringValue("descrizione"),
				dataTransfer.getStringValue("img"),
				dataTransfer.getIntValue("ida"),
				dataTransfer.getIntValue("idd"),
				dataTransfer.getIntValue("idq")
		 );
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionsActions(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionsActions(), tTable);
		}
	}
	
	private void iud_AnswersItems(boolean delete, DataValues dataTransfer) {
		// Strings first (descrizione, varreturn), then the three ints, matching the AnswerItem
		// constructor.
		AnswerItem tTable = new AnswerItem(
				dataTransfer.getStringValue("descrizione"),
				dataTransfer.getStringValue("varreturn"),
				dataTransfer.getIntValue("idi"),
				dataTransfer.getIntValue("idri"),
				dataTransfer.getIntValue("itemorder")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOAnswersItems(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOAnswersItems(), tTable);
		}
	}
	
	private void iud_TabGen(boolean delete, DataValues dataTransfer) {
		// tabname and reckey come first, then twenty value strings val01 to val20 in numeric
		// order.
		TabGen tTable = new TabGen(
				dataTransfer.getStringValue("tabname"),
				dataTransfer.getStringValue("reckey"),
				dataTransfer.getStringValue("val01"),
				dataTransfer.getStringValue("val02"),
				dataTransfer.getStringValue("val03"),
				dataTransfer.getStringValue("val04"),
				dataTransfer.getStringValue("val05"),
				dataTransfer.getStringValue("val06"),
				dataTransfer.getStringValue("val07"),
				dataTransfer.getStringValue("val08"),
				dataTransfer.getStringValue("val09"),
				dataTransfer.getStringValue("val10"),
				dataTransfer.getStringValue("val11"),
				dataTransfer.getStringValue("val12"),
				dataTransfer.getStringValue("val13"),
				dataTransfer.getStringValue("val14"),
				dataTransfer.getStringValue("val15"),
				dataTransfer.getStringValue("val16"),
				dataTransfer.getStringValue("val17"),
				dataTransfer.getStringValue("val18"),
				dataTransfer.getStringValue("val19"),
				dataTransfer.getStringValue("val20")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGen(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGen(), tTable);
		}
	}
	
	private void iud_TabGenFirstSegment(boolean delete, DataValues dataTransfer) {
		// Ten value strings here, not twenty. isupdated and downloadsync are read as ints and
		// placed in the middle and at the end of the argument list, as the constructor needs.
		TabGenSegment tTable = new TabGenSegment(
				dataTransfer.getStringValue("reckey"),
				dataTransfer.getStringValue("rectype"),
				dataTransfer.getStringValue("tabname"),
				dataTransfer.getIntValue("isupdated"),
				dataTransfer.getStringValue("val01"),
				dataTransfer.getStringValue("val02"),
				dataTransfer.getStringValue("val03"),
				dataTransfer.getStringValue("val04"),
				dataTransfer.getStringValue("val05"),
				dataTransfer.getStringValue("val06"),
				dataTransfer.getStringValue("val07"),
				dataTransfer.getStringValue("val08"),
				dataTransfer.getStringValue("val09"),
				dataTransfer.getStringValue("val10"),
				dataTransfer.getIntValue("downloadsync")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenSegment(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenSegment(), tTable);
		}
	}
	
	private void iud_TabGenExt(boolean delete, DataValues dataTransfer) {
		// The mix of int flags 1 to 3 and string flags 4 and 5 is the same as in QuestionnaireExt.
		TabGenExt tTable = new TabGenExt(
				dataTransfer.getStringValue("tabname"),
				dataTransfer.getStringValue("reckey"),
				dataTransfer.getIntValue("idd"),
				dataTransfer.getStringValue("defvalue"),
				dataTransfer.getIntValue("flag1"),
				dataTransfer.getIntValue("flag2"),
				dataTransfer.getIntValue("flag3"),
				dataTransfer.getStringValue("flag4"),
				dataTransfer.getStringValue("flag5")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenExt(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenExt(), tTable);
		}
	}
	
	private void iud_TabGenDef(boolean delete, DataValues dataTransfer) {
		// These definitions are also the source that getTabgenListPlayAlarm reads back through
		// getDAOTabGenDef().getRecord().
		TabGenDef tTable = new TabGenDef(
				dataTransfer.getStringValue("tabname"),
				dataTransfer.getStringValue("tabdesc"),
				dataTransfer.getIntValue("flag1"),
				dataTransfer.getIntValue("flag2"),
				dataTransfer.getIntValue("flag3"),
				dataTransfer.getStringValue("flag4"),
				dataTransfer.getStringValue("flag5"),
				dataTransfer.getIntValue("idxvalkey"),
				dataTransfer.getStringValue("descval01"),
				dataTransfer.getStringValue("descval02"),
				dataTransfer.getStringValue("descval03"),
				dataTransfer.getStringValue("descval04"),
				dataTransfer.getStringValue("descval05"),
				dataTransfer.getStringValue("descval06"),
				dataTransfer.getStringValue("descval07"),
				dataTransfer.getStringValue("descval08"),
				dataTransfer.getStringValue("descval09"),
				dataTransfer.getStringValue("descval10"),
				dataTransfer.getStringValue("descval11"),
				dataTransfer.getStringValue("descval12"),
				dataTransfer.getStringValue("descval13"),
				dataTransfer.getStringValue("descval14"),
				dataTransfer.getStringValue("descval15"),
				dataTransfer.getStringValue("descval16"),
				dataTransfer.getStringValue("descval17"),
				dataTransfer.getStringValue("descval18"),
				dataTransfer.getStringValue("descval19"),
				dataTransfer.getStringValue("descval20")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenDef(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenDef(), tTable);
		}
	}
	
	private void iud_ConfigTable(boolean delete, DataValues dataTransfer) {
		// Only two string columns. insertOrReplace therefore updates an existing parameter value
		// when the DAO treats paramname as the key.
		Config tTable = new Config(
				dataTransfer.getStringValue("paramname"),
				dataTransfer.getStringValue("paramvalue")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOConfig(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOConfig(), tTable);
		}
	}
	
	private void iud_TabGenAcq(boolean delete, DataValues dataTransfer) {
		// The custom fields in text order come first, then descrizione, then the five int columns
		// acqorder, idacq, idgracq, readonly and tipo.
		TabGenAcq tTable = new TabGenAcq(
				dataTransfer.getStringValue("custom1"),
				dataTransfer.getStringValue("custom10"),
				dataTransfer.getStringValue("custom2"),
				dataTransfer.getStringValue("custom3"),
				dataTransfer.getStringValue("custom4"),
				dataTransfer.getStringValue("custom5"),
				dataTransfer.getStringValue("custom6"),
				dataTransfer.getStringValue("custom7"),
				dataTransfer.getStringValue("custom8"),
				dataTransfer.getStringValue("custom9"),
				dataTransfer.getStringValue("descrizione"),
				dataTransfer.getIntValue("acqorder"),
				dataTransfer.getIntValue("idacq"),
				dataTransfer.getIntValue("idgracq"),
				dataTransfer.getIntValue("readonly"),
				dataTransfer.getIntValue("tipo")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenAcq(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenAcq(), tTable);
		}
	}
	
	private void iud_Translation(boolean delete, DataValues dataTransfer) {
		// idk is read as a string, while id, idt and tipo are read as ints. Swapping their getters
		// would change the stored type.
		Translation tTable = new Translation(
				dataTransfer.getStringValue("custom1"),
				dataTransfer.getStringValue("custom2"),
				dataTransfer.getStringValue("custom3"),
				dataTransfer.getStringValue("custom4"),
				dataTransfer.getStringValue("custom5"),
				dataTransfer.getStringValue("lang"),
				dataTransfer.getStringValue("translation"),
				dataTransfer.getIntValue("id"),
				dataTransfer.getIntValue("idt"),
				dataTransfer.getStringValue("idk"),
				dataTransfer.getIntValue("tipo")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTranslation(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTranslation(), tTable);
		}
	}
	
	private void iud_Script(boolean delete, DataValues dataTransfer) {
		// The script text and its custom strings come first, then the four int columns idd, idq,
		// idref and type.
		MdcScript tTable = new MdcScript(
				dataTransfer.getStringValue("custom1"),
				dataTransfer.getStringValue("custom2"),
				dataTransfer.getStringValue("custom3"),
				dataTransfer.getStringValue("custom4"),
				dataTransfer.getStringValue("custom5"),
				dataTransfer.getStringValue("script"),
				dataTransfer.getIntValue("idd"),
				dataTransfer.getIntValue("idq"),
				dataTransfer.getIntValue("idref"),
				dataTransfer.getIntValue("type")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOScript(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOScript(), tTable);
		}
	}
	
	private void iud_Tab(boolean delete, DataValues dataTransfer) {
		// The custom fields in text order, then img and tabname, then the int ids idt and idtb.
		Tab tTable = new Tab(
				dataTransfer.getStringValue("custom1"),
				dataTransfer.getStringValue("custom10"),
				dataTransfer.getStringValue("custom2"),
				dataTransfer.getStringValue("custom3"),
				dataTransfer.getStringValue("custom4"),
				dataTransfer.getStringValue("custom5"),
				dataTransfer.getStringValue("custom6"),
				dataTransfer.getStringValue("custom7"),
				dataTransfer.getStringValue("custom8"),
				dataTransfer.getStringValue("custom9"),
				dataTransfer.getStringValue("img"),
				dataTransfer.getStringValue("tabname"),
				dataTransfer.getIntValue("idt"),
				dataTransfer.getIntValue("idtb")
		);
		if (delete) {
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabs(), tTable);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabs(), tTable);
		}
	}
	
	
	
	
	// *****************************************************
	//            PRIVATE METHODS (FOR SYNC)
	// *****************************************************
	
	
	private StringBuilder unloadAnswersGroups(ArrayList <Integer> listOfIdgrSended) {
		
		// Every unload method writes the same layout. A TH line holds the table name and record
		// count, joined by "|?|". T, TF, TFT, TKF and TKT lines give the table, its field names,
		// one type code per field, the key fields and one type code per key field. Each record
		// then adds RO, V and VK lines. For 2 modified groups the section is 6 header lines plus
		// 2×3 record lines, 12 lines in all.
		StringBuilder sb = new StringBuilder();
		AExtDAOAnswersGroups dao = AppDb.getInstance().getDAOFactory().getDAOAnswersGroups();
		
		// The count in the TH line is the size of this list, so it always equals the number of
		// RO/V/VK triples written below.
		List listRecord = dao.getModifiedRecord();
		
		sb.append("TH=answersgroups"+ "|?|" +listRecord.size() + "\n");
		sb.append("T=answersgroups\n" +
				"TF=idq|?|idgr|?|dttimestart|?|dtttimeend|?|location|?|custom1|?|custom2|?|custom3|?|custom4|?|custom5\n" +
				"TFT=1|?|1|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3\n" +
				"TKF=idq|?|idgr\n" +
				"TKT=1|?|1" + "\n");
		
		for (int i=0, total=listRecord.size(); i<total; i++) {
			AnswerGroup r = (AnswerGroup) listRecord.get(i);
			// Every record read is passed to markToSend before its line is built, whether or not
			// the caller later sends the text.
			dao.markToSend(r);
			// - V dati record
			String v_data = "V=" + r.getIdq() + "|?|" + r.getIdgr() + "|?|" + r.getDttimestart() + "|?|" +
					r.getDtttimeend() + "|?|" + r.getLocation() + "|?|" + r.getCustom1() + "|?|" +
					r.getCustom2() + "|?|" + r.getCustom3() + "|?|" + r.getCustom4() + "|?|" + r.getCustom5() + "\n";
			// - VK dati della chiave primaria
			String vk_data = "VK=" + r.getIdq() + "|?|" + r.getIdgr() + "\n";
			// The record's values are joined with the "|?|" separator in the same order as the TF
			// names. A null field is written as the text "null", because of Java string
			// concatenation.
			sb.append("RO=0\n");
			sb.append(v_data);
			sb.append(vk_data);
			// Save idgr where record is changed
			listOfIdgrSended.add(r.getIdgr());
		}
		
		return sb;
		
	}
	
	
	/**
	 * This method fills listOfIdqSended with one entry per modified answer, not one per
	 * questionnaire.
	 */
	private StringBuilder unloadAnswers(ArrayList <Integer> listOfIdqSended) {
		
		StringBuilder sb = new StringBuilder();
		AExtDAOAnswers dao = AppDb.getInstance().getDAOFactory().getDAOAnswers();
		
		// The answers table's key is idq, idgr and idd together, which is why VK repeats all
		// three.
		List listRecord = dao.getModifiedRecord();
		
		sb.append("TH=answers"+ "|?|" +listRecord.size() + "\n");
		sb.append("T=answers\n" +
				"TF=idq|?|idgr|?|idd|?|val|?|dttime\n" +
				"TFT=1|?|1|?|1|?|3|?|3\n" +
				"TKF=idq|?|idgr|?|idd\n" +
				"TKT=1|?|1|?|1" + "\n");
		
		// Worked example: three modified answers of questionnaire 5 add 5 to listOfIdqSended three
		// times. Duplicates are kept because the list is an ArrayList.
		for (int i=0, total=listRecord.size(); i<total; i++) {
			Answer r = (Answer) listRecord.get(i);
			dao.markToSend(r);
			// - V dati record
			String v_data = "V=" + r.getIdq() + "|?|" + r.getIdgr() + "|?|" + r.getIdd() + "|?|" +
					r.getVal() + "|?|" + r.getDttime() + "\n";
			// - VK dati della chiave primaria
			String vk_data = "VK=" + r.getIdq() + "|?|" + r.getIdgr() + "|?|" + r.getIdd() + "\n";
			sb.append("RO=0\n");
			sb.append(v_data);
			sb.append(vk_data);
			// Save idq where record is changed
			listOfIdqSended.add(r.getIdq());
		}
		
		return sb;
		
	}
	
	
	
	/**
	 * Calendar events feed no id list to the caller and are keyed by eventkey alone.
	 */
	private StringBuilder unloadCalendarEvents() {
		
		StringBuilder sb = new StringBuilder();
		AExtDAOCalendarEvents dao = AppDb.getInstance().getDAOFactory().getDAOCalendarEvents();
		
		List listRecord = dao.getModifiedRecord();
		
		// Twenty-four fields are listed in TF and TFT. The V line below must keep that count and
		// order: idi takes its value from getIdisString.
		sb.append("TH=calendarevents"+ "|?|" +listRecord.size() + "\n");
		sb.append("T=calendarevents\n" +
				"TF=eventkey|?|progressivo|?|deleted|?|sourcetabname|?|sourcereckey|?|reckey|?|tabname|?|idri|?|idi|?|title|?|description|?|idd|?|idq|?|startmillis|?|endmillis|?|color|?|custom1|?|custom2|?|custom3|?|custom4|?|custom5|?|flag1|?|flag2|?|flag3\n" +
				"TFT=3|?|1|?|1|?|3|?|3|?|3|?|3|?|1|?|3|?|3|?|3|?|1|?|1|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|1|?|1|?|1\n" +
				"TKF=eventkey\n" +
				"TKT=3" + "\n");
		
		for (int i=0, total=listRecord.size(); i<total; i++) {
			CalendarEvent r = (CalendarEvent) listRecord.get(i);
			dao.markToSend(r);
			// - V dati record
			String v_data = "V=" + r.getEventkey() + "|?|" + r.getProgressivo() + "|?|" + r.getDeleted() + "|?|" +
					r.getSourcetabname() + "|?|" + r.getSourcereckey() + "|?|" + r.getReckey() + "|?|" +
					r.getTabname() + "|?|" + r.getIdri() + "|?|" + r.getIdisString() + "|?|" + r.getTitle() + "|?|" + r.getDescription() + "|?|" +
					r.getIdd() + "|?|" + r.getIdq() + "|?|" + r.getStartmillis() + "|?|" + r.getEndmillis() + "|?|" + r.getColor() + "|?|" +
					r.getCustom1() + "|?|" + r.getCustom2() + "|?|" + r.getCustom3() + "|?|" + r.getCustom4() + "|?|" + r.getCustom5() + "|?|" +
					r.getFlag1() + "|?|" + r.getFlag2() + "|?|" + r.getFlag3() + "\n";
			// - VK dati della chiave primaria
			String vk_data = "VK=" + r.getEventkey() + "\n";
			sb.append("RO=0\n");
			sb.append(v_data);
			sb.append(vk_data);
		}
		
		return sb;
		
	}
	
	
	/**
	 * Same layout as unloadAnswersExtra except for the table name. The four-part key idq, idd,
	 * idgr, progressivo tells apart several rows per answer.
	 */
	private StringBuilder unloadAnswersExt() {
		
		StringBuilder sb = new StringBuilder();
		AExtDAOAnswersExt dao = AppDb.getInstance().getDAOFactory().getDAOAnswersExt();
		
		List listRecord = dao.getModifiedRecord();
		
		sb.append("TH=answersext"+ "|?|" +listRecord.size() + "\n");
		sb.append("T=answersext\n" + 
				"TF=idq|?|idd|?|idgr|?|progressivo|?|keyval|?|Val01|?|Val02|?|Val03|?|Val04|?|Val05|?|Val06|?|Val07|?|Val08|?|Val09|?|Val10\n" +
				"TFT=1|?|1|?|1|?|1|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3\n" +
				"TKF=idq|?|idd|?|idgr|?|progressivo\n" +
				"TKT=1|?|1|?|1|?|1" + "\n");
		
		// Unlike answers and answer groups, these records add nothing to the id lists returned in
		// UnloadData.
		for (int i=0, total=listRecord.size(); i<total; i++) {
			AnswerExt r = (AnswerExt) listRecord.get(i);
			dao.markToSend(r);
			String v_data = "V=" + r.getIdq() + "|?|" + r.getIdd() + "|?|" + r.getIdgr() + "|?|" + r.getProgressivo() + "|?|" + r.getKeyval() + "|?|" + 
					r.getVal01() + "|?|" + r.getVal02() + "|?|" + r.getVal03() + "|?|" + r.getVal04() + "|?|" + r.getVal05() + "|?|" + 
					r.getVal06() + "|?|" + r.getVal07() + "|?|" + r.getVal08() + "|?|" + r.getVal09() + "|?|" + 
					r.getVal10() + "\n";
			String vk_data = "VK=" + r.getIdq() + "|?|" + r.getIdd() + "|?|" + r.getIdgr() + "|?|" +	r.getProgressivo() + "\n";
			sb.append("RO=0\n");
			sb.append(v_data);
			sb.append(vk_data);
		}
		
		return sb;
		
	}
	
	
	/**
	 * Same columns and key as answersext. Only the table name in the TH and T lines and the DAO
	 * differ.
	 */
	private StringBuilder unloadAnswersExtra() {
		
		StringBuilder sb = new StringBuilder();
		AExtDAOAnswersExtra dao = AppDb.getInstance().getDAOFactory().getDAOAnswersExtra();
		
		List listRecord = dao.getModifiedRecord();
		
		sb.append("TH=answersextra"+ "|?|" +listRecord.size() + "\n");
		sb.append("T=answersextra\n" + 
				"TF=idq|?|idd|?|idgr|?|progressivo|?|keyval|?|Val01|?|Val02|?|Val03|?|Val04|?|Val05|?|Val06|?|Val07|?|Val08|?|Val09|?|Val10\n" +
				"TFT=1|?|1|?|1|?|1|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3\n" +
				"TKF=idq|?|idd|?|idgr|?|progressivo\n" +
				"TKT=1|?|1|?|1|?|1" + "\n");
		
		for (int i=0, total=listRecord.size(); i<total; i++) {
			AnswerExtra r = (AnswerExtra) listRecord.get(i);
			dao.markToSend(r);
			String v_data = "V=" + r.getIdq() + "|?|" + r.getIdd() + "|?|" + r.getIdgr() + "|?|" + r.getProgressivo() + "|?|" + r.getKeyval() + "|?|" + 
					r.getVal01() + "|?|" + r.getVal02() + "|?|" + r.getVal03() + "|?|" + r.getVal04() + "|?|" + r.getVal05() + "|?|" + 
					r.getVal06() + "|?|" + r.getVal07() + "|?|" + r.getVal08() + "|?|" + r.getVal09() + "|?|" + 
					r.getVal10() + "\n";
			String vk_data = "VK=" + r.getIdq() + "|?|" + r.getIdd() + "|?|" + r.getIdgr() + "|?|" +	r.getProgressivo() + "\n";
			sb.append("RO=0\n");
			sb.append(v_data);
			sb.append(vk_data);
		}
		
		return sb;
		
	}
	
	
	/**
	 * Action-log rows are keyed by the millis and action text together, and both key types in TKT
	 * use the same code as those fields in TFT.
	 */
	private StringBuilder unloadActionLog() {
		
		StringBuilder sb = new StringBuilder();
		AExtDAOActionLog dao = AppDb.getInstance().getDAOFactory().getDAOActionLog();
		
		List listRecord = dao.getModifiedRecord();
		
		sb.append("TH=actionlog"+ "|?|" +listRecord.size() + "\n");
		sb.append("T=actionlog\n" + 
				"TF=millis|?|action|?|Val01|?|Val02|?|Val03|?|Val04|?|Val05|?|Val06|?|Val07|?|Val08|?|Val09|?|Val10\n" +
				"TFT=3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3\n" +
				"TKF=millis|?|action\n" +
				"TKT=3|?|3" + "\n");
		
		// Each record also goes through markToSend. That makes actionlog, written last, the final
		// section of the concatenated text.
		for (int i=0, total=listRecord.size(); i<total; i++) {
			ActionLog r = (ActionLog) listRecord.get(i);
			dao.markToSend(r);
			String v_data = "V=" + r.getMillis() + "|?|" + r.getAction() + "|?|" + 
					r.getVal01() + "|?|" + r.getVal02() + "|?|" + r.getVal03() + "|?|" + r.getVal04() + "|?|" + r.getVal05() + "|?|" + 
					r.getVal06() + "|?|" + r.getVal07() + "|?|" + r.getVal08() + "|?|" + r.getVal09() + "|?|" +  r.getVal10() + "\n";
			String vk_data = "VK=" + r.getMillis() + "|?|" + r.getAction() + "\n";
			sb.append("RO=0\n");
			sb.append(v_data);
			sb.append(vk_data);
		}
		
		return sb;
		
	}
	
	
	
	
	// *****************************************************
	//                  INNER CLASSE
	// *****************************************************
	
	static final class UnloadData {
		
		/**
		 * Holds what unloadData produces: the concatenated text plus the two id lists. The lists
		 * stay null until their setters run, and unloadData always sets both to non-null lists
		 * that may be empty.
		 */
		private String data;
		private ArrayList <Integer> mListOfIdgrSended = null;
		private ArrayList <Integer> mListOfIdqSended = null;
		
		public String getData() {
			return data;
		}
		public void setData(String data) {
			this.data = data;
		}
		public ArrayList <Integer> getListOfIdqSended() {
			return mListOfIdqSended;
		}
		public void setListOfIdqSended(ArrayList <Integer> listOfIdqSended) {
			// Stores the caller's list reference without copying it, so changes made through
			// either reference are seen through both.
			this.mListOfIdqSended = listOfIdqSended;
		}
		public ArrayList <Integer> getListOfIdgrSended() {
			return mListOfIdgrSended;
		}
		public void setListOfIdgrSended(ArrayList <Integer> listOfIdgrSended) {
			this.mListOfIdgrSended = listOfIdgrSended;
		}
		
	}
	
	

}
