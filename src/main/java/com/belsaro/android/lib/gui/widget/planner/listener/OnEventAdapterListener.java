/*
 * Callback contract for user actions on one event in a list: selection, click, long click, and the
 * edit and detail buttons, each receiving the event concerned.
 */
package com.belsaro.android.lib.gui.widget.planner.listener;

import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;

public interface OnEventAdapterListener {

    void OnEventSelected(CalendarViewEvent evt);

    void OnEventLongClick(CalendarViewEvent evt);

    void OnEventClick(CalendarViewEvent evt);

    void OnEventEditClick(CalendarViewEvent evt);

    void OnEventDetailClick(CalendarViewEvent evt);

}
