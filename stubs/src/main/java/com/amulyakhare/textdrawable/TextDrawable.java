/*
 * STAND-IN for com.amulyakhare.textdrawable.TextDrawable (TextDrawable 1.0.1, not served by Maven
 * Central): a shape drawable (rect, round, round rect) filled with a color and showing a text in
 * its centre. Only the builder members the app calls are here.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

public class TextDrawable extends ShapeDrawable {

    private final Paint mTextPaint;
    private final String mText;
    private final int mWidth;
    private final int mHeight;
    private final int mFontSize;

    private TextDrawable(Builder builder) {
        super(builder.mShape);
        mText = builder.mToUpperCase && builder.mText != null ? builder.mText.toUpperCase() : builder.mText;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mFontSize = builder.mFontSize;
        getPaint().setColor(builder.mColor);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(builder.mTextColor);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(builder.mFont);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mText == null) return;
        Rect r = getBounds();
        int count = canvas.save();
        canvas.translate(r.left, r.top);
        int width = mWidth < 0 ? r.width() : mWidth;
        int height = mHeight < 0 ? r.height() : mHeight;
        int fontSize = mFontSize < 0 ? Math.min(width, height) / 2 : mFontSize;
        mTextPaint.setTextSize(fontSize);
        canvas.drawText(mText, width / 2f, height / 2f - ((mTextPaint.descent() + mTextPaint.ascent()) / 2), mTextPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    public interface IConfigBuilder {
        IConfigBuilder width(int width);

        IConfigBuilder height(int height);

        IConfigBuilder textColor(int color);

        IConfigBuilder useFont(Typeface font);

        IConfigBuilder fontSize(int size);

        IConfigBuilder toUpperCase();

        IShapeBuilder endConfig();
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        IBuilder rect();

        IBuilder round();

        IBuilder roundRect(int radius);

        TextDrawable buildRect(String text, int color);

        TextDrawable buildRoundRect(String text, int color, int radius);

        TextDrawable buildRound(String text, int color);
    }

    public static class Builder implements IConfigBuilder, IShapeBuilder, IBuilder {

        private String mText = "";
        private int mColor = Color.GRAY;
        private int mWidth = -1;
        private int mHeight = -1;
        private Typeface mFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private android.graphics.drawable.shapes.Shape mShape = new RectShape();
        private int mTextColor = Color.WHITE;
        private int mFontSize = -1;
        private boolean mToUpperCase;

        private Builder() {
        }

        public IConfigBuilder width(int width) { mWidth = width; return this; }

        public IConfigBuilder height(int height) { mHeight = height; return this; }

        public IConfigBuilder textColor(int color) { mTextColor = color; return this; }

        public IConfigBuilder useFont(Typeface font) { mFont = font; return this; }

        public IConfigBuilder fontSize(int size) { mFontSize = size; return this; }

        public IConfigBuilder toUpperCase() { mToUpperCase = true; return this; }

        public IConfigBuilder beginConfig() { return this; }

        public IShapeBuilder endConfig() { return this; }

        public IBuilder rect() { mShape = new RectShape(); return this; }

        public IBuilder round() { mShape = new OvalShape(); return this; }

        public IBuilder roundRect(int radius) {
            float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
            mShape = new RoundRectShape(radii, (RectF) null, null);
            return this;
        }

        public TextDrawable buildRect(String text, int color) { rect(); return build(text, color); }

        public TextDrawable buildRoundRect(String text, int color, int radius) { roundRect(radius); return build(text, color); }

        public TextDrawable buildRound(String text, int color) { round(); return build(text, color); }

        public TextDrawable build(String text, int color) {
            mColor = color;
            mText = text;
            return new TextDrawable(this);
        }
    }
}
