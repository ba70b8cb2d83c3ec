/*
 * Applies one color to a toolbar's foreground. The title and subtitle get it as text color, and
 * the navigation, overflow, child button, action view and menu item drawables get it through a
 * SRC_ATOP color filter. The code makes one pass over the toolbar's direct children and a nested
 * pass over the children of any ActionMenuView. A last pass over the Menu items filters their
 * icons too. A null toolbar returns at once.
 */
package com.belsaro.android.lib.gui.toolbar;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

/**
 * Colors everything in the foreground of a toolbar: title, subtitle, navigation and overflow
 * icons, action views and menu item icons.
 */
public class ColorizedToolbar {

    private ColorizedToolbar() {
    }

    public static void colorizeToolbar(Toolbar toolbar, int color, Activity activity) {
        if (toolbar == null) return;
        // SRC_ATOP paints the color only where the drawable has pixels and keeps its alpha, so
        // icon shapes stay and their transparent areas stay transparent.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        Drawable nav = toolbar.getNavigationIcon();
        // mutate() gives this drawable its own state, so the filter does not spread to other
        // drawables loaded from the same resource.
        if (nav != null) nav.mutate().setColorFilter(filter);
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) overflow.mutate().setColorFilter(filter);
        // Only direct children are visited here; the only deeper views reached are the direct
        // children of an ActionMenuView.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                Drawable d = ((ImageButton) v).getDrawable();
                if (d != null) d.mutate().setColorFilter(filter);
            } else if (v instanceof TextView) {
                ((TextView) v).setTextColor(color);
            } else if (v instanceof ActionMenuView) {
                ActionMenuView menuView = (ActionMenuView) v;
                for (int j = 0; j < menuView.getChildCount(); j++) {
                    View item = menuView.getChildAt(j);
                    // TextView is checked before ImageView; text items get both the text color and
                    // their four compound drawables, any of which may be null.
                    if (item instanceof TextView) {
                        ((TextView) item).setTextColor(color);
                        for (Drawable d : ((TextView) item).getCompoundDrawables()) {
                            if (d != null) d.mutate().setColorFilter(filter);
                        }
                    } else if (item instanceof ImageView) {
                        Drawable d = ((ImageView) item).getDrawable();
                        if (d != null) d.mutate().setColorFilter(filter);
                    }
                }
            }
        }
        // Menu item icons are filtered as well, so icons not reached through the child views above
        // still get the color.
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) icon.mutate().setColorFilter(filter);
        }
    }
}
