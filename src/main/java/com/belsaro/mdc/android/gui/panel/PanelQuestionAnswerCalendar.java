/*
 * Shows a question's answer as a planner: onAddComponents loads lookup records (falling back to an
 * alternate table), optional events from a Tabgen table, configures the PlannerView from the
 * question's settings and restores the selected event and starting date. The inner adapter feeds
 * the planner each day's events, merged from stored calendar events and Tabgen events, plus two
 * item definitions: the lookup table and the question's answer items. Listener callbacks write
 * created, updated and removed events through the calendar events DAO, raising the stored
 * progressivo each time. The selected event's key becomes the answer value and also feeds the
 * extended answer rows and the summary row. onAddComponents must run before the adapter and answer
 * getters, since it fills the fields they read.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.belsaro.android.lib.gui.widget.planner.CalendarAdapter;
import com.belsaro.android.lib.gui.widget.planner.PlannerView;
import com.belsaro.android.lib.gui.widget.planner.listener.OnCalendarEventListener;
import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ColorListItem;
import com.belsaro.android.lib.gui.widget.planner.model.EventType;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef.Type;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDataCollectionSummary.SummaryRow;
import com.belsaro.mdc.android.app.AppDataCollectionSummary.SummaryRowGenerator;
import com.belsaro.mdc.android.app.AppDateTimeFormat;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.helper.PreventDblClick;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.panel.support.PanelQuestionComponent;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.CalendarEvent;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenSegment;
import com.belsaro.mdc.android.store.dao.AExtDAOAnswersItems;
import com.belsaro.mdc.android.store.dao.AExtDAOCalendarEvents;
import com.belsaro.mdc.android.store.dao.DAOTabGen;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Registered as the planner's event listener in onAddComponents, so the create, remove, select and
 * date callbacks below come from the planner.
 */
public class PanelQuestionAnswerCalendar extends PanelQuestion implements OnCalendarEventListener {

	/**
	 * Shape of an answer stored as JSON: the planner date to show and the key of the selected
	 * event. Gson fills these public fields by name; an answer that does not parse as this object
	 * is treated as a plain event key.
	 */
	private class JSonAnswerValue implements Serializable {
		public String selecteddate;
		public String eventkey;
	}

	// Calendar
	private static final String Q_EXTRA_INFO_SELECTEDDATE = "selectedDate";

	/**
	 * Shared by every instance; it only formats the planner's first date as an eight digit year,
	 * month, day string.
	 */
	private static SimpleDateFormat mSdfyyyyMMdd = new SimpleDateFormat("yyyyMMdd");
	
	private PlannerView mPlannerView = null;
	/**
	 * Lookup records offered as the first item list; stays null if the search throws before it is
	 * assigned.
	 */
	private ArrayList<TabGen> listOfData = null;
	/**
	 * Definition of the lookup table, read for the multi-answer check, item definition 1, the
	 * detail window and when building events that reference a table.
	 */
	private TabGenDef tgDef = null;
	/**
	 * Only created when the question has answer items (idri > 0); otherwise getItemList2 returns
	 * null.
	 */
	private ArrayList<ItemDetail> mListOfAnswerItems = null;
	/**
	 * Events read from the question's calendar events table; null when that table name is empty.
	 * Searched before the database when an event is looked up by key, and merged into each day's
	 * events.
	 */
	private ArrayList<CalendarViewEvent> mListOfTabgenCalendarViewEvents = null;
	/**
	 * When true, getEventsOfDay loads every stored event of the day instead of only those of the
	 * current question's idq and idd.
	 */
	private boolean mEventVisibilityAll = false;


	// Costruttore
	public PanelQuestionAnswerCalendar(FrmMdcApp frmMdcApp, LayoutInflater inflater, Question currentQuestion) {
		super(frmMdcApp, inflater, currentQuestion);
	}

	/**
	 * Builds the panel content and fills the fields used later by the adapter. Failures while
	 * searching are only logged, so the planner still opens, possibly with no lookup records.
	 */
	@Override
	public PanelQuestionComponent onAddComponents() {

		// get the contentview
		LinearLayout contentView = (LinearLayout) mInflater.inflate(R.layout.panel_question_lookup_closed_planner, null);

		// get LOOKUP informations
    	String lookupTable = mCurrentQuestion.getLookupTableName();
    	// An empty string means no alternate table; the fallback below runs only when this has
    	// length.
    	String lookupTable_alternate = mCurrentQuestion.getLookupAlternativeTableName();
    	// When non-empty, the searches use the overload that also filters on this reference value.
    	String referenceField = AppDataCollection.getInstance().getReferenceValueOfLookup(mCurrentQuestion);
    	
    	int searchFieldIndex = mCurrentQuestion.getLookupSearchFieldIndex();
    	int orderFieldIndex = mCurrentQuestion.getLookupOrderFieldIndex();
    	Question.LookupOrderType lookupOrderType = mCurrentQuestion.getLookupOrderType();
		// Any order type other than ASC maps to DESC.
		DAOTabGen.SearchOrderType lookupOrderTypeLocal = (lookupOrderType == Question.LookupOrderType.ASC ? DAOTabGen.SearchOrderType.ASC : DAOTabGen.SearchOrderType.DESC);

		// get Searched values
		try {

			// get the TabGenDef
			tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupTable);

			// Search all value with situation
			if (referenceField.length() > 0) {
				// Both searches use an empty search text and stop at LIMIT_SEARCH_RECORD records.
				listOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTable, referenceField, searchFieldIndex, "", 
    					orderFieldIndex, lookupOrderTypeLocal, AppGlobalConstant.LIMIT_SEARCH_RECORD, TabGenSegment.RecType.LIST,
						mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
    		} 
			else {
				listOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTable, searchFieldIndex, "", 
						orderFieldIndex, lookupOrderTypeLocal, AppGlobalConstant.LIMIT_SEARCH_RECORD, TabGenSegment.RecType.LIST,
						mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
			}

			// Se non sono stati trovati records, procedo a cercare nella tabella alternativa (se impostata)
			if (listOfData.size() == 0 && lookupTable_alternate.length() > 0) {
				// In the alternate table the reference-filtered search is tried first; if it finds
				// nothing, or there is no reference value, the unfiltered search below replaces
				// the result.
				if (referenceField.length() > 0) {
					listOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTable_alternate, referenceField, searchFieldIndex, "", 
							orderFieldIndex, lookupOrderTypeLocal, AppGlobalConstant.LIMIT_SEARCH_RECORD, TabGenSegment.RecType.LIST,
							mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
				}

				if (referenceField.length() == 0 || listOfData.size() == 0) {
					listOfData = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTable_alternate, searchFieldIndex, "", 
							orderFieldIndex, lookupOrderTypeLocal, AppGlobalConstant.LIMIT_SEARCH_RECORD, TabGenSegment.RecType.LIST,
							mCurrentQuestion.getIdq(), mCurrentQuestion.getIdd());
				}
			}

