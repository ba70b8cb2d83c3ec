package com.quadarix.mapssdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the default floor selector: one button per floor showing its display name; the selected
 * row is drawn in the app's selected-item color and the floor the user is on (userZIndex) in bold.
 */
final class FloorButtonAdapter extends ArrayAdapter<Floor> {

    final List<Floor> items;
    FloorSelectorAdapterListener listener;
    /**
     * Integer.MAX_VALUE until the user's floor is set, so no row is bold unless a floor has that z
     * index.
     */
    int userZIndex = Integer.MAX_VALUE;
    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;
    private final int rowLayout;

    FloorButtonAdapter(Context context, int rowLayout) {
        // The adapter and items share one list, so changes to items show after
        // notifyDataSetChanged.
        this(context, rowLayout, new ArrayList<Floor>());
    }

    private FloorButtonAdapter(Context context, int rowLayout, List<Floor> items) {
        super(context, rowLayout, items);
        this.items = items;
        this.rowLayout = rowLayout;
    }

    /**
     * Marks the row as selected, redraws the rows and tells the listener of the floor picked.
     */
    void setSelectedIndex(int index) {
        // An index out of range is ignored, with no redraw and no callback.
        if (index < 0 || index >= items.size()) {
            return;
        }
        // Reselecting the same row redraws but does not call the listener.
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        notifyDataSetChanged();
        if (changed && listener != null) {
            listener.onFloorSelectionChanged(items.get(index));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        Floor floor = items.get(position);
        // Only a TextView row is styled. Other layouts are returned as inflated.
        if (row instanceof TextView) {
            TextView text = (TextView) row;
            text.setText(floor.getDisplayName());
            text.setTextColor(position == selectedIndex
                    ? getContext().getResources().getColor(R.color.navigationMenuSelectedItemColor) : Color.BLACK);
            text.setTypeface(null, floor.getZIndex() == userZIndex ? Typeface.BOLD : Typeface.NORMAL);
        }
        return row;
    }
}
