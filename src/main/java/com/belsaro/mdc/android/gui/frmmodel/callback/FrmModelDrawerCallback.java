package com.belsaro.mdc.android.gui.frmmodel.callback;

import android.view.View;

/**
 * Drawer events passed through to a form.
 */
public interface FrmModelDrawerCallback {

    /**
     * Called when a drawer's position changes.
     *
     * @param drawerView The child view that was moved
     * @param slideOffset The new offset of this drawer within its range, from 0-1
     */
    void onSlide(View drawerView, float slideOffset);


    /**
     * Called when a drawer has settled in a completely open state.
     * The drawer is interactive at this point.
     *
     * @param drawerView the opened drawer
     */
    void onOpened(View drawerView);


    /**
     * Called when a drawer has settled in a completely closed state.
     *
     * @param drawerView the closed drawer
     */
    void onClosed(View drawerView);

}
