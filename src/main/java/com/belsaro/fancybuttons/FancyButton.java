/*
 * Builds its content from three child views, an icon-font glyph, an image icon and the label,
 * created once in the constructor and re-added in icon-first or text-first order by arrange()
 * whenever the icon position changes. Background colors live in fields and are turned into a
 * drawable by applyBackground(), which the color setters and setEnabled call again, so the
 * drawable follows the latest values.
 */
package com.belsaro.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button made of an optional icon (a glyph of an icon font, or a drawable) and a text, with a
 * background color and a pressed/focused background color. android:text of the layout is its text.
 */
public class FancyButton extends LinearLayout {

    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;
    public static final int POSITION_TOP = 3;
    public static final int POSITION_BOTTOM = 4;

    private final TextView mTextView;
    private final TextView mFontIconView;
    private final ImageView mIconView;

    private int mDefaultBackgroundColor = Color.BLACK;
    /**
     * 0 means no focus color, and applyBackground() then uses a plain color instead of a state
     * list.
     */
    private int mFocusBackgroundColor = 0;
    private int mDisabledBackgroundColor = Color.parseColor("#f6f7f9");
    private int mDefaultTextColor = Color.WHITE;
    private int mIconColor = Color.WHITE;
    private int mIconPosition = POSITION_LEFT;
    private Typeface mIconTypeface;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
        // 10 dp top and bottom and 20 dp left and right, converted for the screen density.
        int pad = dp(10);
        setPadding(dp(20), pad, dp(20), pad);

        mFontIconView = new TextView(context);
        // Both icon views start hidden, so only the label shows until an icon is set.
        mFontIconView.setVisibility(GONE);
        mFontIconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mIconView = new ImageView(context);
        mIconView.setVisibility(GONE);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(mDefaultTextColor);
        // The label takes the pressed and focused states from the button, so a text color state
        // list can follow touches.
        mTextView.setDuplicateParentStateEnabled(true);

        if (attrs != null) {
            // Only android:text is read here; the other attributes are handled by LinearLayout.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            try {
                CharSequence text = a.getText(0);
                if (text != null) mTextView.setText(text);
            } finally {
                a.recycle();
            }
        }
        arrange();
        applyBackground();
    }

    private int dp(int dp) {
        // Multiplies by the display density and truncates, e.g. 10 dp at density 2.75 gives 27 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void arrange() {
        // Removing first lets a new icon position re-add the children without duplicates.
        removeAllViews();
        boolean vertical = mIconPosition == POSITION_TOP || mIconPosition == POSITION_BOTTOM;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        boolean iconFirst = mIconPosition == POSITION_LEFT || mIconPosition == POSITION_TOP;
        LayoutParams iconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 8 dp gap goes on the icon's side facing the label, e.g. a right margin when the icon
        // is on the left.
        int gap = dp(8);
        if (vertical) {
            if (iconFirst) iconLp.bottomMargin = gap; else iconLp.topMargin = gap;
        } else {
            if (iconFirst) iconLp.rightMargin = gap; else iconLp.leftMargin = gap;
        }
        // The image icon gets its own params with the same margins, so the two icon views do not
        // share one params object.
        LayoutParams iconLp2 = new LayoutParams(iconLp);
        if (iconFirst) {
            addView(mFontIconView, iconLp);
            addView(mIconView, iconLp2);
            addView(mTextView);
        } else {
            addView(mTextView);
            addView(mFontIconView, iconLp);
            addView(mIconView, iconLp2);
        }
    }

    private void applyBackground() {
        // Without a focus color the drawable is chosen by the current enabled state, so it must be
        // rebuilt whenever that state changes.
        if (mFocusBackgroundColor == 0) {
            super.setBackground(new ColorDrawable(isEnabled() ? mDefaultBackgroundColor : mDisabledBackgroundColor));
            return;
        }
        StateListDrawable states = new StateListDrawable();
        Drawable focus = new ColorDrawable(mFocusBackgroundColor);
        // A state list uses the first matching entry, so disabled wins over pressed and focused,
        // and the empty set added last is the fallback.
        states.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(mDisabledBackgroundColor));
        states.addState(new int[]{android.R.attr.state_pressed}, focus);
        states.addState(new int[]{android.R.attr.state_focused}, focus);
        states.addState(new int[]{}, new ColorDrawable(mDefaultBackgroundColor));
        super.setBackground(states);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setTextColor(int color) {
        mDefaultTextColor = color;
        mTextView.setTextColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Keeps the color and rebuilds the drawable, so the pressed and disabled colors survive
        // this call.
        mDefaultBackgroundColor = color;
        applyBackground();
    }

    public void setFocusBackgroundColor(int color) {
        // Passing 0 goes back to the plain single-color background.
        mFocusBackgroundColor = color;
        applyBackground();
    }

    /**
     * Typeface of the icon glyphs, read from the app's assets (e.g. "fonts/x.ttf"); a font that
     * cannot be read leaves the default typeface.
     */
    public void setCustomIconFont(String fontAssetPath) {
        try {
            mIconTypeface = Typeface.createFromAsset(getContext().getAssets(), fontAssetPath);
            mFontIconView.setTypeface(mIconTypeface);
        } catch (RuntimeException e) {
            // Only the field is reset; the glyph view keeps whatever typeface it already had.
            mIconTypeface = null;
        }
    }

    /** One of POSITION_LEFT (1), POSITION_RIGHT (2), POSITION_TOP (3), POSITION_BOTTOM (4). */
    public void setIconPosition(int position) {
        // Out-of-range values fall back to the left, e.g. 0 or 7 both give POSITION_LEFT.
        if (position < POSITION_LEFT || position > POSITION_BOTTOM) position = POSITION_LEFT;
        mIconPosition = position;
        arrange();
    }

    /** The icon as a glyph (text) of the icon font. */
    public void setIconResource(String icon) {
        mFontIconView.setText(icon);
        // Applies the stored icon color, since setIconColor may have run before any glyph was set.
        mFontIconView.setTextColor(mIconColor);
        // A null or empty glyph hides the glyph view; the image icon is hidden either way.
        mFontIconView.setVisibility(icon == null || icon.isEmpty() ? GONE : VISIBLE);
        mIconView.setVisibility(GONE);
    }

    public void setIconColor(int color) {
        mIconColor = color;
        // Stored so that a later setIconResource() keeps this color.
        mFontIconView.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The label gets the same enabled state so its text color can follow it; applyBackground()
        // then repaints for the new state.
        mTextView.setEnabled(enabled);
        applyBackground();
    }
}
