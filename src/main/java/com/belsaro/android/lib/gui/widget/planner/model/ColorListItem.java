/*
 * Immutable pair of a display name and an int color. toString returns the name, so a view that
 * labels items by toString shows it.
 */
package com.belsaro.android.lib.gui.widget.planner.model;

/**
 * A named color offered for planner events.
 */
public class ColorListItem {

    private final String mName;
    private final int mColor;

    public ColorListItem(String name, int color) {
        mName = name;
        mColor = color;
    }

    public String getName() {
        return mName;
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public String toString() {
        return mName;
    }
}
