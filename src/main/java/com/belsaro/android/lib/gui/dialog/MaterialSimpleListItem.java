package com.belsaro.android.lib.gui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * One row of a MaterialSimpleListAdapter: an icon and a text, with an id the callback reads back.
 */
public class MaterialSimpleListItem {

    private final Builder mBuilder;

    private MaterialSimpleListItem(Builder builder) {
        mBuilder = builder;
    }

    public Drawable getIcon() {
        return mBuilder.mIcon;
    }

    public CharSequence getContent() {
        return mBuilder.mContent;
    }

    public int getIconPadding() {
        return mBuilder.mIconPadding;
    }

    public long getId() {
        return mBuilder.mId;
    }

    public int getBackgroundColor() {
        return mBuilder.mBackgroundColor;
    }

    @Override
    public String toString() {
        return mBuilder.mContent != null ? mBuilder.mContent.toString() : "(no content)";
    }

    public static class Builder {

        private final Context mContext;
        private Drawable mIcon;
        private CharSequence mContent;
        private int mIconPadding;
        private int mBackgroundColor = Color.TRANSPARENT;
        private long mId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder icon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Builder icon(int iconRes) {
            return icon(iconRes == 0 ? null : ContextCompat.getDrawable(mContext, iconRes));
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(mContext.getString(contentRes));
        }

        public Builder backgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder id(long id) {
            mId = id;
            return this;
        }

        public MaterialSimpleListItem build() {
            return new MaterialSimpleListItem(this);
        }
    }
}
