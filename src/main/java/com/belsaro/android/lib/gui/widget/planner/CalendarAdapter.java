/*
 * Serves the planner's month grid as a list of Day cells and is also its data source through
 * abstract methods. buildDays adds one blank Day per weekday before the 1st, Monday first, then
 * one Day per date. notifyDataSetChanged asks getEventsOfDay for each real day, stores the event
 * colors in the Day, and only then tells the grid to redraw. getView turns each Day into a number
 * plus up to four colored dots. ExtendedCalendarView sets the month and selection through setMonth
 * and setSelected, and setMonth must be followed by notifyDataSetChanged to load events.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ColorListItem;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month grid adapter of the planner, and the planner's data source: subclasses give the events of
 * a day (key yyyyMMdd), an event by key, the item definitions/lists offered when an event is
 * created, and the event colors. The grid starts on Monday; the cells before the first day of the
 * month are blank.
 */
public abstract class CalendarAdapter extends BaseAdapter {

    /**
     * A day with six events shows four dots; the rest are not drawn.
     */
    private static final int MAX_DOTS = 4;

    protected final Context mContext;
    /**
     * A private copy that always points at the 1st of the shown month, so buildDays can read the
     * weekday of the 1st from it.
     */
    private final Calendar mMonth;
    private final List<Day> mDays = new ArrayList<>();
    private int mAccentColor = 0xFF009688;
    /**
     * getView compares this with each cell on year, month and day only.
     */
    private Calendar mSelected;

    public CalendarAdapter(Context context, Calendar calendar) {
        mContext = context;
        // Cloned so that moving to the 1st does not change the caller's Calendar.
        mMonth = (Calendar) calendar.clone();
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mSelected = (Calendar) calendar.clone();
        // Events are not loaded here; the days have no colors until notifyDataSetChanged runs.
        buildDays();
    }

    // ---- data source (subclasses) ----

    public abstract ArrayList<CalendarViewEvent> getEventsOfDay(String dayyyyyMMdd);

    public abstract CalendarViewEvent getEvent(String eventKey);

    public abstract boolean isReadOnly();

    public abstract ItemDef getItemDef1();

    public abstract ArrayList<ItemDetail> getItemList1();

    public abstract ItemDef getItemDef2();

    public abstract ArrayList<ItemDetail> getItemList2();

    public abstract ArrayList<ColorListItem> getCalendarEventColors();

    // ---- month grid ----

    public void setAccentColor(int color) {
        // Read when cells are built, so visible cells change only after the next
        // notifyDataSetChanged.
        mAccentColor = color;
    }

    /** The shown month (first day). */
    public Calendar getMonth() {
        // Returns a copy, so callers cannot move the grid's month through it.
        return (Calendar) mMonth.clone();
    }

    void setMonth(int year, int month) {
        // clear() resets every field, including the time of day, before the date is set; month is
        // 0-based as in Calendar.
        mMonth.clear();
        mMonth.set(year, month, 1);
        buildDays();
    }

    void setSelected(Calendar selected) {
        // Only stored; the grid shows it after the next notifyDataSetChanged.
        mSelected = (Calendar) selected.clone();
    }

