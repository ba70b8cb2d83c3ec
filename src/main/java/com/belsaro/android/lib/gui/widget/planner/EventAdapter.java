/*
 * Binds CalendarViewEvent entries to list rows showing a time range, a color bar, a title, joined
 * free-data items, a note, and edit and detail buttons. The selection is held as an event key
 * (mEventKey) rather than a row view, and every getView call sets each row's check from that key,
 * so recycled rows never show a stale check. Radio-button clicks go through onItemClick, which
 * updates the key, tells the listener and redraws. setReadOnly and setSelectedEvent also force a
 * redraw. Events that cannot be selected show a plain text label in place of the radio button;
 * tapping it reports a click instead of a selection.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.widget.planner.listener.OnEventAdapterListener;
import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;

import java.util.Calendar;
import java.util.List;

class EventAdapter extends ArrayAdapter<CalendarViewEvent> {

	/**
	 * When true, the edit button is hidden on every row, whatever each event's own read-only flag
	 * says.
	 */
	private boolean readOnly = false;
	private Context mContext;
	/**
	 * The radio button checked by the last click; together with mEventKey it detects a second tap
	 * on the same event.
	 */
	private RadioButton lastChecked = null;
	/**
	 * Key of the selected event; null means no event is selected.
	 */
	private String mEventKey = null;
	private OnEventAdapterListener mListener;

	public EventAdapter(Context context, List<CalendarViewEvent> events, OnEventAdapterListener listener) {
		// The resource id is 0 because getView inflates its own row layout.
		super(context, 0, events);
		mContext = context;
		mListener = listener;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		notifyDataSetChanged();
	}

	public void setSelectedEvent(String eventKey) {
		this.mEventKey = eventKey;
		notifyDataSetChanged();
	}

	public String getSelectedEventKey() {
		return this.mEventKey;
	}

	/**
	 * ViewHolder utility class for speed-up purpose
	 */
	private class ViewHolder {
		public TextView time;
		public RadioButton item;
		public ImageView color;
		public TextView itemValueReported;
		public ImageView reportedImage;
		public TextView other;
		public TextView note;
		public TextView noteLabel;
		public ImageButton editEvent;
		public ImageButton detailButton;
	}


	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// Get the current event
		final CalendarViewEvent viewEvent = getItem(position);

		// Declare layout & holder
		ViewHolder holder = null;
		View eventRowView = null;

		// Inflate layout & get components
		if (convertView == null) {

			// A row is inflated only when there is no recycled view, and its holder is cached in
			// the row's tag so later binds skip the lookups.
			eventRowView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.planner_event_list_row_new, null);
			holder = new ViewHolder();

			holder.item = (RadioButton) eventRowView.findViewById(R.id.itemValue);
			holder.itemValueReported = (TextView) eventRowView.findViewById(R.id.itemValueReported);
			holder.color = (ImageView) eventRowView.findViewById(R.id.eventColor);
			holder.editEvent = (ImageButton) eventRowView.findViewById(R.id.btnEditEvent);
			holder.time = (TextView) eventRowView.findViewById(R.id.time);
			holder.other = (TextView) eventRowView.findViewById(R.id.other);
			holder.note = (TextView) eventRowView.findViewById(R.id.note);
			holder.noteLabel = (TextView) eventRowView.findViewById(R.id.noteLabel);
			holder.detailButton = (ImageButton) eventRowView.findViewById(R.id.btnSelectedItemDetail1);
			holder.reportedImage = (ImageView)eventRowView.findViewById(R.id.reported);

			eventRowView.setTag(holder);

		} else {
			eventRowView = convertView;
			holder = (ViewHolder) eventRowView.getTag();
		}

		// Disable focus on all components
		holder.item.setFocusable(false);
		// A focusable child inside a ListView row keeps the row from getting item clicks, so every
		// child is made non-focusable while the buttons still get their own clicks.
		holder.itemValueReported.setFocusable(false);
		holder.color.setFocusable(false);
		holder.editEvent.setFocusable(false);
		holder.time.setFocusable(false);
		holder.other.setFocusable(false);
		holder.note.setFocusable(false);
		holder.noteLabel.setFocusable(false);
		holder.detailButton.setFocusable(false);
		holder.reportedImage.setFocusable(false);
		
		// Attach the event to the views
		holder.item.setTag(viewEvent);
		// Tags are reset on every bind because a recycled row may still carry an earlier event;
		// onItemClick reads the event back from the tag.
		holder.itemValueReported.setTag(viewEvent);
		holder.editEvent.setTag(viewEvent);
		holder.detailButton.setTag(viewEvent);

		// OnClick on the EDIT button
		holder.editEvent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.OnEventEditClick(viewEvent);
			}
		});

		// OnClick on the DETAIL button
		holder.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.OnEventDetailClick(viewEvent);			
			}
		});

		// OnClick on the RADIO_BUTTON
		holder.item.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onItemClick(v);
			}

		});

		holder.itemValueReported.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onItemClick(v);
			}

		});
		
		// Fill-in data on the view

		// Fill-in the START-END Date
		Calendar startCalendar = Calendar.getInstance();
		// Both calendars exist only so their dates can be compared. For example, 09:00 to 10:30 on
		// one day shows "09:00 - 10:30", while an event crossing midnight shows the day and month
		// on both ends.
		startCalendar.setTimeInMillis(viewEvent.getStartInMillis());
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(viewEvent.getEndInMillis());

		// A start of zero or less means the event has no time, and the time line is hidden.
		if(viewEvent.getStartInMillis() > 0) {
			holder.time.setVisibility(View.VISIBLE);
			// Start and end on the same calendar day show only times.
			if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR) && startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)) 
				holder.time.setText(viewEvent.getStartDate("HH:mm") + " - " + viewEvent.getEndDate("HH:mm"));
			else
				holder.time.setText(viewEvent.getStartDate("dd MMM HH:mm") +  " - " + viewEvent.getEndDate("dd MMM HH:mm"));
		} else {
			holder.time.setVisibility(View.GONE);
		}

		// Set event color
		holder.color.setBackgroundColor(viewEvent.getColor());

		// Manage the DETAIL button
		if(viewEvent.hasDetail()) holder.detailButton.setVisibility(View.VISIBLE);
		else holder.detailButton.setVisibility(View.GONE);

		// Show the RADIO_BUTTON
		holder.item.setText(Html.fromHtml(viewEvent.getTitle()));
		holder.itemValueReported.setText(Html.fromHtml(viewEvent.getTitle()));
		
		// Exactly one of the radio button and the label is visible, so a row leads either to
		// selection or to OnEventClick.
		if (viewEvent.isSelectable()) {
			// Enable the RADIO_BUTTON
			holder.item.setEnabled(true);
			holder.item.setVisibility(View.VISIBLE);
			
			holder.reportedImage.setVisibility(View.GONE);
			holder.itemValueReported.setVisibility(View.GONE);
		
		} else {
			// Disable the RADIO_BUTTON
			holder.item.setEnabled(false);
			holder.item.setVisibility(View.GONE);
			
			// Show the TAG
			holder.reportedImage.setVisibility(View.VISIBLE);
			holder.itemValueReported.setVisibility(View.VISIBLE);
		}

		// Show Event's 'define' items 
		if(viewEvent.containsDefType(ItemDef.Type.TABLE_DATA)) {
			// The first item of the first TABLE_DATA definition replaces the title on both the
			// radio button and the label.
			List<ItemDetail> itemsList = viewEvent.getItemsDetails(viewEvent.getItemDefByType(ItemDef.Type.TABLE_DATA).get(0));
			if(itemsList.size() > 0) {
				// Show text as html
				holder.item.setText(Html.fromHtml(itemsList.get(0).getDescription()));
				holder.itemValueReported.setText(Html.fromHtml(itemsList.get(0).getDescription()));
			}
		}
		
		

		// Show Event's 'free' items
		int max = viewEvent.getItemDefByType(ItemDef.Type.FREE_DATA).size();
		// Descriptions from all FREE_DATA definitions are joined with ", ". For example, items "A"
		// and "B" under one definition and "C" under another give "A, B, C".
		String other = "";

		for (int i=0; i<max; i++)
		{
			List<ItemDetail> itemDetails = viewEvent.getItemsDetails( viewEvent.getItemDefByType(ItemDef.Type.FREE_DATA).get(i) );
			for (ItemDetail item : itemDetails) 
				other += ((other.length() == 0) ? item.getDescription() : ", " + item.getDescription());
		}

		if (other.trim().isEmpty()) {
			holder.other.setVisibility(View.GONE);
		} else {
			holder.other.setText(Html.fromHtml(other));
			holder.other.setVisibility(View.VISIBLE);
		}

		String note = viewEvent.getDescription();
		// A note that is blank after trimming hides both the note and its label.
		if (note.trim().isEmpty()) {
			holder.note.setVisibility(View.GONE);
			holder.noteLabel.setVisibility(View.GONE);
		} else {
			holder.note.setVisibility(View.VISIBLE);
			holder.noteLabel.setVisibility(View.VISIBLE);
			holder.note.setText(Html.fromHtml(note));
		}

		// Enable the selected event
		if (mEventKey != null && viewEvent.getEventKey().equals(mEventKey)) {
			// The check is recomputed from the key on every bind, so selection follows the event
			// rather than the recycled view.
			holder.item.setChecked(true);
		} else {
			holder.item.setChecked(false);
		}

		// Show the edit button
		if (readOnly || viewEvent.isReadonly()) {
			holder.editEvent.setVisibility(View.GONE);
		} else {
			holder.editEvent.setVisibility(View.VISIBLE);
		}

		// The label's icon is set on every bind, whatever the event's state.
		holder.reportedImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.planner_btn_event) );
		
		
		return eventRowView;
	}

	private void onItemClick(View v) {

		// RadioButton is a subclass of TextView, so it must be tested first, or radio clicks would
		// be reported as plain event clicks.
		if(v instanceof RadioButton) {

			RadioButton radioButton = (RadioButton)  v;
			CalendarViewEvent event = (CalendarViewEvent) radioButton.getTag();

			// Click on the selected event => un-check it
			if(radioButton == lastChecked && 
					(mEventKey != null && event.getEventKey().equals(mEventKey))) {
				// A repeat tap on the selected event clears the selection and reports null to the
				// listener.
				lastChecked = null;
				radioButton.setChecked(false);
				if(mListener != null) mListener.OnEventSelected(null);
				mEventKey = null;

				// Click on a new event => check it and remember the selection
			} else {
				// Any other tap selects this event and remembers its key for the next bind.
				lastChecked = radioButton;
				radioButton.setChecked(true);
				if(mListener != null) mListener.OnEventSelected((CalendarViewEvent) radioButton.getTag());
				mEventKey = event.getEventKey();
			}
		} else if (v instanceof TextView) {
			TextView textView = (TextView) v;
			if(mListener != null) mListener.OnEventClick((CalendarViewEvent) textView.getTag());
		}

		// The redraw unchecks the previously selected row, because getView compares every row
		// against the new key.
		notifyDataSetChanged();
	}

}
