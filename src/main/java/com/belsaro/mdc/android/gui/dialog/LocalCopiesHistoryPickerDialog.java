/*
 * Shows a read-only calendar of locally saved PDF copies for one questionnaire id and opens a
 * copy's PDF when its event is tapped. MyCalendarAdapter builds each day's events from files in
 * the app's private files directory. It takes names that start with idq, the day key and an
 * underscore and that end in "pdf", and each file becomes one event titled with a date parsed from
 * its name. Event colors are random but cached per file name for the life of the dialog. The OK
 * button reports the draft tagged on the checked radio button in listOfRb to the listener.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.widget.planner.CalendarAdapter;
import com.belsaro.android.lib.gui.widget.planner.PlannerView;
import com.belsaro.android.lib.gui.widget.planner.listener.OnCalendarEventListener;
import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ColorListItem;
import com.belsaro.android.lib.gui.widget.planner.model.EventType;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;
import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.mdc.android.app.AppDateTimeFormat;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.FrmPdfView;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.callback.QuestionnaireDraftsPickerDialogCallback;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.QuestionnaireDraft;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class LocalCopiesHistoryPickerDialog implements android.view.View.OnClickListener, OnCalendarEventListener {
	
	/**************************************************************************************************************
	 * Constants and Variables
	 *************************************************************************************************************/
	
	private Context mContext = null;
	private LayoutInflater inflater = null;
	/**
	 * Radio buttons whose tags hold QuestionnaireDraft objects; onClick keeps the selection
	 * exclusive and onBtnOkClick reads the checked one.
	 */
	private ArrayList<RadioButton> listOfRb = null;

	private QuestionnaireDraftsPickerDialogCallback listener = null;

	/**
	 * Leading part of the file-name filter, so only copies for this id appear.
	 */
	private int idq;

	/**
	 * Maps file name to ARGB color, so a file keeps its color when the planner asks for the same
	 * day again.
	 */
	private HashMap<String, Integer> hsEventColor;

	/**************************************************************************************************************
	 * Constructor
	 *************************************************************************************************************/

	public LocalCopiesHistoryPickerDialog(Context context, int idq) { 
		mContext = context;
		this.idq = idq;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listOfRb = new ArrayList<RadioButton>();
		hsEventColor = new HashMap<>();
	} 

	/**************************************************************************************************************
	 * Public method
	 *************************************************************************************************************/

	public void show() {

		// Inflate the view of the dialog (dialog_local_copies_history_picker)
		View contentView = inflater.inflate(R.layout.dialog_local_copies_history_picker, null);

		// Event creation and selection are turned off here and the adapter reports read-only, so a
		// tap on an event only reaches onEventClick.
		PlannerView agendaCalendar = (PlannerView) contentView.findViewById(R.id.localcopiescalendar);
		agendaCalendar.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());		
		agendaCalendar.setCalendarEventListener(this);
		agendaCalendar.setCalendarAdapter(new MyCalendarAdapter(mContext, Calendar.getInstance()));
		agendaCalendar.setCalendarCreateEventType(EventType.NOTHING);
		agendaCalendar.setEventSelectable(false);


		// Build and show the dialog
		try {

			CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
			builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			builder.setView(contentView);
			builder.setCancelable(true);
			builder.setPositiveButton(mContext.getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int which) {
					onBtnOkClick();
					// The selection has already been reported, so the dialog is closed after it.
					dialog.cancel();
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(mContext.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
				@Override public void onClick(android.content.DialogInterface dialog, int which) {
					onBtnAbortClick();
					dialog.cancel();
					dialog.dismiss();
				}
			});
			builder.show();
		} catch (Exception e) {
			Logger.e(e);
		}

	}

	/**************************************************************************************************************
	 * Private method
	 *************************************************************************************************************/

	@Override
	public void onClick(View v) {
		// Clicking one button unchecks the first other checked button and stops, so a single
		// earlier selection is replaced by the new one.
		if (v instanceof RadioButton) {
			RadioButton rb = (RadioButton)v;
			int size = listOfRb.size();
			for (int k=0; k< size; k++) {
				RadioButton rbChecked = listOfRb.get(k);
				if (rbChecked != rb) {
					if (rbChecked.isChecked()) {
						rbChecked.setChecked(false);
						break;
					}
				}
			}
		}
	}

	private void onBtnAbortClick() {

	}

	private void onBtnOkClick() {

		int size = listOfRb.size();
		for (int k=0; k< size; k++) {

			RadioButton rb = listOfRb.get(k);
			// Only the first checked button counts, and with none checked the listener is not
			// called.
			if (rb.isChecked()) {

				// If listener is set call callback method
				if (listener != null) listener.onDraftSelected((QuestionnaireDraft) rb.getTag());
				break;
			}

		}
	}


	/**
	 * Casts the context to FrmModel, which throws ClassCastException for any other context, and
	 * opens FrmPdfView with the copy's path.
	 */
	@Override
	public void onEventClick(CalendarViewEvent event) {
		// Open the pdf of the selected local copy
		FrmModel frm =  (FrmModel) mContext;
		Bundle bundle = new Bundle();
		// The event key is the absolute path without its extension, so appending ".pdf" rebuilds
		// the file path; e.g. key ".../7_D_123" opens ".../7_D_123.pdf".
		bundle.putSerializable("pdffilepath", event.getEventKey() + ".pdf");
		frm.showForm(FrmPdfView.class , 0, bundle, true, false);
	}

	/**
	 * Creation, removal, selection, date-change and detail requests are no-ops because the
	 * calendar is read-only.
	 */
	@Override
	public void onEventCreate(CalendarViewEvent event, boolean newEvent) {

	}

	@Override
	public void onEventRemove(CalendarViewEvent event) {

	}

	@Override
	public void onEventSelect(CalendarViewEvent event) {

	}

	@Override
	public void onDateChanged(String newDate) {

	}

	@Override
	public void onRequestTabGenDetail(String timeSlotTag, String dayofWeek) {

	}

	private class MyCalendarAdapter extends CalendarAdapter {

		public MyCalendarAdapter(Context context, Calendar calendar) {
			super(context, calendar);
		}

		/**
		 * Null colors and item lists together with isReadOnly true leave the planner with no color
		 * legend, no item lists and no editing.
		 */
		@Override
		public ArrayList<ColorListItem> getCalendarEventColors() {
			return null;
		}

		@Override
		public ArrayList<CalendarViewEvent> getEventsOfDay(String dayKey) {

			ArrayList<CalendarViewEvent> arrEvents = new ArrayList<>();

			// filter search string
			String filterStr = idq+"_"+dayKey+"_";

			// The trailing underscore in the filter keeps idq 7 from matching files of id 70;
			// "7_D_" matches "7_D_123.pdf" but not "70_D_123.pdf".
			File[] dayFileCollection = mContext.getFilesDir().listFiles(
					(dir, fileName) -> fileName.startsWith(filterStr) && fileName.endsWith("pdf")
			);

			// Create planner event list
			for (File fileInList : dayFileCollection) {

				String sFileName = fileInList.getName();

				String sOnlyfileName = fileInList.getAbsolutePath();
				// Drops the extension from the absolute path; this stripped path is both the event
				// key and the source of the timestamp.
				sOnlyfileName = sOnlyfileName.substring(0, sOnlyfileName.lastIndexOf('.'));

				// The text after the last underscore is read as epoch milliseconds, so "7_D_123"
				// gives "123" and new Date(123). What unparseable text turns into depends on
				// NumberUtils.
				String sTsDataCollection = sOnlyfileName.substring(sOnlyfileName.lastIndexOf('_') + 1);
				Logger.d("sTsDataCollection: " + sTsDataCollection);

				long longTsDataCollection = NumberUtils.convertStringToLong(sTsDataCollection);
				String sEventTitle = AppDateTimeFormat.viewFormat(AppDateTimeFormat.Type.DATE, new Date(longTsDataCollection));

				int eventColor;
				if (hsEventColor.containsKey(sFileName)) {
					eventColor = hsEventColor.get(sFileName);
				} else {
					// A new opaque color with random red, green and blue is drawn only the first
					// time a file name is seen.
					Random rand = new Random();
					eventColor = Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
					hsEventColor.put(sFileName, eventColor);
				}

				CalendarViewEvent eventLocalCardCopy = new CalendarViewEvent(sOnlyfileName);
				eventLocalCardCopy.setTitle(sEventTitle);
				eventLocalCardCopy.setColor(eventColor);

				arrEvents.add(eventLocalCardCopy);

			}
			return arrEvents ;
		}

		@Override
		public CalendarViewEvent getEvent(String eventKey) {
			// Returns null for every key; events come only from getEventsOfDay.
			return null;
		}

		@Override
		public ItemDef getItemDef1() {
			return null;
		}

		@Override
		public ItemDef getItemDef2() {
			return null;
		}

		@Override
		public ArrayList<ItemDetail> getItemList1() {
			return null;
		}

		@Override
		public ArrayList<ItemDetail> getItemList2() {
			return null;
		}

		@Override
		public boolean isReadOnly() {
			return true;
		}

	}

}
