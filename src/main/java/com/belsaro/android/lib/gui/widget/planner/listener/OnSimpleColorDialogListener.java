/*
 * Callback that receives the picked color as a packed int.
 */
package com.belsaro.android.lib.gui.widget.planner.listener;

public interface OnSimpleColorDialogListener {

    void onSelectedColor(int color);

}
