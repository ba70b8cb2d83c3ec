/*
 * Builds a vertical month calendar in code: a header row, a weekday row and a 7-column grid fed by
 * a CalendarAdapter. mSelected is the state every path shares. Day taps, the previous/next buttons
 * and setDate all change it. showSelectedMonth then pushes its month and day into the adapter,
 * reloads events with notifyDataSetChanged and rewrites the title. Without an adapter these paths
 * update only mSelected and the title. The accent color is handed on to the adapter whenever one
 * is set.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month calendar of the planner: a header with previous/next month buttons (hidden when the month
 * is locked), the month title and an "add event" button, the week day names (Monday first) and a
 * grid of days filled by a CalendarAdapter. A tap on a day selects it and calls the
 * OnDayClickListener.
 */
public class ExtendedCalendarView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
    }

    private final TextView mMonthTitle;
    private final ImageButton mPrev;
    private final ImageButton mNext;
    private final ImageButton mAddEvent;
    private final GridView mGrid;

    private CalendarAdapter mAdapter;
    private OnDayClickListener mOnDayClickListener;
    /**
     * Starts at the current date and time; it holds the selected day and, through its month, the
     * shown month.
     */
    private final Calendar mSelected = Calendar.getInstance();
    /**
     * Blocks only moveMonth; setDate and day taps still change the month and selection.
     */
    private boolean mMonthLocked;
    private int mAccentColor = 0xFF009688;

    public ExtendedCalendarView(Context context) {
        this(context, null);
    }

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mPrev = newButton(context, R.drawable.planner_btn_prev_month, "previous month");
        mNext = newButton(context, R.drawable.planner_btn_next_month, "next month");
        mAddEvent = newButton(context, R.drawable.planner_btn_add_event, "add event");
        mMonthTitle = new TextView(context);
        mMonthTitle.setGravity(Gravity.CENTER);
        mMonthTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The title takes the leftover width through weight 1, between the fixed 48dp buttons.
        header.addView(mPrev, new LayoutParams(dp(48), dp(48)));
        header.addView(mMonthTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(mNext, new LayoutParams(dp(48), dp(48)));
        header.addView(mAddEvent, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout weekDays = new LinearLayout(context);
        weekDays.setOrientation(HORIZONTAL);
        // The array is indexed by the Calendar day constants (Sunday = 1), so names[dow] needs no
        // offset.
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        // Monday comes first, matching the blank cells the adapter puts before the 1st.
        int[] order = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        for (int dow : order) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(Color.GRAY);
            tv.setText(names[dow]);
            weekDays.addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekDays, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The grid grows to fit all its rows instead of scrolling.
        mGrid = new ExpandedGridView(context);
        mGrid.setNumColumns(7);
        mGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGrid.setOnItemClickListener((parent, view, position, id) -> {
            if (mAdapter == null) return;
            Day day = mAdapter.getItem(position);
            // This guard keeps a blank cell from moving the selection.
            if (day.isBlank()) return;
            // Only the date fields are set; the earlier time of day is kept.
            mSelected.set(day.getYear(), day.getMonth(), day.getDay());
            // The adapter keeps its own copy, so later changes to mSelected show only after
            // another setSelected call.
            mAdapter.setSelected(mSelected);
            // Redraws both the selection circle and the event dots.
            mAdapter.notifyDataSetChanged();
            // The listener runs after the grid state has been updated.
            if (mOnDayClickListener != null) mOnDayClickListener.onDayClicked(parent, view, position, id, day);
        });
        addView(mGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mPrev.setOnClickListener(v -> moveMonth(-1));
        mNext.setOnClickListener(v -> moveMonth(1));
        updateTitle();
    }

    private ImageButton newButton(Context context, int icon, String description) {
        ImageButton b = new ImageButton(context);
        b.setImageResource(icon);
        b.setContentDescription(description);
        b.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void moveMonth(int delta) {
        // While the month is locked the buttons are also hidden, and this return ignores them
        // anyway.
        if (mMonthLocked) return;
        Calendar c = (Calendar) mSelected.clone();
        // Moving to the 1st first makes the selection land on the 1st of the new month. From the
        // 20th, next goes to the 1st of the following month, and December plus one gives January
        // of the next year.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, delta);
        // mSelected is updated in place because it is final and shared with the click listener.
        mSelected.setTime(c.getTime());
        showSelectedMonth();
    }

    private void showSelectedMonth() {
        if (mAdapter != null) {
            mAdapter.setMonth(mSelected.get(Calendar.YEAR), mSelected.get(Calendar.MONTH));
            mAdapter.setSelected(mSelected);
            mAdapter.notifyDataSetChanged();
        }
        updateTitle();
    }

    private void updateTitle() {
        // LLLL is the standalone month name, the form used when no day is shown; the locale is
        // read on each call.
        mMonthTitle.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(mSelected.getTime()));
    }

    public void setCalendarAdapter(CalendarAdapter adapter) {
        mAdapter = adapter;
        // Hands over the current accent so a color set before the adapter still applies.
        if (adapter != null) adapter.setAccentColor(mAccentColor);
        mGrid.setAdapter(adapter);
        // Moves the new adapter to the selected month and loads its events.
        showSelectedMonth();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        mOnDayClickListener = listener;
    }

    public void setAddEventButtonOnClickListern(OnClickListener listener) {
        mAddEvent.setOnClickListener(listener);
    }

    public void setAddEventButtonVisible(boolean visible) {
        // INVISIBLE keeps the button's 48dp slot, so the title does not shift.
        mAddEvent.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** With the month locked, the previous/next month buttons are hidden. */
    public void lockMonth(boolean locked) {
        mMonthLocked = locked;
        // INVISIBLE rather than GONE keeps the title in the same place.
        mPrev.setVisibility(locked ? INVISIBLE : VISIBLE);
        mNext.setVisibility(locked ? INVISIBLE : VISIBLE);
    }

    public void setAccentColor(int color) {
        mAccentColor = color;
        // The title changes at once; the adapter's cells show the new color from their next
        // redraw.
        mMonthTitle.setTextColor(color);
        if (mAdapter != null) mAdapter.setAccentColor(color);
    }

    public Date getSelectedDate() {
        // Returns a new Date on each call, so callers cannot change the selection through it.
        return mSelected.getTime();
    }

    /**
     * Shows the month of date and selects it: "yyyyMMdd" selects that day, "yyyyMM" the first day
     * of the month. Other text is ignored.
     */
    public void setDate(String date) {
        if (date == null) return;
        // Trimmed first so surrounding spaces do not affect the length test.
        String d = date.trim();
        try {
            // With eight or more characters only the first eight are parsed, so trailing text is
            // dropped; lengths of 7 and below 6 go to the ignore branch.
            if (d.length() >= 8) {
                // Locale.US keeps digit parsing independent of the device locale; the parsed time
                // is midnight.
                mSelected.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(d.substring(0, 8)));
            } else if (d.length() == 6) {
                mSelected.setTime(new SimpleDateFormat("yyyyMM", Locale.US).parse(d));
            } else {
                return;
            }
        } catch (Exception e) {
            // Unparseable text leaves both the selection and the shown month unchanged.
            return;
        }
        showSelectedMonth();
    }

    /** Reloads the events of the shown month. */
    public void refreshCalendar() {
        // The days are not rebuilt; only the event colors and the selection drawing are refreshed.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /** A GridView as tall as all its rows, so it can sit in a scrolling parent. */
    private static class ExpandedGridView extends GridView {
        ExpandedGridView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // MeasureSpec keeps the mode in the top two bits, so MAX_VALUE >> 2 is a very large
            // size that still fits in the size bits; AT_MOST with it lets the grid take the full
            // height of all rows.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}