    private void buildDays() {
        mDays.clear();
        int year = mMonth.get(Calendar.YEAR);
        int month = mMonth.get(Calendar.MONTH);
        // Monday first: blanks for the days of the first week before the 1st
        int firstDow = mMonth.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. So Monday (2) gives 0 blanks,
        // Wednesday (4) gives (4+5)%7 = 2, and Sunday (1) gives 6.
        int blanks = (firstDow + 5) % 7;
        // Blank cells keep the year and month but use day 0, which Day.isBlank treats as blank.
        for (int i = 0; i < blanks; i++) mDays.add(new Day(year, month, 0));
        // getActualMaximum gives the true month length, including 29 for February in a leap year.
        int last = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= last; d++) mDays.add(new Day(year, month, d));
    }

    @Override
    public void notifyDataSetChanged() {
        // Calls the data source once per real day, e.g. 31 calls for a 31-day month, on the thread
        // that calls this method.
        for (Day day : mDays) {
            if (day.isBlank()) continue;
            List<Integer> colors = new ArrayList<>();
            try {
                // getKey builds the yyyyMMdd key with a 1-based month.
                List<CalendarViewEvent> events = getEventsOfDay(day.getKey());
                // A null list is treated like an empty one.
                if (events != null) for (CalendarViewEvent e : events) colors.add(e.getColor());
            } catch (Exception e) {
                // a failing data source shows the day without events
            }
            // The Day's list is replaced, not appended to, so repeated refreshes do not pile up
            // colors.
            day.setEventColors(colors);
        }
        // The grid is told to redraw only after all colors are stored, so getView reads the new
        // ones.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDays.size();
    }

    @Override
    public Day getItem(int position) {
        return mDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id; blank cells get ids too.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Blank cells cannot be clicked in the grid.
        return !mDays.get(position).isBlank();
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell;
        TextView number;
        LinearLayout dots;
        // A recycled cell was built by this method, so child 0 is the number and child 1 is the
        // dots row.
        if (convertView instanceof LinearLayout) {
            cell = (LinearLayout) convertView;
            number = (TextView) cell.getChildAt(0);
            dots = (LinearLayout) cell.getChildAt(1);
        } else {
            cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setMinimumHeight(dp(44));
            cell.setPadding(0, dp(4), 0, dp(4));
            number = new TextView(mContext);
            number.setGravity(Gravity.CENTER);
            number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The fixed 28dp square makes the oval selection background come out as a circle.
            cell.addView(number, new LinearLayout.LayoutParams(dp(28), dp(28)));
            dots = new LinearLayout(mContext);
            dots.setOrientation(LinearLayout.HORIZONTAL);
            dots.setGravity(Gravity.CENTER_HORIZONTAL);
            // The dots row keeps its 6dp height even when empty, so rows with and without events
            // line up.
            cell.addView(dots, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(6)));
        }
        Day day = mDays.get(position);
        // Old dots are removed first because a recycled cell may still hold another day's dots.
        dots.removeAllViews();
        if (day.isBlank()) {
            number.setText("");
            // Clearing the background stops a recycled cell from keeping a selection circle.
            number.setBackground(null);
            return cell;
        }
        number.setText(String.valueOf(day.getDay()));
        boolean selected = mSelected != null && mSelected.get(Calendar.YEAR) == day.getYear()
                && mSelected.get(Calendar.MONTH) == day.getMonth() && mSelected.get(Calendar.DAY_OF_MONTH) == day.getDay();
        // Read on each call, so the today mark follows the device clock.
        Calendar today = Calendar.getInstance();
        boolean isToday = today.get(Calendar.YEAR) == day.getYear() && today.get(Calendar.MONTH) == day.getMonth()
                && today.get(Calendar.DAY_OF_MONTH) == day.getDay();
        // Selection wins over today for color and background; today still gets bold text.
        if (selected) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(mAccentColor);
            number.setBackground(circle);
            number.setTextColor(Color.WHITE);
        } else {
            number.setBackground(null);
            number.setTextColor(isToday ? mAccentColor : Color.DKGRAY);
        }
        // The typeface is set on every call because cells are recycled.
        number.setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
        List<Integer> colors = day.getEventColors();
        // Each dot is 5dp plus 1dp margin on each side, so four dots take 28dp in all.
        for (int i = 0; i < colors.size() && i < MAX_DOTS; i++) {
            View dot = new View(mContext);
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(colors.get(i));
            dot.setBackground(d);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(5), dp(5));
            lp.leftMargin = dp(1);
            lp.rightMargin = dp(1);
            dots.addView(dot, lp);
        }
        return cell;
    }
}
