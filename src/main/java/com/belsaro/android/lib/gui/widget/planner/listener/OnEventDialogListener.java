/*
 * Callback contract for an event editing dialog: it reports deletion, update or creation of an
 * event, and a detail button press that carries the item definition and the chosen detail.
 */
package com.belsaro.android.lib.gui.widget.planner.listener;

import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;

public interface OnEventDialogListener {

    void onDeleteEditEvent(CalendarViewEvent evt);

    void onUpdateEditEvent(CalendarViewEvent evt);

    void onCreateNewEvent(CalendarViewEvent evt);

    void onButtonDetailClicked(ItemDef itemDef, ItemDetail itemDetail);


}
