/*
 * Builds and runs a planner dialog that creates a new calendar event or edits an existing one. It
 * offers start and end date and time pickers, title and description fields, a color chooser and up
 * to two item-choice rows. The constructor inflates the layout, wires each button to a sub-dialog,
 * and fills the fields either from the event being edited or from defaults derived from the given
 * Calendar. show() then wraps the view in a CustomDialog whose buttons depend on that mode. Dates
 * and times exist only as button text and are parsed again on each use, so the patterns that write
 * them and those that read them must match. Results reach the caller only through the
 * OnEventDialogListener.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.dialog.DateDialog;
import com.belsaro.android.lib.gui.dialog.OnDateDialogListener;
import com.belsaro.android.lib.gui.dialog.OnTimeDialogListener;
import com.belsaro.android.lib.gui.dialog.TimeDialog;
import com.belsaro.android.lib.gui.widget.planner.listener.OnEventDialogListener;
import com.belsaro.android.lib.gui.widget.planner.listener.OnItemChoiceDialogListener;
import com.belsaro.android.lib.gui.widget.planner.listener.OnSimpleColorDialogListener;
import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ColorListItem;
import com.belsaro.android.lib.gui.widget.planner.model.EventType;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;
import com.belsaro.android.lib.log.GulliverLibLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/* package */ class DialogEvent {

    /**
     * Log tag passed, with the exception, when date parsing fails in refreshEditCalendarEvent or
     * checkData.
     */
    private static final String TAG = "DIALOG_EVENT";

    // View
    private View mainView = null;
    private Button btnSelectItem1 = null;
    /**
     * Made visible when item 1 has a selection and its ItemDef has detail; a click forwards the
     * first selected item to the listener.
     */
    private ImageButton btnSelectedItemDetail1 = null;
    private Button btnSelectItem2 = null;
    /**
     * The four date and time buttons hold the event's start and end as text; no separate date
     * fields exist, so their labels are what refreshEditCalendarEvent and checkData parse.
     */
    private Button btnStartDate = null;
    private Button btnStartTime = null;
    private Button btnEndDate = null;
    private Button btnEndTime = null;
    private TextView txtSelectItem1 = null;
    private TextView txtSelectItem2 = null;
    private EditText txtEventTitle = null;
    private EditText txtEventDescription = null;
    private Button btnEventColor = null;
    private LayoutInflater inflater = null;

    // Events
    private ItemDef mItemDef1;
    private ItemDef mItemDef2;
    /**
     * Selected details per item definition, keyed by ItemDef.getType(); each list keeps insertion
     * order, and its first element is what the select buttons display.
     */
    private Hashtable<String, List<ItemDetail>> mSelectedItem = null;
    private List<ColorListItem> mAvailableEventsColors;
    /**
     * Event being edited; null in insert mode until refreshEditCalendarEvent creates one on save.
     */
    private CalendarViewEvent mEditCalendarEvent;

    // Color
    private int mSelectedColor;
    /**
     * Accent color passed to each sub-dialog and to the main dialog builder; it is read at show
     * time and on each click, so setAccentColor works if called any time before show().
     */
    private int mAccentColor;

    // Globals
    private SimpleDateFormat mSdatef = null;
    private SimpleDateFormat mStimef = null;
    /**
     * Combines both button patterns so that date text, a space and time text parse in one step.
     */
    private SimpleDateFormat mSdatetimef = null;
    /**
     * Set only by show(); the create, update and delete paths dismiss it and are reached only from
     * its buttons.
     */
    private CustomDialog mDialog = null;
    private OnEventDialogListener mOnEventDialogListener = null;
    private EventType mEventType ;
    private Context mContext ;

    // Internal
    private boolean mIsInInserMode = false;


    /**
     * Inflates the form and prepares its listeners. In edit mode (editCalendarEvent non-null) it
     * preselects, from each offered list, the entries the event already refers to. Otherwise it
     * picks a random color and proposes a one-hour slot starting at calendarDate. itemDef1 is
     * dereferenced for LOOKUP_ONLY and by the edit path when itemList1 is non-null, while a null
     * itemDef2 just hides the second row.
     */
    public DialogEvent(Context context,
                       EventType eventType,
                       Calendar calendarDate,
                       ItemDef itemDef1,
                       List<ItemDetail> itemList1,
                       ItemDef itemDef2,
                       List<ItemDetail> itemList2,
                       CalendarViewEvent editCalendarEvent,
                       List<ColorListItem> availableEventsColors) {

        mContext = context;
        mEventType = eventType ;
        mEditCalendarEvent = editCalendarEvent;
        mItemDef1 = itemDef1;
        mItemDef2 = itemDef2;
        mAvailableEventsColors = availableEventsColors;
        mSelectedItem = new Hashtable<String, List<ItemDetail>>();

        // The edit branch below repeats these patterns when reading from the event; both must stay
        // in step with these formats, or later parsing falls back to the current time.
        mSdatef = new SimpleDateFormat("dd/MM/yyyy");
        mStimef = new SimpleDateFormat("HH:mm");
        mSdatetimef = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        // Get layout
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = inflater.inflate(R.layout.dialog_planner_newevent, null);

        LinearLayout llContainerItem1 = (LinearLayout) mainView.findViewById(R.id.llContainerItem1);
        LinearLayout llContainerItem2 = (LinearLayout) mainView.findViewById(R.id.llContainerItem2);
        LinearLayout llContainerFree = (LinearLayout) mainView.findViewById(R.id.llContainerFree);
        btnSelectItem1 = (Button) mainView.findViewById(R.id.btnSelectItem1);
        txtSelectItem1 = (TextView) mainView.findViewById(R.id.txtSelectItem1);
        btnSelectedItemDetail1 = (ImageButton) mainView.findViewById(R.id.btnSelectedItemDetail1);

        txtSelectItem2 = (TextView) mainView.findViewById(R.id.txtSelectItem2);
        btnSelectItem2 = (Button) mainView.findViewById(R.id.btnSelectItem2);
        txtEventTitle = (EditText) mainView.findViewById(R.id.event_title);
        txtEventDescription = (EditText) mainView.findViewById(R.id.event_description);
        btnStartDate = (Button) mainView.findViewById(R.id.btnStartDate);
        btnStartTime = (Button) mainView.findViewById(R.id.btnStartTime);
        btnEndDate  = (Button) mainView.findViewById(R.id.btnEndDate);
        btnEndTime = (Button) mainView.findViewById(R.id.btnEndTime);
        btnEventColor = (Button) mainView.findViewById(R.id.btnEventColor);

        // For any other EventType neither container's visibility is changed here, so the layout's
        // own defaults apply.
        if (mEventType == EventType.LOOKUP_ONLY) {
            llContainerItem1.setVisibility(View.VISIBLE);
            llContainerFree.setVisibility(View.GONE);
            txtSelectItem1.setText(Html.fromHtml(itemDef1.getDescription()));
        } else if (mEventType == EventType.FREE_ONLY) {
            llContainerItem1.setVisibility(View.GONE);
            llContainerFree.setVisibility(View.VISIBLE);
        }

        // The second row appears only when a second definition exists, and its choice button is
        // wired only in that case.
        if (itemDef2 != null) {
            llContainerItem2.setVisibility(View.VISIBLE);
            btnSelectItem2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showItemsChoiceDialog(itemDef2, itemList2);
                }
            });
            txtSelectItem2.setText(Html.fromHtml(itemDef2.getDescription()));
        } else {
            llContainerItem2.setVisibility(View.GONE);
        }

        // Starts blank; setSelectedItems or the edit branch later puts the first selected
        // description here.
        btnSelectItem1.setText("");
        btnSelectItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemsChoiceDialog(itemDef1, itemList1);
            }
        });
        btnSelectedItemDetail1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnEventDialogListener != null){
                    List<ItemDetail> selItems = getSelectedItem(itemDef1);
                    if (selItems.size() > 0){
                        mOnEventDialogListener.onButtonDetailClicked(itemDef1, selItems.get(0));
                    }
                }
            }
        });

        btnStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the current date, so if the label does not parse as dd/MM/yyyy the
                // picker opens on today.
                Date date = new Date();
                try {
                    date = mSdatef.parse(String.valueOf(btnStartDate.getText()));
                } catch (ParseException e) {}

                Calendar c = Calendar.getInstance();
                c.setTime(date);

                // Calendar.MONTH is zero-based (March gives 2) and is passed on unchanged.
                DateDialog dialog = new DateDialog(mContext, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.setAccentColor(mAccentColor);
                dialog.setOnDateDialogListener(new OnDateDialogListener() {
                    @Override
                    public void onDateChanged(Calendar fcalendar) {
                        // Only the label changes; the chosen date is not stored anywhere else
                        // until saving parses it back.
                        btnStartDate.setText(mSdatef.format(fcalendar.getTime()));
                    }
                });
                dialog.show();
            }

        });

        // Same flow as the start-date button, but it reads and writes the end-date label.
        btnEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                try {
                    date = mSdatef.parse(String.valueOf(btnEndDate.getText()));
                } catch (ParseException e) {}

                Calendar c = Calendar.getInstance();
                c.setTime(date);

                DateDialog dialog = new DateDialog(mContext, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.setAccentColor(mAccentColor);
                dialog.setOnDateDialogListener(new OnDateDialogListener() {
                    @Override
                    public void onDateChanged(Calendar fcalendar) {
                        btnEndDate.setText(mSdatef.format(fcalendar.getTime()));
                    }
                });
                dialog.show();
            }

        });

        btnStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                try {
                    // Parsing "HH:mm" alone yields a Date whose day part is the format's default,
                    // which is enough because only HOUR_OF_DAY and MINUTE are read from it.
                    date = mStimef.parse(String.valueOf(btnStartTime.getText()));
                } catch (ParseException e) {}

                Calendar c = Calendar.getInstance();
                c.setTime(date);

                // Open dialog
                TimeDialog dialog = new TimeDialog(mContext, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                dialog.setAccentColor(mAccentColor);
                dialog.setOnTimeDialogListener(new OnTimeDialogListener() {
                @Override
                public void onTimeChanged(int hour, int minute, Calendar calendar) {
                    // Formats the Calendar supplied by the picker rather than the hour and minute
                    // ints, keeping the "HH:mm" text the parsers expect.
                    btnStartTime.setText(mStimef.format(calendar.getTime()));
                }});
                dialog.show();
            };
        });


        // Mirrors the start-time button for the end-time label.
        btnEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                try {
                    date = mStimef.parse(String.valueOf(btnEndTime.getText()));
                } catch (ParseException e) {}

                Calendar c = Calendar.getInstance();
                c.setTime(date);

                // Open dialog
                TimeDialog dialog = new TimeDialog(mContext, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                dialog.setAccentColor(mAccentColor);
                dialog.setOnTimeDialogListener(new OnTimeDialogListener() {
                    @Override
                    public void onTimeChanged(int hour, int minute, Calendar calendar) {
                        btnEndTime.setText(mStimef.format(calendar.getTime()));
                    }});
                dialog.show();
            };
        });

        // Edit mode (caricamento informazioni di editing)
        if(mEditCalendarEvent != null) {
            // Edit mode makes show() offer delete and update instead of cancel and create.
            mIsInInserMode = false;

            // Objects 1 - items selected
            if (itemDef1 != null && itemList1 != null) {
                // Keeps only entries present both in the offered list and in the event's details,
                // in itemList1's order; for example, offered [A,B,C] with the event holding [C,A]
                // selects [A,C], and the button shows A.
                for (ItemDetail item : itemList1) {
                    if (mEditCalendarEvent.getItemsDetails(itemDef1).contains(item)) {
                        addSelectedItem(itemDef1, item);
                    }
                }
                ItemDetail obj1Begin = null;
                if (getSelectedItem(itemDef1).size() > 0) {
                    obj1Begin = getSelectedItem(itemDef1).get(0);
                }
                txtSelectItem1.setText(Html.fromHtml(itemDef1.getDescription()));
                btnSelectItem1.setText(Html.fromHtml(obj1Begin != null ? obj1Begin.getDescription() : ""));
                // The detail button becomes visible only for an existing selection whose
                // definition has detail; otherwise it keeps the layout's visibility.
                if (obj1Begin != null) {
                    if (itemDef1.hasDetail()) {
                        btnSelectedItemDetail1.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Objects 2 - items selected
            if (itemDef2 != null && itemList2 != null) {
                // Same intersection for the second definition; this row has no detail button.
                for (ItemDetail item : itemList2) {
                    if (mEditCalendarEvent.getItemsDetails(itemDef2).contains(item)) {
                        addSelectedItem(itemDef2, item);
                    }
                }
                ItemDetail obj2Begin = null;
                if (getSelectedItem(itemDef2).size() > 0) {
                    obj2Begin = getSelectedItem(itemDef2).get(0);
                }
                txtSelectItem2.setText(Html.fromHtml(itemDef2.getDescription()));
                btnSelectItem2.setText(Html.fromHtml(obj2Begin != null ? obj2Begin.getDescription() : ""));
            }

            // Set colore evento
            mSelectedColor = mEditCalendarEvent.getColor();

            // Titolo sul pulsante colore
            btnEventColor.setText(mContext.getString(R.string.dlg_planner_editevent_title));

            // Data  e ora evento
            btnStartDate.setText(mEditCalendarEvent.getStartDate("dd/MM/yyyy"));
            // Together with the date line above, splits the stored start into the date and time
            // labels using the same patterns as mSdatef and mStimef; the end is handled the same
            // way below.
            btnStartTime.setText(mEditCalendarEvent.getStartDate("HH:mm"));
            btnEndDate.setText( mEditCalendarEvent.getEndDate("dd/MM/yyyy"));
            btnEndTime.setText(mEditCalendarEvent.getEndDate("HH:mm"));

            // Titolo descrizione evento
            txtEventTitle.setText( mEditCalendarEvent.getTitle());
            txtEventDescription.setText( mEditCalendarEvent.getDescription());
        }

        // Nuovo elemento (caricamento informazioni di default)
        else {
            // Insert mode leaves mEditCalendarEvent null, so the first save creates a new
            // CalendarViewEvent. availableEventsColors must be non-empty here, because
            // Random.nextInt(0) throws IllegalArgumentException.
            mIsInInserMode = true;

            // Titolo sul pulsante colore
            btnEventColor.setText( mContext.getString( R.string.dlg_planner_newevent_title) );

            // Colore evento
            mSelectedColor = availableEventsColors.get(new Random().nextInt(availableEventsColors.size())).getColor();

            // Data e ora evento
            btnStartDate.setText(mSdatef.format(calendarDate.getTime()));
            btnStartTime.setText(mStimef.format(calendarDate.getTime()));
            // Mutates the caller's Calendar in place; the end is one hour later and can roll over
            // the day, so a start of 23:30 gives an end of 00:30 on the next date.
            calendarDate.add(Calendar.HOUR_OF_DAY, 1);

            btnEndDate.setText(mSdatef.format(calendarDate.getTime()));
            btnEndTime.setText(mStimef.format(calendarDate.getTime()));
        }

        // Imposto colore di sfondo pulsante
        btnEventColor.setBackgroundColor(mSelectedColor);
        // The color chooser changes only mSelectedColor and the button background; the event
        // receives the color on save.
        btnEventColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSimpleColorSelector dialog = new DialogSimpleColorSelector(context, mAvailableEventsColors);
                dialog.setAccentColor(mAccentColor);
                dialog.setOnSimpleDialogColorListener(new OnSimpleColorDialogListener() {
                    @Override
                    public void onSelectedColor(int color) {
                        mSelectedColor = color;
                        btnEventColor.setBackgroundColor(mSelectedColor);
                    }
                });
                dialog.show();
            }
        });

        // This second registration replaces the listener set earlier on the same button, so this
        // is the one that runs; like the earlier one, it forwards only a selected item.
        btnSelectedItemDetail1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDetail item =  null;
                if (getSelectedItem(itemDef1).size() > 0) {
                    item = getSelectedItem(itemDef1).get(0);
                }
                if(mOnEventDialogListener != null && item != null){
                    mOnEventDialogListener.onButtonDetailClicked(itemDef1, item);
                }

            }
        });

    }

    /**
     * Visualizza il dialog
     */
    public void show(){
        // Wraps the already built view in a cancelable dialog; the mode set in the constructor
        // decides which buttons it gets.
        CustomDialogBuilder dialog = new CustomDialogBuilder(mContext);
        dialog.setAccentColor(mAccentColor);
        dialog.setView(mainView, false);
        dialog.setCancelable(true);

        if(mIsInInserMode){
            dialog.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // createNewEvent dismisses mDialog itself, and only when checkData passes; otherwise
            // it shows a toast.
            dialog.setPositiveButton(mContext.getString(R.string.dlg_planner_btn_create), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    createNewEvent();
                }
            });
        } else {
            // Delete opens a confirmation, and only when a listener is set; update follows the
            // same validate-then-dismiss flow as create.
            dialog.setNegativeButton(mContext.getString(R.string.dlg_planner_btn_delete), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteEditEvent();
                }
            });
            dialog.setPositiveButton(mContext.getString(R.string.dlg_planner_btn_update), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateEditEvent();
                }
            });
        }

         // Visualizzo il dialog
        mDialog = dialog.show();

        // Evito che entri in focus la edittext
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Add an intem to the internal list
     */
    private void addSelectedItem(ItemDef item, ItemDetail detail){
        // Appends without checking for duplicates and creates the per-type list on first use.
        if(mSelectedItem.containsKey(item.getType())){
            mSelectedItem.get(item.getType()).add(detail);
        } else {
            List<ItemDetail> newsList = new ArrayList<ItemDetail>();
            newsList.add(detail);
            mSelectedItem.put(item.getType(), newsList);
        }
    }

    private List<ItemDetail> getSelectedItem(ItemDef item){
        // When the type has no entry, a fresh empty list is returned, so adding to it changes
        // nothing stored; when the entry exists, the stored list itself is returned.
        List<ItemDetail> list = new ArrayList<ItemDetail>();
        if(item != null && mSelectedItem.containsKey(item.getType())){
            list = mSelectedItem.get(item.getType());
        }
        return list ;
    }

    /**
     * Replaces the whole selection for that type, then updates the row whose definition has the
     * same getDefType(). Storage is keyed by getType(), while the row is matched by getDefType();
     * if both definitions share a def type, row 1 wins.
     */
    private void setSelectedItems(ItemDef itemDef, List<ItemDetail> list){
        mSelectedItem.put(itemDef.getType(), list);
        if((mItemDef1 != null && itemDef.getDefType() == mItemDef1.getDefType())) {
            // With an empty list the button keeps its previous text.
            if (list != null && list.size()>0){
                btnSelectItem1.setText(Html.fromHtml(list.get(0).getDescription()));
            }

            // Visibility follows only hasDetail(), not whether anything is selected; the click
            // listener handles the empty case by skipping a null item.
            if (itemDef.hasDetail()){
                btnSelectedItemDetail1.setVisibility(View.VISIBLE);
            } else {
                btnSelectedItemDetail1.setVisibility(View.GONE);
            }

        } else if ( (mItemDef2 != null && itemDef.getDefType() == mItemDef2.getDefType()) ) {
            if (list != null && list.size()>0){
                btnSelectItem2.setText(Html.fromHtml(list.get(0).getDescription()));
            }
        }
    }

    private void showItemsChoiceDialog(ItemDef itemsDef, List<ItemDetail> itemsList){
        // Passes the current selection so the chooser opens with it marked; the chooser's result
        // replaces it through setSelectedItems.
        List<ItemDetail> selList = getSelectedItem(itemsDef);
        DialogItemsChoice dialog = new DialogItemsChoice(mContext, itemsDef);
        dialog.setAccentColor(mAccentColor);
        dialog.setObjectsList(itemsList, selList);
        dialog.setOnItemChoiceDialogListener(new OnItemChoiceDialogListener() {
            @Override
            public void onSelectedItems(ItemDef defType, List<ItemDetail> listItems) {
                setSelectedItems(defType, listItems);
            }

            @Override
            public void onButtonDetailClicked(ItemDef itemDef, ItemDetail itemDetail) {
                // Detail requests from inside the chooser go to the same listener as the form's
                // own detail button.
                if(mOnEventDialogListener != null ){
                    mOnEventDialogListener.onButtonDetailClicked(itemDef, itemDetail);
                }
            };
        });
        dialog.show();
    }

    /**
     * Refresh dell'oggetto editevent con le nuove informazioni presenti a scherma
     */
    private void refreshEditCalendarEvent(){
        // In insert mode a new event is created with an id taken from the current time in
        // milliseconds and zero start and end, which are overwritten just below.
        if(mEditCalendarEvent == null){
            mEditCalendarEvent = new CalendarViewEvent(
                    String.valueOf(System.currentTimeMillis()),
                    0L,
                    0L);
        }

        // Date evento
        Date sdate_start = new Date();
        // Each Date starts as now; if a parse throws, that value and any not yet parsed keep the
        // current time, so a bad end label keeps the parsed start but sets the end to now.
        Date sdate_end = new Date();
        try {
            sdate_start = mSdatetimef.parse( btnStartDate.getText() + " " + btnStartTime.getText() );
            sdate_end = mSdatetimef.parse( btnEndDate.getText() + " " + btnEndTime.getText() );
        } catch (Exception e) {
            GulliverLibLog.e(TAG, DialogEvent.this, e);
        }
        mEditCalendarEvent.setStart(sdate_start.getTime());
        mEditCalendarEvent.setEnd(sdate_end.getTime());

        // Descrizione evento
        mEditCalendarEvent.setDescription( txtEventDescription.getText().toString() );
        mEditCalendarEvent.setTitle( txtEventTitle.getText().toString() );

        // Valori dei tipi oggetto
        if(mItemDef1 != null) {
            // Passes the stored selection for each defined type, or an empty list when nothing was
            // chosen.
            mEditCalendarEvent.setSelectedItems(mItemDef1, getSelectedItem(mItemDef1));
        }
        if(mItemDef2 != null) {
            mEditCalendarEvent.setSelectedItems(mItemDef2, getSelectedItem(mItemDef2));
        }

        // Colore scelto
        mEditCalendarEvent.setColor(mSelectedColor);

    }

    /**
     * Delete current edit event
     */
    private void deleteEditEvent(){
        // Without a listener the delete button does nothing.
        if(mOnEventDialogListener != null){

            CustomDialogBuilder dialog = new  CustomDialogBuilder(mContext);
            dialog.setAccentColor(mAccentColor);
            dialog.setTitle( mContext.getString(R.string.dlg_planner_confirm_delete_event_title) );
            dialog.setContent( mContext.getString(R.string.dlg_planner_confirm_delete_event_message) );
            // Not cancelable, so the user must pick cancel or OK.
            dialog.setCancelable(false);
            dialog.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(mContext.getString(R.string.btn_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Closes the confirmation and the main dialog before notifying; the event
                    // passed is the one given to the constructor, not refreshed with on-screen
                    // edits.
                    mDialog.dismiss();
                    mOnEventDialogListener.onDeleteEditEvent(mEditCalendarEvent);

                }
            });
            dialog.show();
        }
    };

    /**
     * Update current edit event
     */
    private void updateEditEvent(){
        // On success the edited object is updated in place with the screen values, so the listener
        // receives the same instance the caller passed in.
        if(checkData()) {
            refreshEditCalendarEvent();
            mDialog.dismiss();
            if (mOnEventDialogListener != null) {
                mOnEventDialogListener.onUpdateEditEvent(mEditCalendarEvent);
            }
        } else {
            Toast.makeText(mContext, R.string.dlg_planner_msg_check, Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Create new event
     */
    private void createNewEvent(){
        // Here refreshEditCalendarEvent builds the new event, because insert mode starts with
        // none.
        if(checkData()) {
            refreshEditCalendarEvent();
            mDialog.dismiss();
            if (mOnEventDialogListener != null){
                mOnEventDialogListener.onCreateNewEvent(mEditCalendarEvent);
            }
        } else {
            Toast.makeText(mContext, R.string.dlg_planner_msg_check, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Set listener dialog
     */
    public void setOnEventDialogListener(OnEventDialogListener listener) {
        mOnEventDialogListener = listener;
    }

    /**
     * Set accent color
     */
    public void setAccentColor(int accent) {
        mAccentColor = accent;
    }

    /**
     * Check dei dati inseriti
     */
    public boolean checkData(){

        // Date evento
        Date sdate_start = new Date();
        // Parses the labels the same way as refreshEditCalendarEvent, so a label that fails to
        // parse is judged as the current time.
        Date sdate_end = new Date();
        try {
            sdate_start = mSdatetimef.parse( btnStartDate.getText() + " " + btnStartTime.getText() );
            sdate_end = mSdatetimef.parse( btnEndDate.getText() + " " + btnEndTime.getText() );
        } catch (Exception e) {
            GulliverLibLog.e(TAG, DialogEvent.this, e);
        }
        long lNewDateStart = sdate_start.getTime();
        long lNewDateEnd = sdate_end.getTime();

        // Verifica se il valore è obbligatorio
        boolean valueRequiredObject1_OK =  true;
        // Equal start and end are accepted; a start of 09:00 and an end of 08:30 on the same day
        // returns false before any item check.
        boolean valueRequiredObject2_OK =  true;

        // Controllo solo se la data di inizio è minore o uguale a quella di fine
        if (lNewDateStart <= lNewDateEnd){

            // Verifico validità primo oggetto
            if(mItemDef1 != null && mItemDef1.isRequired()) {
                // A required definition needs at least one selected detail; optional and absent
                // definitions pass this check.
                if(getSelectedItem(mItemDef1).size() == 0){
                    valueRequiredObject1_OK =  false;
                }
            }

            // Verifico validità secondo oggetto
            if(mItemDef2 != null && mItemDef2.isRequired()) {
                if(getSelectedItem(mItemDef2).size() == 0){
                    valueRequiredObject2_OK =  false;
                }
            }
        } else {
            return false;
        }

        // The method also returns false when a required ItemDef has no selected items.
        if( valueRequiredObject1_OK == false || valueRequiredObject2_OK == false ){
            return false;
        } else {
            return true;
        }
    }
}
