/*
 * Four event kinds, declared in this order, so their ordinals run from 0 to 3.
 */
package com.belsaro.android.lib.gui.widget.planner.model;

public enum EventType
{
    LOOKUP_AND_FREE,
    LOOKUP_ONLY,
    FREE_ONLY,
    NOTHING
    ;
}
