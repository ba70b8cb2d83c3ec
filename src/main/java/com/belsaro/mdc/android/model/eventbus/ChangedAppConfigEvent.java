/*
 * Event listing changed configuration categories; getCategory turns a null list into a fresh empty
 * one, so toString never fails and joins names with ", ", e.g. a list of "a" and "b" gives
 * "ChangedAppConfigEvent{category=a, b}".
 */
package com.belsaro.mdc.android.model.eventbus;

import java.util.ArrayList;

public class ChangedAppConfigEvent {
    private ArrayList<String> category;
    public ChangedAppConfigEvent(ArrayList<String> category){
        this.category = category;
    }

    public ArrayList<String> getCategory() {
        return category != null ? category : new ArrayList<>();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String s:getCategory()) {
            builder.append((builder.length() == 0) ? s : ", " + s);
        }
        return "ChangedAppConfigEvent{category=" + builder + '}';
    }
}
