/*
 * A TextureView that stores a requested width-to-height ratio and reports its measured size.
 * setAspectRatio records the ratio and calls requestLayout, so the next layout pass runs
 * onMeasure, which compares the spec width against the width the ratio implies.
 */
package com.honeywell.camera2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public DisplayMetrics mMetrics = new DisplayMetrics();

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Zero is accepted and turns the ratio check off in onMeasure; only negative values are
     * rejected.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero ratio term also keeps the divisions below from dividing by zero.
        if (0 == ratioWidth || 0 == ratioHeight) {
              setMeasuredDimension(width, height);
        } else {
                Log.d("rlijeolid", String.valueOf(width) + "\t" + String.valueOf(height));
                Log.d("rlijeolid 3 ", String.valueOf(width < ratioWidth * height / ratioHeight));

                 // The implied width uses integer division, e.g. a 3:4 ratio with height 1920
                 // gives 3*1920/4 = 1440, so a width of 1080 takes this branch. Both branches keep
                 // the width and height from the measure specs; the ratio only picks the log line.
                 if (width < ratioWidth * height / ratioHeight) {
                    setMeasuredDimension(width, height);
                    Log.d("rlijeolid1", String.valueOf(width) + "\t" + String.valueOf(height));

                } else {
                    setMeasuredDimension(width, height);
                     Log.d("rlijeolid2", String.valueOf( ratioWidth * height / ratioHeight) + "\t" + String.valueOf(height));
                }
        }
    }
}
