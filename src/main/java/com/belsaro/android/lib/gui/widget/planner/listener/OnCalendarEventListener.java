/*
 * Callback contract for event selection, creation (with a flag telling a new event from an edit),
 * removal and clicks, plus a date change passed as a string and a detail request by table name and
 * key.
 */
package com.belsaro.android.lib.gui.widget.planner.listener;

import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;

public interface OnCalendarEventListener {

    void onRequestTabGenDetail(String tableName, String Key);

    void onEventSelect(CalendarViewEvent evt);

    void onEventCreate(CalendarViewEvent evt, boolean isNewEvent);

    void onEventRemove(CalendarViewEvent evt);

    void onEventClick(CalendarViewEvent evt);

    void onDateChanged(String strDate);
}
