/*
 * Models one calendar event: start and end in milliseconds, display fields, state flags, and the
 * item selections made for it. Selections sit in two hash tables keyed by ItemDef.getType(), one
 * holding the definition and one holding the chosen details, and the setters write both under the
 * same key. The shared static comparator sorts events by start, then by duration. isInDay decides
 * day membership by formatting the start and end as yyyyMMdd numbers.
 */
package com.belsaro.android.lib.gui.widget.planner.model;

import android.graphics.Bitmap;

import com.belsaro.android.lib.log.GulliverLibLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class CalendarViewEvent {

    private static final String TAG = "CALENDAR_VIEW_EVENT";

    private String mTitle;
    private String mDescription;
    private Bitmap mImage;
    private int mColor;
    private String mLocation;
    private String mEventKey = null;
    private long mStartTime;
    private long mEndTime;
    private boolean mReadonly;
    private boolean mSelectable;
    private boolean mDeleted;
    private Object mTag;
    /**
     * Orders by start time, and at equal starts puts the shorter event first: both starting at
     * 1000, one ending at 2000 (duration 1000) and one at 4000 (duration 3000), gives -1 for the
     * shorter one; equal start and duration give 0.
     */
    private static final Comparator<CalendarViewEvent> mComparator;

    static {
        mComparator = new Comparator<CalendarViewEvent>() {
            @Override
            public int compare(CalendarViewEvent e1, CalendarViewEvent e2) {
                if (e1.getStartInMillis() < e2.getStartInMillis())
                    return -1;
                else if (e2.getStartInMillis() < e1.getStartInMillis())
                    return 1;
                else if ((e1.getEndInMillis() - e1.getStartInMillis()) < (e2.getEndInMillis() - e2.getStartInMillis()))
                    return -1;
                else if ((e2.getEndInMillis() - e2.getStartInMillis()) < (e1.getEndInMillis() - e1.getStartInMillis()))
                    return 1;
                else
                    return 0;
            }
        };
    }

    /**
     * Type string of a definition mapped to the details chosen for it; every constructor creates
     * or copies it, so it is never null.
     */
    private Hashtable<String, List<ItemDetail>> mHsItemsDetails = null;
    /**
     * Type string mapped to its definition, filled by both setters even when no details are given,
     * so a type can have a definition but no detail list.
     */
    private Hashtable<String, ItemDef> mHsItemsDef = null;


    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        this.mDeleted = deleted;
    }

    /**
     * Sets key and times; the two selection tables start empty and belong only to this event.
     */
    public CalendarViewEvent(String eventKey, long startTime, long endTime) {
        mTitle = "";
        mDescription = "";
        mStartTime = 0;
        mEndTime = 0;
        mReadonly = false;
        mSelectable = true;
        mDeleted = false;
        mTag = null;

        mEventKey = eventKey;
        mStartTime = startTime;
        mEndTime = endTime;
        mHsItemsDetails = new Hashtable<>();
        mHsItemsDef = new Hashtable<>();
    }

    /**
     * Start and end stay 0 until setStart and setEnd run, so the date getters format the epoch
     * instant.
     */
    public CalendarViewEvent(String eventKey) {
        mTitle = "";
        mDescription = "";
        mStartTime = 0;
        mEndTime = 0;
        mReadonly = false;
        mSelectable = true;
        mDeleted = false;
        mTag = null;


        mEventKey = eventKey;
        mHsItemsDetails = new Hashtable<>();
        mHsItemsDef = new Hashtable<>();
    }

    /**
     * Copies the fields by reference, so the selection tables are shared: a selection set on the
     * copy also appears on the source. mDeleted is not copied and stays false.
     */
    public CalendarViewEvent(CalendarViewEvent src) {
        mTitle = "";
        mDescription = "";
        mStartTime = 0;
        mEndTime = 0;
        mReadonly = false;
        mSelectable = true;
        mDeleted = false;
        mTag = null;

        mEventKey = src.mEventKey;
        mHsItemsDetails = src.mHsItemsDetails;
        mHsItemsDef = src.mHsItemsDef;
        mTitle = src.mTitle;
        mDescription = src.mDescription;
        mColor = src.mColor;
        mLocation = src.mLocation;
        mStartTime = src.mStartTime;
        mEndTime = src.mEndTime;
        mImage = src.mImage;
        mReadonly = src.mReadonly;
        mSelectable = src.mSelectable;
        mTag = src.mTag;
    }

    public void setStart(long start) {
        mStartTime = start;
    }

    public void setEnd(long end) {
        mEndTime = end;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setLocation(String loc) {
        mLocation = loc;
    }
    public String getLocation() {
        return mLocation;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setTitle(String title) {
        mTitle = title;
    }


    public String getEventKey() {
        return mEventKey;
    }

    /**
     * A long passed to SimpleDateFormat.format is read as milliseconds since the epoch and shown
     * in the default time zone; a new formatter is built on each call.
     */
    public String getStartDate(String sFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(sFormat, Locale.getDefault());
        String sSTartDate = sdf.format(mStartTime);
        return sSTartDate;
    }

    public String getEndDate(String sFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(sFormat, Locale.getDefault());
        String sSTartDate = sdf.format(mEndTime);
        return sSTartDate;
    }

    /**
     * When the type is present, returns the stored list itself, so changes to it change the event;
     * otherwise returns a new empty list that is not stored.
     */
    public List<ItemDetail> getItemsDetails(ItemDef itemDef) {
        List<ItemDetail> listTableItems = new ArrayList<>();
        if (mHsItemsDetails.containsKey(itemDef.getType())) {
            listTableItems = mHsItemsDetails.get(itemDef.getType());
        }
        return listTableItems;
    }


    /**
     * A null list keeps any earlier details for this type but still registers the definition; a
     * non-null list replaces the earlier one.
     */
    public void setSelectedItems(ItemDef itemDef, List<ItemDetail> ieListItemsDetail) {
                if (ieListItemsDetail != null) {
                    this.mHsItemsDetails.put(itemDef.getType(), ieListItemsDetail);
                }
                this.mHsItemsDef.put(itemDef.getType(),itemDef);
    }

    /**
     * Wraps the single detail in a new one-element list, which replaces any earlier list for this
     * type; a null detail leaves the details as they were.
     */
    public void setSelectedItem(ItemDef itemDef, ItemDetail itemDetail) {
        if (itemDetail != null) {
            List<ItemDetail> listItems = new ArrayList<>();
            listItems.add(itemDetail);
            this.mHsItemsDetails.put(itemDef.getType(), listItems);
        }
        this.mHsItemsDef.put(itemDef.getType(),itemDef);
    }

    /**
     * Stops at the first registered definition with detail enabled; returns false when no
     * definition is registered.
     */
    public boolean hasDetail() {
        boolean bHasDetail = false;
        for (ItemDef itemDef : mHsItemsDef.values()) {
            bHasDetail = itemDef.hasDetail();
            if (bHasDetail)
                break;
        }
        return bHasDetail;
    }


    public List<ItemDef> getItemDefs() {
        // A new list each call, in Hashtable iteration order, which is unspecified; adding to it
        // does not register anything.
        List<ItemDef> listItemsDef = new ArrayList<>();
        for (ItemDef itemDef : mHsItemsDef.values()) {
            listItemsDef.add(itemDef);
        }
        return listItemsDef;
    }

    // cerca una definizione per tipo di definizione
    public List<ItemDef> getItemDefByType(ItemDef.Type defType) {
        // Enum constants are singletons, so == compares them correctly; the result is empty when
        // no definition has the given type.
        List<ItemDef> listItemsDef = new ArrayList<>();
        List<ItemDef> listItemsDefAll = getItemDefs();
        for (ItemDef itemDef : listItemsDefAll) {
            if(itemDef.getDefType() == defType) {
                listItemsDef.add(itemDef);
            }
        }
        return listItemsDef;
    }

    /**
     * True when at least one registered definition has the given type.
     */
    public boolean containsDefType(ItemDef.Type defType) {
        List<ItemDef> listItems = getItemDefByType(defType);
        return (listItems.size() > 0);
    }


    public boolean isReadonly() {
        return mReadonly;
    }

    public void setReadonly(boolean mReadonly) {
        this.mReadonly = mReadonly;
    }

    public static Comparator<CalendarViewEvent> getComparator() {
        return mComparator;
    }

    public long getStartInMillis() {
        return mStartTime;
    };

    public long getEndInMillis() {
        return mEndTime;
    };

    public boolean isSelectable() {
        return mSelectable;
    }

    public void setSelectable(boolean value) {
        mSelectable = value;
    }


    /**
     * stringDay must be a yyyyMMdd string. Fixed-width yyyyMMdd numbers order the same way the
     * dates do, so plain int comparison works. Any parse failure, such as non-digit input, is
     * caught and printed, and the method returns false.
     */
    public boolean isInDay(String stringDay) {
        boolean bIsInDay = false;

        GulliverLibLog.d(TAG,"TEVENT isInDay("+stringDay+")");
        int dayStartTime = 0;
        int dayEndTime = 0;
        try {

            dayStartTime = Integer.parseInt(getStartDate("yyyyMMdd"));
            dayEndTime = Integer.parseInt(getEndDate("yyyyMMdd"));

            int day = Integer.parseInt(stringDay);
            GulliverLibLog.d(TAG,"TEVENT day: "+day+" mStartTime "+dayStartTime+" mEndTime "+dayEndTime);

            // Inclusive at both ends and by calendar day only, so an event ending exactly at
            // midnight also matches the following day.
            if (day >= dayStartTime && day <= dayEndTime) {
                bIsInDay = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  bIsInDay;
    }

}
