package com.belsaro.android.lib.gui.widget.planner;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of the month grid: a day (month 0-based as in Calendar) and the colors of its events.
 * Leading cells before the first day of the month are blank (getDay() == 0).
 */
public class Day {

    private final int mYear;
    private final int mMonth;
    private final int mDay;
    private final List<Integer> mEventColors = new ArrayList<>();

    public Day(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public boolean isBlank() {
        // Day 0 marks the leading cells. Any value up to 0 counts as blank.
        return mDay <= 0;
    }

    /** The yyyyMMdd key of the day, as the adapters use. */
    public String getKey() {
        // Month is stored 0-based, so 1 is added. For example, month 0 and day 7 give the suffix
        // "0107".
        return String.format("%04d%02d%02d", mYear, mMonth + 1, mDay);
    }

    public List<Integer> getEventColors() {
        // This is the live list, not a copy. Callers see later changes made by setEventColors().
        return mEventColors;
    }

    void setEventColors(List<Integer> colors) {
        // A null list leaves the day with no colors.
        mEventColors.clear();
        if (colors != null) mEventColors.addAll(colors);
    }
}