			// remove dei record che sono stati eventualmente già selezionati
			if (tgDef != null) {
				// When the table does not accept the same record in more than one answer, records
				// whose key is already used in this question's answers are dropped. Removal goes
				// through the iterator so the list can change while it is walked.
				if (tgDef.isNotAcceptMultiAnswerAtSameRecord()) {
					ArrayList<String> tabgeyKeyInAnswerOfQuestion = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(mCurrentQuestion);
					Iterator<TabGen> iterator = listOfData.listIterator();
					while (iterator.hasNext()) {
						TabGen tg = iterator.next();
						if (tabgeyKeyInAnswerOfQuestion.contains(tg.getKey())) {
							iterator.remove();
						}
					}
				}
			}

			// se raggiunto il limite massimo dei Recordss
			int resultSize = listOfData.size();
			// Hitting the cap exactly is taken to mean more records exist. The count is taken
			// after the filter above, so removed records can bring it under the cap and no toast
			// is shown.
			if (resultSize == AppGlobalConstant.LIMIT_SEARCH_RECORD) {
				mFrmMdcApp.showToast(String.format(mFrmMdcApp.getString(R.string.msgFoundMoreThan), resultSize));
			}

		} catch (Exception e) {
			// The TabGenDef read, the searches and the filter share this handler; an error in any
			// of them skips the remaining steps of the block.
			Logger.e(e);
		}
		
		// Runs after tgDef is loaded, because turning a Tabgen record into an event reads the
		// table definition.
		if (!mCurrentQuestion.getCalendarEventsTableName().isEmpty()) {
			// Load Tabgen calendar events if available
			loadTabgenEvents();
		}
		
		if (mCurrentQuestion.getCalendarEventVisibility() == Question.CalendarEventVisibility.ALL) {
			mEventVisibilityAll = true;
		}
		
		// init the Planner
		mPlannerView = (PlannerView) contentView.findViewById(R.id.planner);
		mPlannerView.setCalendarViewType(0);
		mPlannerView.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
		
		// Planner Event Type
		if (mCurrentQuestion.getCalendarItemDefType() == Question.CalendarItemDefType.LOOKUP_ONLY) {
			mPlannerView.setCalendarCreateEventType(EventType.LOOKUP_ONLY);
		} else if (mCurrentQuestion.getCalendarItemDefType() == Question.CalendarItemDefType.FREE_ONLY) {
			mPlannerView.setCalendarCreateEventType(EventType.FREE_ONLY);
		} else 	if (mCurrentQuestion.getCalendarItemDefType() == Question.CalendarItemDefType.LOOKUP_AND_FREE) {
			mPlannerView.setCalendarCreateEventType(EventType.LOOKUP_AND_FREE);
		} else if (mCurrentQuestion.getCalendarItemDefType() == Question.CalendarItemDefType.NOTHING) {
			mPlannerView.setCalendarCreateEventType(EventType.NOTHING);
		}

		// Se impostato Event Not Selectable
		if (mCurrentQuestion.isCalendarEventsUnselectable()) {
			mPlannerView.setEventSelectable(false);
		}
		
		// if the Question is Read Only, all actions are disabled
		if (mCurrentQuestion.isReadOnly()) {
			mPlannerView.setCalendarCreateEventType(EventType.NOTHING);
			mPlannerView.setEventSelectable(false);
		}
		
		// Each answer item becomes an ItemDetail keyed by its idi as a string, e.g. idi 4 gives
		// key "4", with its description as text.
		if (mCurrentQuestion.getIdri() > 0) {
			mListOfAnswerItems = new ArrayList<ItemDetail>();
			ArrayList<AnswerItem> availableAnswerItems = mCurrentQuestion.getAvailableAnswerItems();
			if (availableAnswerItems != null) {
				for (AnswerItem answerItem : availableAnswerItems) {
					mListOfAnswerItems.add(new ItemDetail(Integer.toString(answerItem.getIdi()),answerItem.getDesc()));
				}
			}
		}

		// Blocco del campo Month
		boolean setMonthLocked = mCurrentQuestion.isCalendarLockMonth();
		mPlannerView.lockMonth(setMonthLocked);
		
		// inizializzo l'adapter
		MyCalendarAdapter calAdapter = new MyCalendarAdapter(mFrmMdcApp, Calendar.getInstance());
		// The adapter and listener are installed before setDate so the planner can ask for events
		// and report changes from the first drawn date.
		mPlannerView.setCalendarAdapter(calAdapter);
		mPlannerView.setCalendarEventListener(this);

		// Set if selected any CalendarViewEvent
		Calendar currCal = Calendar.getInstance();
		// With no stored answer nothing is selected and the planner opens on the current date held
		// in currCal.
		if (mCurrentQuestion.getAnswer() == null || mCurrentQuestion.getAnswer().getVal().length() == 0) {
			
		} else {
			long setCurrDate = 0;
			String answerValue = mCurrentQuestion.getAnswer().getVal();
			
			// Check if answer is in JSON format
			JSonAnswerValue jSonAnswer = null;
			// A value that is not a JSON object makes Gson throw; the exception is ignored and
			// jSonAnswer stays null, which selects the plain-key branch.
			try {
				Gson gSon = new Gson(); 
				jSonAnswer = gSon.fromJson(answerValue, JSonAnswerValue.class);
			} catch (Exception e) {
			}

			// For a JSON answer the event is selected by its key and the date is parsed from
			// selecteddate, falling back to now. The answer value is then replaced with the bare
			// key, so later reads see the same form getCurrentAnswerValue returns.
			if (jSonAnswer != null) {
				mPlannerView.setSelectedCalendarViewEvent(jSonAnswer.eventkey);
				currCal.setTime(DateTimeUtil.convertStringToDate(jSonAnswer.selecteddate, 7, new Date()));  
				mCurrentQuestion.getAnswer().setVal(jSonAnswer.eventkey);
			} else {
				// For a plain key the starting date comes from the first extended answer, and only
				// when its progressivo is 1; val05 is read as milliseconds.
				mPlannerView.setSelectedCalendarViewEvent(answerValue);
				// retrieve the extAnswer to set the position.
				ArrayList<AnswerExt> setListOfAnswersExt = mCurrentQuestion.getListOfAnswersExt();
				if (setListOfAnswersExt != null && setListOfAnswersExt.size() > 0) {
					if (setListOfAnswersExt.get(0).getProgressivo() == 1) {
						try {
							setCurrDate = Long.parseLong(setListOfAnswersExt.get(0).getVal05());
						} catch (Exception e) {
							// A value that does not parse as a long leaves 0, and 0 keeps the
							// planner on the current date.
							setCurrDate = 0;
						}
					}
				}
				if (setCurrDate != 0) {
					currCal.setTimeInMillis(setCurrDate);
				}
			}
		}

		// add all Fixed Header
		PanelQuestionComponent panelQuestionComponent = new PanelQuestionComponent(null, false, false);
		// The whole planner layout is the panel's fixed content; the component gets no other rows.
		panelQuestionComponent.setFixedPanelConent(contentView);

		// set the first Date on planner
		mPlannerView.setDate(mSdfyyyyMMdd.format(currCal.getTime()));
		
		// The planner's date was set above from currCal, so it shows the restored date or today.
		return panelQuestionComponent;
	}

	/**
	 * Supplies the planner's data. Every method reads the outer panel's fields, so results depend
	 * on onAddComponents having run.
	 */
	private class MyCalendarAdapter extends CalendarAdapter {

		MyCalendarAdapter (Context context, Calendar cal) {
			super(context, cal);
		}

		/**
		 * Order follows HashMap iteration, not event time, so the planner gets the day's events in
		 * no set order.
		 */
		private ArrayList<CalendarViewEvent> toArrayList(HashMap<String, CalendarViewEvent> hashMap) {
			ArrayList<CalendarViewEvent> list = new ArrayList<CalendarViewEvent>();
			Set<String> keyset = hashMap.keySet();
			for (String key: keyset) {
				list.add(hashMap.get(key));
			}
			return list;
		}
		
		/**
		 * Tabgen events are searched first, then the stored calendar events. Any exception is
		 * ignored and yields null, the same as no match.
		 */
		private CalendarViewEvent getCalendarViewEventByEventKey(String eventKey) {
			
			try {
				// try to find event in Tabgen Calendar Events List
				if (mListOfTabgenCalendarViewEvents != null) {
					for (int i = 0; i < mListOfTabgenCalendarViewEvents.size(); i++) {
						if (mListOfTabgenCalendarViewEvents.get(i).getEventKey().equals(eventKey)) {
							return mListOfTabgenCalendarViewEvents.get(i);
						}
					}
				}

				// try to find CalendarEvent 
				AExtDAOCalendarEvents daoCalendarEvents = AppDb.getInstance().getDAOFactory().getDAOCalendarEvents();
				CalendarEvent calEvent = daoCalendarEvents.getRecord(eventKey);
				if (calEvent != null) {
					// Stored records are converted on each request, so every call builds a new
					// view event.
					return getCalendarViewEvent(calEvent);
				}
			} catch (Exception e) {
			}

			// no event found !!
			return null;
		}

		/**
		 * Returns the events of the given day (yyyyMMdd): the stored calendar events
		 * merged with the Tabgen calendar events, deleted Tabgen events removed.
		 */
		@Override
		public ArrayList<CalendarViewEvent> getEventsOfDay(String dayyyyyMMdd) {
			// Events are collected in a map keyed by event key; a Tabgen event put later replaces
			// a stored event with the same key.
			String eventKey;
			
			// carico la lista degli eventi del giorno dal db
			HashMap<String, CalendarViewEvent> hashMap = new HashMap<String, CalendarViewEvent>();
			ArrayList<CalendarEvent> jPOIList = null;
			AExtDAOCalendarEvents daoCalendarEvents = AppDb.getInstance().getDAOFactory().getDAOCalendarEvents();
			try {
				// Question filter: without ALL visibility only events whose idq and idd match the
				// current question of AppDataCollection are loaded.
				if (mEventVisibilityAll) {
					jPOIList = (ArrayList<CalendarEvent>) daoCalendarEvents.getRecordOfDay(dayyyyyMMdd);
				} else {
					jPOIList = (ArrayList<CalendarEvent>) daoCalendarEvents.getRecordOfDay(dayyyyyMMdd,
							AppDataCollection.getInstance().getCurrentQuestion().getIdq(), 
							AppDataCollection.getInstance().getCurrentQuestion().getIdd());
				}
			} catch (Exception e) {
				// On failure jPOIList stays null and the day shows only Tabgen events.
				e.printStackTrace();
			}
			
			if (jPOIList != null) {
				for (int i = 0; i < jPOIList.size(); i++) {
					CalendarViewEvent calendarViewEvent = getCalendarViewEvent(jPOIList.get(i));
					hashMap.put(calendarViewEvent.getEventKey(), calendarViewEvent);
				}
			}
			
			// Add events from Tabgen Calendar events if any
			if (mListOfTabgenCalendarViewEvents != null) {
				for (CalendarViewEvent event : mListOfTabgenCalendarViewEvents) {
					
					// consider only the event whit in the current day
					if (event.isInDay(dayyyyyMMdd)) {
						// A deleted Tabgen event removes a stored event with the same key from
						// this day only; e.g. stored key K plus deleted Tabgen event K leaves K
						// out of the result.
						if (event.isDeleted()) {
							eventKey = event.getEventKey();

							if (hashMap.containsKey(eventKey)) {
								hashMap.remove(eventKey);
							}

						} else {
							// Non-deleted Tabgen events are added or replace a stored event with
							// the same key.
							hashMap.put(event.getEventKey(), event);
						}
					}
				}
			}
			
			return toArrayList(hashMap);
		}

		
		/**
		 * Delegates to the lookup by key, which checks Tabgen events before the database.
		 */
		@Override
		public CalendarViewEvent getEvent(String eventKey) {
			return getCalendarViewEventByEventKey(eventKey);
		}

		/**
		 * Read on each call, so it follows the question's current read-only flag.
		 */
		@Override
		public boolean isReadOnly() {
			return mCurrentQuestion.isReadOnly();
		}

		/**
		 * Describes the lookup table as the first item source; null when tgDef could not be read.
		 */
		@Override
		public ItemDef getItemDef1() {
			if (tgDef != null) {
				ItemDef id = new ItemDef(tgDef.getTabName(), tgDef.getTabDescripion(), true, true, false, tgDef.hasMoreOneFields(), Type.TABLE_DATA);
				return id;
			}
			return null;
		}

		/**
		 * Each lookup record becomes key plus its first value; an empty list when the search never
		 * assigned listOfData.
		 */
		@Override
		public ArrayList<ItemDetail> getItemList1() {
			ArrayList<ItemDetail> list = new ArrayList<ItemDetail>();
			if (listOfData != null) {
				for (TabGen d : listOfData) {
					ItemDetail data = new ItemDetail(d.getKey(), d.getVal01());
					list.add(data);
				}
			}
			return list;
		}

		/**
		 * Five fixed colors with localized names, in the order they are added; a new list on each
		 * call.
		 */
		@Override
		public ArrayList<ColorListItem> getCalendarEventColors() {
			ArrayList<ColorListItem> list = new ArrayList<ColorListItem>();
			list.add(new ColorListItem(mFrmMdcApp.getString(R.string.colorNameRed), Color.parseColor("#CC0000")));
			list.add(new ColorListItem(mFrmMdcApp.getString(R.string.colorNameGreen), Color.parseColor("#669900")));
			list.add(new ColorListItem(mFrmMdcApp.getString(R.string.colorNameAzure), Color.parseColor("#0099CC")));
			list.add(new ColorListItem(mFrmMdcApp.getString(R.string.colorNameOrange), Color.parseColor("#FF8800")));
			list.add(new ColorListItem(mFrmMdcApp.getString(R.string.colorNamePurple), Color.parseColor("#9933CC")));
			return list;
		}

		/**
		 * The item def's first argument is idri as text; getCalendarEvent later reads it back with
		 * convertStringToInteger to get setIdri.
		 */
		@Override
		public ItemDef getItemDef2() {
			if (mCurrentQuestion.getIdri() > 0) {
				ItemDef id = new ItemDef(Integer.toString(mCurrentQuestion.getIdri()), mCurrentQuestion.getCalendarAnswerItemsTitle(), mCurrentQuestion.isCalendarAnswerItemsRequired(), 
						false, mCurrentQuestion.getCalendarAnswerItemsType() == Question.CalendarAnswerItemsType.MULTI, false, Type.FREE_DATA);
				return id;
			}
			return null;
		}

		/**
		 * Null when the question has no answer items, since the list is only created for idri > 0.
		 */
		@Override
		public ArrayList<ItemDetail> getItemList2() {
			return mListOfAnswerItems;
		}
		
	};

	
	/**
	 * A click does nothing here; selection and auto-advance are handled in onEventSelect.
	 */
	@Override
	public void onEventClick(CalendarViewEvent calendarViewEvent) {
	}
	
	
	/**
	 * New events are converted and inserted. Updates need an existing stored record with the same
	 * key: its progressivo is carried over plus one, e.g. stored 3 is saved as 4. When no stored
	 * record exists, nothing is written.
	 */
	@Override
	public void onEventCreate(CalendarViewEvent calendarViewEvent, boolean updateOperation) {
		AExtDAOCalendarEvents daoCalendarEvents = AppDb.getInstance().getDAOFactory().getDAOCalendarEvents();
		
		if (!updateOperation) {	// New
			if (calendarViewEvent != null) {
				CalendarEvent calendarEvent = getCalendarEvent(calendarViewEvent);
				try {
					daoCalendarEvents.insertRecord(calendarEvent, true);
				} catch (Exception e) {
					Logger.e(e);
				} 
			}
		} else {	// Update
			if (calendarViewEvent != null) {
				CalendarEvent calendarEvent = null;
				try {
					calendarEvent = daoCalendarEvents.getRecord(calendarViewEvent.getEventKey());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (calendarEvent != null) {
					int storedProgressivo = calendarEvent.getProgressivo();
					// The counter was read before this line because calendarEvent is replaced here
					// by the rebuilt event.
					calendarEvent = getCalendarEvent(calendarViewEvent);
					calendarEvent.setProgressivo(storedProgressivo + 1);
					try {
						daoCalendarEvents.updateRecord(calendarEvent, true);
					} catch (Exception e) {
						Logger.e(e);
					} 
				}
			}
		}
	}
	
	/**
	 * Removal keeps the record: it is flagged deleted and progressivo is raised by one, e.g. 2
	 * becomes 3. An event with no stored record is left untouched.
	 */
	@Override
	public void onEventRemove(CalendarViewEvent calendarViewEvent) {
		AExtDAOCalendarEvents daoCalendarEvents = AppDb.getInstance().getDAOFactory().getDAOCalendarEvents();
		
		if (calendarViewEvent != null) {
			CalendarEvent calendarEvent = null;
			try {
				calendarEvent = daoCalendarEvents.getRecord(calendarViewEvent.getEventKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (calendarEvent != null) {
				calendarEvent.setProgressivo(calendarEvent.getProgressivo() + 1);
				calendarEvent.setDeleted(1);
				try {
					daoCalendarEvents.updateRecord(calendarEvent, true);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * Selecting an event only moves to the next question when the question is set to auto next; a
	 * null event does nothing.
	 */
	@Override
	public void onEventSelect(CalendarViewEvent calendarViewEvent) {
		if (calendarViewEvent != null) {
	    	if (mCurrentQuestion.isAutoNext()) {
	    		mFrmMdcApp.asyncNextUI();
	    	}
		}
	}

	/**
	 * Repeated taps are filtered by PreventDblClick under this fixed key. The detail window opens
	 * only when the record is found; a lookup error is printed and ignored.
	 */
	@Override
	public void onRequestTabGenDetail(String tabName, String key) {
		if (!PreventDblClick.canClick("PanelQuestionAnswerCalendar.onRequestTabGenDetail")) { return; }
		
		TabGen tg = null;
		try {
			DAOTabGen daoTabGen = AppDb.getInstance().getDAOFactory().getDAOTabGen();
			tg = daoTabGen.getRecord(tabName, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// if found a value, open detail window
		if (tg != null) {
			onDetailClick(new ViewTag(tg));
		}
	}

	/**
	 * Stores the date the planner drew under the selectedDate extra info of the question.
	 */
	@Override
	public void onDateChanged(String drawed_yyyyMMdd) {
		mCurrentQuestion.addExtraInfo(Q_EXTRA_INFO_SELECTEDDATE, drawed_yyyyMMdd);
	}

	/**
	 * Every state is accepted, including no selected event.
	 */
	@Override
	public boolean onValidate() {
		return true;
	}

	/**
	 * The selected event's key, or an empty string when nothing is selected.
	 */
	@Override
	public String getCurrentAnswerValue() {
		CalendarViewEvent currObj = mPlannerView.getSelectedCalendarViewEvent();

		if (currObj != null) {
			return currObj.getEventKey();
		} else {
			return "";
		}
	}

	/**
	 * Returns true for every request code and result.
	 */
	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	
	/**
	 * Builds up to three extended rows for the selected event, all with the event key: row 1 with
	 * the event's source, text, times and color; row 2 with the table reference as "|tab|-|key|",
	 * e.g. table T and key K give "|T|-|K|"; row 3 with the answer item ids and idri. idq and idd
	 * come from the current question through getCalendarEvent.
	 */
	@Override
	public ArrayList<AnswerExt> getCurrentAnswerExtValue(String keyAnswerItems) {
		ArrayList<AnswerExt> retMe = new ArrayList<AnswerExt>();
		
		CalendarViewEvent currObj = mPlannerView.getSelectedCalendarViewEvent();

		if (currObj != null) {
			CalendarEvent calendarEvent = getCalendarEvent(currObj);
			retMe.add(new AnswerExt(calendarEvent.getIdq(), calendarEvent.getIdd(), 0, 1, 
					calendarEvent.getEventkey(), calendarEvent.getSourcetabname(), calendarEvent.getSourcereckey(), calendarEvent.getTitle(),
					calendarEvent.getDescription(), calendarEvent.getStartmillis(), calendarEvent.getEndmillis(), 
					calendarEvent.getColor(), "", "", ""));
			
			// TabGen Value
			if (!calendarEvent.getTabname().isEmpty() && !calendarEvent.getReckey().isEmpty()) {
				retMe.add(new AnswerExt(calendarEvent.getIdq(), calendarEvent.getIdd(), 0, 2, 
						calendarEvent.getEventkey(), "|" + calendarEvent.getTabname() + "|-|" + calendarEvent.getReckey() + "|", "", "", "", "","", "", "", "", ""));
			}
			// Answer Items
			if (calendarEvent.getIdri() > 0) {
				retMe.add(new AnswerExt(calendarEvent.getIdq(), calendarEvent.getIdd(), 0, 3, 
						calendarEvent.getEventkey(), calendarEvent.getIdisString(), String.valueOf(calendarEvent.getIdri()), "", "", "","", "", "", "", ""));
			}
		}
		
		return retMe;
	}

	/**
	 * Summary lines in order: referenced table value, title, description, each answer item, then
	 * the start and end time. The row is returned only when one of the lines before the time line
	 * was added, so an event with only times gives an empty list.
	 */
	@Override
	public ArrayList<SummaryRow> getCurrentAnswerSummaryValue() {
		ArrayList<SummaryRow> retMe = new ArrayList<SummaryRow>();
		SummaryRowGenerator srg = AppDataCollectionSummary.getSummaryRowGenerator(mCurrentQuestion, mCurrentQuestion.isHeaderOmittedInSummary());
		boolean isRowAdded = false;

		// get the answer position
		CalendarViewEvent currObj = mPlannerView.getSelectedCalendarViewEvent();

		if (currObj != null) {
			CalendarEvent calendarEvent = getCalendarEvent(currObj);

			Calendar startCalendar = Calendar.getInstance();
			// Start and end are decimal millisecond strings written by getCalendarEvent, so they
			// parse as long.
			startCalendar.setTimeInMillis(Long.parseLong(calendarEvent.getStartmillis()));
		    Calendar endCalendar = Calendar.getInstance();
		    endCalendar.setTimeInMillis(Long.parseLong(calendarEvent.getEndmillis()));

			// Extract TabGenValue
			TabGen findValue = null;
			if (!calendarEvent.getTabname().isEmpty() && !calendarEvent.getReckey().isEmpty()) {
				try {
					findValue  = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(calendarEvent.getTabname(), calendarEvent.getReckey());
					if (findValue != null) {
						try {
							// aggiungo l'opzione
							if (tgDef != null) {
								srg.setValTable(tgDef, findValue);
							}
							srg.setVal1(findValue.getVal01());
							srg.addRow();
						} catch (Exception e) {
						}
						// Set even when adding the table row threw, because the record itself was
						// found.
						isRowAdded = true;
					} 
				} catch (Exception e) {
					findValue = null;
				}
			}

			if (!calendarEvent.getTitle().isEmpty()) {
				srg.setVal1(calendarEvent.getTitle());
				srg.addRow();
				isRowAdded = true;
			}
			if (!calendarEvent.getDescription().isEmpty()) {
				srg.setVal1(calendarEvent.getDescription());
				srg.addRow();
				isRowAdded = true;
			}
			
			// Each listed idi is read with the event's idri; items not found are skipped, and an
			// error stops the remaining items.
			if (calendarEvent.getIdri() > 0) {
				ArrayList<Integer> listOfIdis = calendarEvent.getIdisList();
				AnswerItem answerItem = null;
				try {
					AExtDAOAnswersItems daoAnswersItems = AppDb.getInstance().getDAOFactory().getDAOAnswersItems();
					for (Integer idi : listOfIdis) {
						answerItem = daoAnswersItems.getRecord(idi, calendarEvent.getIdri());
						if (answerItem != null) {
							srg.setVal1(answerItem.getDesc());
							srg.addRow();
							isRowAdded = true;
						}
					}
				} catch (Exception e) {
					answerItem = null;
				}
			}
			
			// Start and end are both formatted as date and time and joined by a single space.
			srg.setVal1(AppDateTimeFormat.viewFormat(AppDateTimeFormat.Type.DATE_TIME, startCalendar.getTime()) + " " + AppDateTimeFormat.viewFormat(AppDateTimeFormat.Type.DATE_TIME, endCalendar.getTime()));
			srg.addRow();
		}
		
		if (isRowAdded) {
			retMe.add(srg.getSummaryRow());
		}
		return retMe;
	}

	
	// *****************
	// **** PRIVATE ****
	// *****************
	
	private void onDetailClick(ViewTag viewTag) {
		// Opens the lookup record detail with the panel's table definition; errors are only
		// logged.
		try {
			mFrmMdcApp.onLoockupRecordClick(tgDef, viewTag.getTg(), 0, -1, 0, null);
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	
	/**
	 * Reads every record of the calendar events table and keeps those that carry calendar event
	 * data. An error keeps the events converted so far, and the list stays non-null.
	 */
	private void loadTabgenEvents() {
		// list of CalendarEvents
		mListOfTabgenCalendarViewEvents = new ArrayList<CalendarViewEvent>();
		
		TabGen tabgenRecord = null; 
		CalendarViewEvent calendarViewEvent = null;
		
		String calendarEventsTableName = mCurrentQuestion.getCalendarEventsTableName();
		try {
			ArrayList<TabGen> listOfTabGenCalendarEvents = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(calendarEventsTableName);
			for (int i = 0; i < listOfTabGenCalendarEvents.size(); i++) {
				tabgenRecord = listOfTabGenCalendarEvents.get(i);
				calendarViewEvent = getCalendarViewEvent(tgDef, tabgenRecord);
				if (calendarViewEvent != null) {
					mListOfTabgenCalendarViewEvents.add(calendarViewEvent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Builds a view event from a Tabgen record's calendar event data; returns null when the record
	 * has none. The tag stores the record's own table and key, which getCalendarEvent later reads
	 * back.
	 */
	private CalendarViewEvent getCalendarViewEvent(TabGenDef is_tgDef, TabGen is_tabgenRecord) {
		CalendarViewEvent retMe = null;
		TabGen.TabGenCalendarEvent findValue = is_tabgenRecord.getCalendarEvent();
		TabGen tgRecord;
		DAOTabGen daoTabGen;
		if (findValue != null) {
			boolean setAnswerItemsRequired = mCurrentQuestion.isCalendarAnswerItemsRequired();
			String setAnswerItemsTitle = mCurrentQuestion.getCalendarAnswerItemsTitle();
			boolean setAnswerItemsMultiSelection = (mCurrentQuestion.getCalendarAnswerItemsType() == Question.CalendarAnswerItemsType.MULTI); 
			retMe = new CalendarViewEvent(findValue.getEventID(), findValue.getStartTime(), findValue.getEndTime());
			retMe.setTitle(findValue.getTitle());
			retMe.setDescription(findValue.getDescription());
			try {
				// A color string that does not parse leaves the planner's default color.
				retMe.setColor(Color.parseColor(findValue.getColor()));
			} catch (Exception e) {
			}
			// The stored flags are numbers; any value above 0 counts as true.
			retMe.setDeleted(findValue.getDeleted() > 0);
			retMe.setSelectable(findValue.getSelectable() > 0);
			retMe.setTag(new CalendarViewEventTag(is_tabgenRecord.getTabName(), is_tabgenRecord.getKey()));
			
			// A table item is attached only when the referenced record exists, showing its key and
			// first value.
			if (!findValue.getTabName().isEmpty() && !findValue.getRecKey().isEmpty()) {
				ItemDef itemDef1 = new ItemDef(findValue.getTabName(), is_tgDef.getTabDescripion(), true, true, false, is_tgDef.hasMoreOneFields(), ItemDef.Type.TABLE_DATA);
				try {
					daoTabGen = AppDb.getInstance().getDAOFactory().getDAOTabGen();
					tgRecord  = daoTabGen.getRecord(findValue.getTabName(), findValue.getRecKey());
					if (tgRecord != null) {
						retMe.setSelectedItem(itemDef1, new ItemDetail(tgRecord.getKey(), tgRecord.getVal01()));
					}
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			
			// Answer items not found in the database are skipped; the selection is set only when
			// at least one is found.
			if (findValue.getIdri() > 0 && findValue.getIdis().size() > 0) {
				ItemDef itemDef2 = new ItemDef(String.valueOf(findValue.getIdri()), setAnswerItemsTitle, 
						setAnswerItemsRequired, false, setAnswerItemsMultiSelection, false, Type.FREE_DATA);
				try {
					AExtDAOAnswersItems daoAnswersItems = AppDb.getInstance().getDAOFactory().getDAOAnswersItems();
					AnswerItem answerItem = null;
					int idii;
					ArrayList<ItemDetail> list = new ArrayList<ItemDetail>(); 
					for (int i = 0; i < findValue.getIdis().size(); i++) {
						idii = findValue.getIdis().get(i);
						answerItem = daoAnswersItems.getRecord(idii, findValue.getIdri());
						if (answerItem != null) {
							list.add(new ItemDetail(String.valueOf(idii), answerItem.getDesc()));
						}
					}
					
					if (list.size() > 0) {
						retMe.setSelectedItems(itemDef2, list);
					}
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		}
		return retMe;
	}
	
	
	/**
	 * Converts a view event back into a CalendarEvent for storage and answers. Each part is read
	 * in its own try, so a missing tag or item def leaves that part empty and keeps the others.
	 */
	private CalendarEvent getCalendarEvent(CalendarViewEvent calendarViewEvent) {
		String setTabName;
		String setRecKey;
		String setEventID = "";
		String setIdis = "";
		int setIdri = 0;
		String setIdisString = "";
		

		// get the Tag (indipendent by type)
		try {
			// With no tag, or a tag of another type, the cast or call throws and table and key
			// become empty strings.
			CalendarViewEventTag cvt = (CalendarViewEventTag) calendarViewEvent.getTag();
			setTabName = cvt.getTabName();
			setRecKey = cvt.getKey();
		} catch (Exception e) {
			setTabName = "";
			setRecKey  = "";
		}
		
		// String selected Item
		try {
			ArrayList<ItemDef> list = (ArrayList<ItemDef>) calendarViewEvent.getItemDefByType(Type.TABLE_DATA);
			// Takes the first TABLE_DATA item def's type as setEventID and the key of its first
			// selected detail as setIdis.
			setEventID = list.get(0).getType();
			setIdis = ((ArrayList<ItemDetail>) calendarViewEvent.getItemsDetails(list.get(0))).get(0).getKey();
		} catch (Exception e) {
		}

		// Integer selected Item
		try {
			ArrayList<ItemDef> list = (ArrayList<ItemDef>) calendarViewEvent.getItemDefByType(Type.FREE_DATA);
			// The FREE_DATA item def's type is the idri text set by getItemDef2, converted back to
			// a number.
			setIdri = NumberUtils.convertStringToInteger(list.get(0).getType());
			ArrayList<ItemDetail> setValuesDetails = (ArrayList<ItemDetail>) calendarViewEvent.getItemsDetails(list.get(0));
			for (ItemDetail itemDetail : setValuesDetails) {
				// Selected keys are joined with "|", e.g. keys "3" and "7" give "3|7".
				if (setIdisString.length() == 0) {
					setIdisString += itemDetail.getKey();
				} else {
					setIdisString += "|" + itemDetail.getKey();
				}
			}
		} catch (Exception e) {
		}	
		
		// The color keeps only the low 24 bits as six hex digits, e.g. 0xFFCC0000 gives "#CC0000",
		// so alpha is dropped. Times are stored as decimal millisecond strings, and idd, idq come
		// from the current question.
		CalendarEvent newEvent = new CalendarEvent(String.format("#%06X",(0xFFFFFF & calendarViewEvent.getColor())), "", "", 
				"", "", "", calendarViewEvent.getDescription(), Long.toString(calendarViewEvent.getEndInMillis()), 
				calendarViewEvent.getEventKey(), setIdisString, setIdis, setRecKey, setTabName, Long.toString(calendarViewEvent.getStartInMillis()), 
				setEventID, calendarViewEvent.getTitle(), 0, 0,
				0, 0, mCurrentQuestion.getIdd(), mCurrentQuestion.getIdq(), setIdri, 0);
		return newEvent;
	}
	
	/**
	 * Converts a stored event into a view event. The tag is set only when both source table and
	 * source key are non-empty, so events without them carry no tag.
	 */
	private CalendarViewEvent getCalendarViewEvent(CalendarEvent calendarEvent) {
		boolean setAnswerItemsRequired = mCurrentQuestion.isCalendarAnswerItemsRequired();
		String setAnswerItemsTitle = mCurrentQuestion.getCalendarAnswerItemsTitle();
		boolean setAnswerItemsMultiSelection = (mCurrentQuestion.getCalendarAnswerItemsType() == Question.CalendarAnswerItemsType.MULTI); 
		CalendarViewEvent retMe = new CalendarViewEvent(calendarEvent.getEventkey(), Long.parseLong(calendarEvent.getStartmillis()), Long.parseLong(calendarEvent.getEndmillis()));
		retMe.setTitle(calendarEvent.getTitle());
		retMe.setDescription(calendarEvent.getDescription());
		retMe.setColor(Color.parseColor(calendarEvent.getColor()));
		retMe.setDeleted(calendarEvent.getDeleted() > 0);
		if (!calendarEvent.getSourcetabname().isEmpty() && !calendarEvent.getSourcereckey().isEmpty()) {
			retMe.setTag(new CalendarViewEventTag(calendarEvent.getSourcetabname(), calendarEvent.getSourcereckey()));
		}

		TabGen tgRecord;
		DAOTabGen daoTabGen;
		// The item def text comes from the panel's tgDef, not from the event's own table.
		if (!calendarEvent.getTabname().isEmpty() && !calendarEvent.getReckey().isEmpty()) {
			ItemDef itemDef1 = new ItemDef(calendarEvent.getTabname(), tgDef.getTabDescripion(), true, true, false, tgDef.hasMoreOneFields(), ItemDef.Type.TABLE_DATA);
			try {
				daoTabGen = AppDb.getInstance().getDAOFactory().getDAOTabGen();
				tgRecord  = daoTabGen.getRecord(calendarEvent.getTabname(), calendarEvent.getReckey());
				if (tgRecord != null) {
					retMe.setSelectedItem(itemDef1, new ItemDetail(tgRecord.getKey(), tgRecord.getVal01()));
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		// As for Tabgen events, answer items are read one by one and only found items are
		// selected.
		if (calendarEvent.getIdri() > 0 && calendarEvent.getIdisList().size() > 0) {
			ItemDef itemDef2 = new ItemDef(String.valueOf(calendarEvent.getIdri()), setAnswerItemsTitle, 
					setAnswerItemsRequired, false, setAnswerItemsMultiSelection, false, Type.FREE_DATA);
			try {
				AExtDAOAnswersItems daoAnswersItems = AppDb.getInstance().getDAOFactory().getDAOAnswersItems();
				AnswerItem answerItem = null;
				int idii;
				ArrayList<ItemDetail> list = new ArrayList<ItemDetail>(); 
				for (int i = 0; i < calendarEvent.getIdisList().size(); i++) {
					idii = calendarEvent.getIdisList().get(i);
					answerItem = daoAnswersItems.getRecord(idii, calendarEvent.getIdri());
					if (answerItem != null) {
						list.add(new ItemDetail(String.valueOf(idii), answerItem.getDesc()));
					}
				}
				
				if (list.size() > 0) {
					retMe.setSelectedItems(itemDef2, list);
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		
		return retMe;
	}
	
	/**
	 * Class for View Tag
	 */
	private class ViewTag implements Serializable {

		/**
		 * Fixed serial version for this serializable tag.
		 */
		private static final long serialVersionUID = 1738920L;
		
		/**
		 * Tabgen record whose detail window is opened.
		 */
		private TabGen tg;
		
		ViewTag (TabGen tg) {
			this.tg = tg;
		}
		public TabGen getTg() {
			return tg;
		}
		
	}	
	
	/**
	 * Class for CalendarViewEvent Tag
	 */
	private class CalendarViewEventTag implements Serializable {

		/**
		 * Fixed serial version for this serializable tag.
		 */
		private static final long serialVersionUID = 17356220L;
		
		/**
		 * Table name and key of the Tabgen record an event came from; getCalendarEvent copies them
		 * into the stored event.
		 */
		private String tabName;
		private String key;
		
		
		private CalendarViewEventTag (String tabName, String key) {
			this.tabName = tabName;
			this.key = key;
		}
		
		public String getTabName() {
			return tabName;
		}
		
		public String getKey() {
			return key;
		}
		
	}		
	
	
}
