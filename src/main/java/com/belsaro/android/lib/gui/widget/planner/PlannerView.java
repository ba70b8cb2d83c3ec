/*
 * Combines a month calendar with a list of the selected day's events, and lets users create, edit
 * and delete events through dialogs. Events, item definitions and colors come from a
 * CalendarAdapter. Setting that adapter runs init(), which wires the calendar's day clicks, its
 * add button and an EventAdapter whose callbacks go to the OnCalendarEventListener. Most methods
 * that touch mAdapter or mCalendarAdapter assume init() has already run. Dialog results go to the
 * listener, then the calendar is refreshed and the day list is rebuilt from the adapter, so the
 * view keeps no event store of its own.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.widget.planner.listener.OnCalendarEventListener;
import com.belsaro.android.lib.gui.widget.planner.listener.OnEventAdapterListener;
import com.belsaro.android.lib.gui.widget.planner.listener.OnEventDialogListener;
import com.belsaro.android.lib.gui.widget.planner.listener.OnItemChoiceDialogListener;
import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ColorListItem;
import com.belsaro.android.lib.gui.widget.planner.model.EventType;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlannerView extends FrameLayout {

    // - View type - //
    public static final int VIEW_TYPE_BOTH = 0;
    /**
     * Values accepted by setCalendarViewType; any other int leaves both views as they are.
     */
    public static final int VIEW_TYPE_CALENDAR = 1;
    public static final int VIEW_TYPE_LIST = 2;

    /**
     * Kept for inflating the dialogs and reading string resources long after construction.
     */
    private Context mContext;
    /**
     * Copied into the calendar and its adapter only inside init(), while dialogs read it each time
     * they are shown.
     */
    private int mAccentColor;

    // - Event creation - //
    private List<ColorListItem> mAvailableEventsColors;
    /**
     * The two item definitions and their lists are copied from the CalendarAdapter in init() and
     * passed to DialogEvent; lookup dialogs get both pairs, free dialogs only the second.
     */
    private ItemDef mItemDef1;
    private ItemDef mItemDef2;
    private List<ItemDetail> mItemList1;
    private List<ItemDetail> mItemList2;

    /**
     * NOTHING hides the add button and makes refreshDayList mark every listed event read-only; the
     * default lets the user choose between free and lookup events.
     */
    private EventType mCalendarEventType = EventType.LOOKUP_AND_FREE;
    /**
     * When false, refreshDayList marks each event of the day as not selectable.
     */
    private boolean mIsEventSelectable = true;

    // - Event Listeners - //
    private OnCalendarEventListener mOnCalendarEventListener = null;

    // - Views - //
    private ExtendedCalendarView calendar = null;
    /**
     * Both views come from the inflated layout and are set once in the constructor.
     */
    private ListView lsvEvent = null;

    // - Adapters - //
    private EventAdapter mAdapter = null;
    /**
     * Null until setCalendarAdapter receives a non-null adapter.
     */
    private CalendarAdapter mCalendarAdapter = null;

    // - Events Selection - //
    private CalendarViewEvent selectedCalendarViewEvent = null;

    // - Constructors - //
    public PlannerView (Context context) {
        // Delegates so that code-created and XML-inflated instances share one setup path.
        this(context, null);
    }

    public PlannerView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // Load the layout
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout directly as this FrameLayout's child.
        li.inflate(R.layout.planner_layout, this);

        // - Load the view - //
        calendar = (ExtendedCalendarView) findViewById(R.id.calendar);
        // Lookups must follow the inflate call, or both views would be null.
        lsvEvent = (ListView) findViewById(R.id.eventList);
    }

    // - List Height - //
    public void setListViewHeightBasedOnChildren() {

        // mAdapter exists only after init(), so before that there is nothing to measure.
        if (mAdapter == null) {
            return;
        }

        // Builds a measure spec from the list's current width in UNSPECIFIED mode, and uses it as
        // both width spec and layout width.
        int desiredWidth = MeasureSpec.makeMeasureSpec(lsvEvent.getWidth(), MeasureSpec.UNSPECIFIED);
        View listItem = null;
        int totHeight = 0;
        
        // - The height covers at most the first three items - //
        for (int i = 0; i < mAdapter.getCount(); i++) {

            // The previous row is passed back as the convertView, so one recycled view is measured
            // for each position.
            listItem = mAdapter.getView(i, listItem, lsvEvent);
            
            if (i == 0) {
                // Layout params are set only once because the same view object is reused
                // afterwards.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
            
            totHeight += listItem.getMeasuredHeight();

            // Stops after index 2, so at most three rows are summed: rows of 40, 50 and 60 pixels
            // give 150 even if the day has five events, and an empty day gives 0.
            if (i >= 2) {
                break;
            }
        }

        ViewGroup.LayoutParams params = lsvEvent.getLayoutParams();
        params.height = totHeight;
        
        lsvEvent.setLayoutParams(params);
        // The new height only takes effect after a layout pass, which requestLayout schedules.
        lsvEvent.requestLayout();
    }

    /**
     * Set the calendar adapter, used for loading and saving data
     * @param goAh
     */
    public void setCalendarAdapter (CalendarAdapter goAh) {
        // Setting the adapter again runs init() again, which replaces the EventAdapter and
        // re-registers every listener; null only clears the field.
        this.mCalendarAdapter = goAh;
        if (mCalendarAdapter != null) {
            init();
        }
    }

    /**
     * @param type
     *            the Type of events you can create
     */
    public void setCalendarCreateEventType (EventType type) {
        this.mCalendarEventType = type;

        if (mCalendarEventType == EventType.NOTHING) {
            // The calendar view is created in the constructor, so this works before an adapter is
            // set; init() applies the same rule again.
            calendar.setAddEventButtonVisible(false);
        }
        else {
            calendar.setAddEventButtonVisible(true);
        }
    }

    /**
     * Set AccentColor Color
     *
     * @param color
     */
    public void setAccentColor (int color) {
        // Has no effect on the calendar or its adapter if init() has already run, but later
        // dialogs still pick up the new value.
        mAccentColor = color;
    }

    public void lockMonth(boolean locked) {
        // Passes the lock flag straight to the calendar view.
        calendar.lockMonth(locked);
    }

    private void init () {

        // Accent color and adapter are pushed to the calendar before listeners are attached, so
        // the first draw already uses them.
        mCalendarAdapter.setAccentColor(mAccentColor);
        calendar.setAccentColor(mAccentColor);
        calendar.setCalendarAdapter(mCalendarAdapter);
        
        // CalendarListener
        calendar.setOnDayClickListener(new ExtendedCalendarView.OnDayClickListener() {
            
            @Override
            public void onDayClicked (AdapterView<?> adapter, View view, int position, long id, Day day) {
                // Highlights the tapped cell before the list is rebuilt for the newly selected
                // date.
                adapter.setSelection(position);
                refreshDayList();
                
                if (mOnCalendarEventListener != null) {
                    
                    // The month is stored zero-based, hence the plus one: month index 2 with day 7
                    // gives MM "03" and dd "07", and the key becomes the four-digit year followed
                    // by "0307".
                    String dd = String.format("%02d", day.getDay());
                    String MM = String.format("%02d", (day.getMonth() + 1));
                    String yyyy = String.valueOf(day.getYear());

                    // Same yyyyMMdd shape that refreshDayList builds with SimpleDateFormat, so
                    // both sides name a day identically.
                    String dateKey = yyyy + MM + dd;
                    mOnCalendarEventListener.onDateChanged(dateKey);
                }
            }
        });
        
        // Calendar Button listener
        calendar.setAddEventButtonOnClickListern(new OnClickListener() {
            
            @Override
            public void onClick (View v) {
                createEvent();
            }
        });
        
        // - Event Adapter
        List<CalendarViewEvent> eventsList = new ArrayList<CalendarViewEvent>();
        // Starts empty; refreshDayList fills it from the CalendarAdapter for the selected day.
        mAdapter = new EventAdapter(mContext, eventsList, new OnEventAdapterListener() {
            
            public void OnEventClick (CalendarViewEvent event) {
                if (mOnCalendarEventListener != null) {
                    mOnCalendarEventListener.onEventClick(event);
                }
            }
            
            public void OnEventSelected (CalendarViewEvent event) {
                selectEvent(event);
            }
            
            // Long clicks are accepted but ignored.
            public void OnEventLongClick (CalendarViewEvent event) {
            }
            
            public void OnEventEditClick (CalendarViewEvent event) {
                
                if (mOnCalendarEventListener != null) {
                    
                    Calendar c = Calendar.getInstance();
                    // Edits open on the date currently selected in the calendar, not on the
                    // event's own date.
                    c.setTime(calendar.getSelectedDate());

                    // Events holding a TABLE_DATA item reopen in the lookup dialog; all others
                    // reopen in the free dialog.
                    if (event.containsDefType(ItemDef.Type.TABLE_DATA)) {
                        // Lookup Edit
                        showEventDialog(EventType.LOOKUP_ONLY, c, event);
                    }

                    else {
                        // Free Edit
                        showEventDialog(EventType.FREE_ONLY, c, event);
                    }
                }
            }

            public void OnEventDetailClick(CalendarViewEvent event) {
                
                if (mOnCalendarEventListener != null) {
                    
                    // Only the first detail of the first item definition is reported; an event
                    // with none triggers no request.
                    List<ItemDetail> itemDetailList = event.getItemsDetails(mItemDef1);
                    if (itemDetailList.size() > 0) {
                        ItemDetail itemDetail = itemDetailList.get(0);
                        mOnCalendarEventListener.onRequestTabGenDetail(mItemDef1.getType(), itemDetail.getKey());
                    }
                }
            }
        });
        
        lsvEvent.setAdapter(mAdapter);
        
        // These copies are read later by the dialogs, so they reflect the adapter's lists at the
        // moment init() ran.
        mItemDef1 = mCalendarAdapter.getItemDef1();
        mItemList1 = mCalendarAdapter.getItemList1();
        mItemDef2 = mCalendarAdapter.getItemDef2();
        mItemList2 = mCalendarAdapter.getItemList2();
        mAvailableEventsColors = mCalendarAdapter.getCalendarEventColors();
        
        // Repeats setCalendarCreateEventType's rule so the button matches the type whichever
        // setter was called first.
        if (mCalendarEventType == EventType.NOTHING) {
            calendar.setAddEventButtonVisible(false);
        }
        else {
            calendar.setAddEventButtonVisible(true);
        }
    }

    /**
     * Assign listener to manage event interaction
     *
     * @param listener
     */
    public void setCalendarEventListener (OnCalendarEventListener listener) {
        this.mOnCalendarEventListener = listener;
    }

    /**
     * Abilita/disabilita l'intero calendario per la selezione dell'eventi
     *
     * @param enabled
     */
    public void setEventSelectable (boolean enabled) {
        mIsEventSelectable = enabled;
        // Rebuilds the list so the new flag is applied; this uses mAdapter and the calendar
        // adapter, so it needs init() to have run.
        refreshDayList();
    }

    /**
     * Set which views are shown: VIEW_TYPE_BOTH, VIEW_TYPE_CALENDAR or VIEW_TYPE_LIST
     *
     * @param type
     */
    public void setCalendarViewType (int type) {
        // GONE rather than INVISIBLE, so the remaining view takes the freed space.
        switch (type) {
            case VIEW_TYPE_BOTH:
                lsvEvent.setVisibility(View.VISIBLE);
                calendar.setVisibility(View.VISIBLE);
                break;
            case VIEW_TYPE_CALENDAR:
                lsvEvent.setVisibility(View.GONE);
                calendar.setVisibility(View.VISIBLE);
                break;
            case VIEW_TYPE_LIST:
                lsvEvent.setVisibility(View.VISIBLE);
                calendar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Wraps a single event in a list so both overloads share one notify-and-refresh path; null is
     * ignored.
     */
    private void addEvents (CalendarViewEvent event, boolean isModificato) {
        
        if (event == null) {
            return;
        }
        
        List<CalendarViewEvent> eventList = new ArrayList<CalendarViewEvent>();
        eventList.add(event);
        addEvents(eventList, isModificato);
    }
    
    private void addEvents (List<CalendarViewEvent> eventList, boolean isModificato) {
        
        if (eventList == null) {
            return;
        }
        
        // Each event is reported with the same modified flag: true for edits, false for new
        // events.
        if (mOnCalendarEventListener != null) {
            for (int i = 0; i < eventList.size(); i++) {
                mOnCalendarEventListener.onEventCreate(eventList.get(i), isModificato);
            }
        }
        
        // Refreshing after the listener runs means changes the listener made to the adapter's data
        // show up on the calendar and in the day list.
        calendar.refreshCalendar();
        refreshDayList();
    }

    private void removeEvent (CalendarViewEvent event) {

        if (mOnCalendarEventListener != null) {
            // Only the listener removes data; this view then redraws from the adapter.
            mOnCalendarEventListener.onEventRemove(event);
        }

        calendar.refreshCalendar();
        refreshDayList();
    }

    /**
     * Imposta la data di visualizzazione del widget
     *
     * @param ym
     */
    public void setDate (String ym) {
        if (calendar != null) {
            // The string is passed unchanged to the calendar, which interprets it.
            calendar.setDate(ym);
        }
    }

    // - Getters - //
    public Date getDate() {
        if (calendar != null) {
            // Returns a copy, so callers cannot change the calendar's selected date through the
            // returned object.
            return new Date(calendar.getSelectedDate().getTime());
        } else {
            return null;
        }
    }

    /**
     * Imposta il calendarEvent:
     * verranno visualizzati gli altri eventi del giorno con calendarEvent selezionato
     *
     * @param calendarEventKey
     */
    public void setSelectedCalendarViewEvent (String calendarEventKey) {
        
        // Needs the CalendarAdapter set; a key the adapter does not know leaves the selection and
        // the list untouched.
        CalendarViewEvent event = mCalendarAdapter.getEvent(calendarEventKey);
        
        if (event != null) {
            selectedCalendarViewEvent = event;
            
            // Marks the event as selected in the list, re-sorts, redraws and resizes the list to
            // fit the rows.
            mAdapter.setSelectedEvent(selectedCalendarViewEvent.getEventKey());
            mAdapter.sort(CalendarViewEvent.getComparator());
            mAdapter.notifyDataSetChanged();
            
            setListViewHeightBasedOnChildren();
        }
    }

    private void refreshDayList () {
        // - Get date - //
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = calendar.getSelectedDate();
        String selectedDateKey = sdf.format(date);
        // Saves the selected key so it can be reapplied after the list is cleared and refilled.
        String calendarKey = mAdapter.getSelectedEventKey();

        List<CalendarViewEvent> listEvent = mCalendarAdapter.getEventsOfDay(selectedDateKey);

        for (int i = 0; i < listEvent.size(); i++) {

            // - In case of READONLY events - //
            if (mCalendarEventType == EventType.NOTHING) {
                // Flags are set on the event objects returned by the adapter, before they are
                // added to the list.
                listEvent.get(i).setReadonly(true);
            }

            // - In case of events NOT selectable - //
            if (!mIsEventSelectable) {
                listEvent.get(i).setSelectable(false);
            }
        }

        // The saved key is restored first, then rows are replaced one by one with the day's
        // events.
        mAdapter.setSelectedEvent(calendarKey);
        mAdapter.clear();
        
        for (int i = 0; i < listEvent.size(); i++) {
            mAdapter.add(listEvent.get(i));
        }

        // - Sort the list - //
        mAdapter.sort(CalendarViewEvent.getComparator());
        
        // - Redraw the list - //
        mAdapter.notifyDataSetChanged();
        // The calendar adapter is notified too, so day cells can redraw after event changes.
        mCalendarAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren();
    }

    private void selectEvent (CalendarViewEvent event) {
        // The field is updated even for null, but only a non-null event is reported to the
        // listener.
        selectedCalendarViewEvent = event;
        
        if (selectedCalendarViewEvent != null) {
            
            if (mOnCalendarEventListener != null) {
                mOnCalendarEventListener.onEventSelect(selectedCalendarViewEvent);
            }
        }
    }
    
    public CalendarViewEvent getSelectedCalendarViewEvent() {
        // Holds whatever selectEvent or setSelectedCalendarViewEvent last stored, possibly null.
        return selectedCalendarViewEvent;
    }

    private void createEvent () {

        Calendar c = Calendar.getInstance();
        // New events open on the date currently selected in the calendar.
        c.setTime(calendar.getSelectedDate());

        // With type NOTHING none of these branches match and no dialog opens.
        if (mCalendarEventType == EventType.LOOKUP_AND_FREE) {
            // - L'utente puo' aggiungere sia eventi lookup sia free - //
            showSelectEventTypeDialog();
        }

        else if (mCalendarEventType == EventType.FREE_ONLY) {

            // - L'utente puo aggiungere solo eventi free - //
            showEventDialog(EventType.FREE_ONLY, c, null);
        }

        else if (mCalendarEventType == EventType.LOOKUP_ONLY) {

            // - L'utente puo' aggiungere solo eventi di tipo lookup - //
            showEventDialog(EventType.LOOKUP_ONLY, c, null);
        }
    }

    /**
     * Funzione che disegna Layout Per effettuare la scelta tra Evento FREE e
     * Evento LOOKUP componendo Dinamicamente Il DialogBox
     */
    private void showSelectEventTypeDialog () {
        // Builds a one-off definition so the generic choice dialog can ask which kind of event to
        // create.
        ItemDef itemDef = new ItemDef("EvenType", mContext.getString(R.string.dlg_planner_add_eventtype_title), true, false, false, false, ItemDef.Type.FREE_DATA);
        List<ItemDetail> objectsList = new ArrayList<ItemDetail>();
        List<ItemDetail> selectableObjectsList = new ArrayList<ItemDetail>();

        ItemDetail itemFREE = new ItemDetail("0", mContext.getString(R.string.dlg_planner_add_eventtype_type_free));
        // Key "0" marks the free option and key "1" the lookup option, whose label ends with the
        // first item definition's description.
        ItemDetail itemLOOKUP = new ItemDetail("1", mContext.getString(R.string.dlg_planner_add_eventtype_type_lookup) + " " + mItemDef1.getDescription());

        objectsList.add(itemFREE);
        objectsList.add(itemLOOKUP);

        // A second list holding only the free entry is passed to the dialog next to the full list.
        selectableObjectsList.add(new ItemDetail("0", mContext.getString(R.string.dlg_planner_add_eventtype_type_free)));

        DialogItemsChoice dialog = new DialogItemsChoice(mContext, itemDef);
        dialog.setAccentColor(mAccentColor);
        dialog.setObjectsList(objectsList, selectableObjectsList);
        dialog.setOnItemChoiceDialogListener(new OnItemChoiceDialogListener() {
            
            @Override
            public void onSelectedItems(ItemDef itemDef, List<ItemDetail> selectedItems) {

                if (selectedItems != null && selectedItems.size() > 0) {

                    // Only the first selected item counts: key "0" opens the free dialog and any
                    // other key the lookup dialog; an empty selection opens nothing.
                    String eventType = selectedItems.get(0).getKey(); // key
                    Calendar c = Calendar.getInstance();
                    c.setTime(calendar.getSelectedDate());

                    if (eventType.equals("0")) {
                        // Evento Free
                        showEventDialog(EventType.FREE_ONLY, c, null);
                    }
                    else {
                        // Evento LookUp
                        showEventDialog(EventType.LOOKUP_ONLY, c, null);
                    }
                }
            }

            @Override
            public void onButtonDetailClicked(ItemDef itemDef, ItemDetail itemDetail) {
            }
        });
        dialog.show();
    }

    /**
     * Funzione che istanzia un DialogEvent a seconda se si tratti di evento LOOKUP o di evento FREE
     *
     * @param eventType
     * @param c
     * @param editingEvent
     */
    private void showEventDialog(EventType eventType, Calendar c, CalendarViewEvent editingEvent) {
        // - Dialog Event - //
        ItemDef itemDef1 = null;
        List<ItemDetail> itemList1 = null;
        ItemDef itemDef2 = null;
        List<ItemDetail> itemList2 = null;

        // Lookup dialogs get both definition pairs, free dialogs only the second; any other type
        // leaves all four null.
        if (eventType == EventType.LOOKUP_ONLY) {
            itemDef1 = mItemDef1;
            itemList1 = mItemList1;
            itemDef2 = mItemDef2;
            itemList2 = mItemList2;
        }
        else if (eventType == EventType.FREE_ONLY) {
            itemDef2 = mItemDef2;
            itemList2 = mItemList2;
        }

        // A null editingEvent opens the dialog for a new event; otherwise the dialog edits that
        // event.
        DialogEvent dialog = new DialogEvent(mContext, eventType, c, itemDef1, itemList1, itemDef2, itemList2, editingEvent, mAvailableEventsColors);
        dialog.setAccentColor(mAccentColor);
        dialog.setOnEventDialogListener(new OnEventDialogListener() {

            @Override
            public void onDeleteEditEvent(CalendarViewEvent calendarViewEventSource) {
                // Deleting, updating and creating all end in a calendar refresh and a day list
                // rebuild through removeEvent or addEvents.
                removeEvent(calendarViewEventSource);
            }

            @Override
            public void onUpdateEditEvent(CalendarViewEvent calendarViewEventSource) {
                // Updates pass true so the listener can tell an edit from a new event.
                addEvents(calendarViewEventSource, true);
            }

            @Override
            public void onCreateNewEvent(CalendarViewEvent calendarViewEventSource) {
                addEvents(calendarViewEventSource, false);
            }

            @Override
            public void onButtonDetailClicked(ItemDef itemDef, ItemDetail itemDetail) {

                if (mOnCalendarEventListener != null) {
                    // Detail requests from inside the dialog go to the listener with the
                    // definition's type and the item's key, as OnEventDetailClick does.
                    mOnCalendarEventListener.onRequestTabGenDetail(itemDef.getType(), itemDetail.getKey());
                }
            }
        });
        dialog.show();
    }
}
