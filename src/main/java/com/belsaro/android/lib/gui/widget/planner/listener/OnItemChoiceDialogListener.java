/*
 * Callback contract for an item picker: it returns the chosen details for one definition as a
 * list, or reports a detail button press on one item.
 */
package com.belsaro.android.lib.gui.widget.planner.listener;

import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;

import java.util.List;

public interface OnItemChoiceDialogListener {

    void onSelectedItems(ItemDef itemDef, List<ItemDetail> listSelectedItems);

    void onButtonDetailClicked(ItemDef itemDef, ItemDetail selectedItem);

}
