/*
 * Shows a bold white pill-shaped count badge layered over another view. The constructor styles the
 * badge and keeps it GONE. Given a target, it calls attach, which rewires the view tree so that
 * target and badge share a FrameLayout. applyLayoutParams turns the current position constant and
 * margin into gravity and margins on the badge's layout params, and both setters run it again.
 * show() and hide() only toggle visibility; the count itself is set through the inherited TextView
 * methods.
 */
package com.belsaro.android.lib.gui.widget.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge drawn over a target view. The target is put in a FrameLayout that takes its
 * place in the parent, and the badge sits in a corner of it. Hidden until show().
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int mBadgePosition = POSITION_TOP_RIGHT;
    private int mBadgeMarginPx;

    public BadgeView(Context context, View target) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int pad = dp(5);
        setPadding(pad, 0, pad, 0);
        setMinWidth(dp(20));
        setMinHeight(dp(20));
        GradientDrawable bg = new GradientDrawable();
        // A radius of half the 20dp minimum height rounds the ends fully, so a one-digit count
        // looks like a circle and longer counts look like a pill.
        bg.setCornerRadius(dp(10));
        bg.setColor(Color.parseColor("#CCFF0000"));
        setBackground(bg);
        mBadgeMarginPx = dp(5);
        // GONE rather than INVISIBLE, so a hidden badge takes no space in its container.
        setVisibility(GONE);
        if (target != null) attach(target);
    }

    /**
     * Converts dp to pixels for the current display and truncates; e.g. 5dp at density 1.5 gives
     * 7.5, returned as 7.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void attach(View target) {
        // The target's own layout params are reused for the container, so the container takes the
        // same size and placement rules in the parent.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewGroup parent = target.getParent() instanceof ViewGroup ? (ViewGroup) target.getParent() : null;
        FrameLayout container = new FrameLayout(getContext());
        if (parent != null) {
            // The index is read before removal so the container goes back into the exact slot the
            // target held, keeping sibling order.
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            parent.addView(container, index, lp);
            // The target fills the container, so the badge's corner gravity lines up with the
            // target's edges.
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (target instanceof ViewGroup) {
            // Not attached yet: the badge goes inside the target itself
            ((ViewGroup) target).addView(this);
            // Here the badge's params are the defaults the target ViewGroup generates, so gravity
            // is set only if those are FrameLayout or LinearLayout params.
            applyLayoutParams();
            return;
        } else {
            container.addView(target);
        }
        // Added after the target, so the badge is drawn on top of it.
        container.addView(this);
        applyLayoutParams();
    }

    private void applyLayoutParams() {
        // Without a parent the params are null, so position and margin are only stored in the
        // fields and nothing is applied.
        if (!(getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        mlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int gravity;
        // Unknown values fall to the default branch, top-right; START and END follow layout
        // direction, so in right-to-left layouts the "right" positions sit on the left.
        switch (mBadgePosition) {
            case POSITION_TOP_LEFT: gravity = Gravity.TOP | Gravity.START; break;
            case POSITION_BOTTOM_LEFT: gravity = Gravity.BOTTOM | Gravity.START; break;
            case POSITION_BOTTOM_RIGHT: gravity = Gravity.BOTTOM | Gravity.END; break;
            case POSITION_CENTER: gravity = Gravity.CENTER; break;
            default: gravity = Gravity.TOP | Gravity.END; break;
        }
        // Gravity can only be set on param types that carry it; other MarginLayoutParams get the
        // margins alone.
        if (mlp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) mlp).gravity = gravity;
        else if (mlp instanceof android.widget.LinearLayout.LayoutParams) ((android.widget.LinearLayout.LayoutParams) mlp).gravity = gravity;
        mlp.setMargins(mBadgeMarginPx, mBadgeMarginPx, mBadgeMarginPx, mBadgeMarginPx);
        // Setting the params again requests a new layout so the change shows.
        setLayoutParams(mlp);
    }

    /** One of the POSITION_* constants. */
    public void setBadgePosition(int position) {
        mBadgePosition = position;
        applyLayoutParams();
    }

    /** Margin from the target's edges, in dp. */
    public void setBadgeMargin(int marginDp) {
        mBadgeMarginPx = dp(marginDp);
        applyLayoutParams();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
