/*
 * Shows a dialog holding a hue wheel, lets the user tint the center disc by touching the ring, and
 * accepts a color only on a tap inside the disc. While a touch moves over the ring, its angle is
 * mapped to a color from the same stop array the gradient is drawn with, and that color is written
 * into the center paint. The center paint therefore holds the current pick, shared by drawing and
 * touch handling. A touch that starts inside the disc and also lifts inside it hands the color to
 * the dialog's listener, which forwards it to the caller and closes the dialog.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.util.UiUtils;
import com.belsaro.mdc.android.log.Logger;

public class ColorPickerDialog {

    public static interface OnColorChangedListener {

        void colorChanged(int color);

    }

    private LayoutInflater mInflater = null;
    private Context mContext;
    private OnColorChangedListener mColorChangeListener;
    private int mInitialColor = 0;

    /**
     * initialColor fills the center disc until the user touches the ring.
     */
    public ColorPickerDialog(Context ctx,  OnColorChangedListener colorChangeListener, int initialColor) {
        this.mContext = ctx;
        this.mColorChangeListener = colorChangeListener;
        this.mInitialColor = initialColor;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //************************************************************************
    // ---- Show ----------------------------------------------------------->

    /**
     * Open a dialog to let the user select a color
     */
    public void show() {

        try {
            //
            // Get dialog title
            String dialogTitle = mContext.getString(R.string.choseColorDialogTitle);

            //
            // Inflate the dialog
            View view = mInflater.inflate(R.layout.dialog_bt_picker, null);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.mainLayout);
            ColorPickerView colorView = new ColorPickerView(mContext, mInitialColor);
            layout.addView(colorView);


            //
            // Create and show the dialog
            CustomDialogBuilder dialog = new CustomDialogBuilder(mContext);
            dialog.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
            dialog.setTitle(dialogTitle);
            dialog.setView(view);
            dialog.setCancelable(true);

            // The color listener is attached only after show() returns, because it needs the
            // created dialog to dismiss it.
            final CustomDialog dialog2 = dialog.show();

            colorView.setOnChangeColorListener(new OnColorChangedListener() {
                @Override
                public void colorChanged(int color) {
                    // The caller is notified before the dialog is dismissed; a null dialog only
                    // skips the dismissal.
                    mColorChangeListener.colorChanged(color);
                    if(dialog2 != null)
                        dialog2.dismiss();
                }
            });




        } catch (Exception e) {
            Logger.e(e);
        }


    }

    // <---- Show -----------------------------------------------------------
    //************************************************************************
    // ---- Inner Classes ------------------------------------------------->


    private static class ColorPickerView extends View {
        private Paint mPaint;
        private Paint mCenterPaint;
        /**
         * The first and last stops are equal, so the sweep closes without a seam where the angle
         * wraps from 1 back to 0.
         */
        private final int[] mColors = new int[] { 0xFF000000, 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFF000000 };
        private OnColorChangedListener mListener;
        /**
         * These defaults are always replaced in the constructor from the display size.
         */
        private int mCenterX = 300;
        private int mCenterY = 300;
        private int mCenterRadius = 80;
        private boolean mTrackingCenter;
        private boolean mHighlightCenter;

        ColorPickerView(Context c, int initialColor) {
            super(c);

            Point dimension = UiUtils.getDisplaySize(c);

            //
            // Get the lower dimension available
            int size = (dimension.x <= dimension.y) ? dimension.x : dimension.y;


            // Example: a 1080x1920 display gives size 1080, so the center is at 270,270, the disc
            // radius is 108, and the view is 540 px square.
            mCenterX = mCenterY = (size / 4);
            mCenterRadius = size / 10;

            SweepGradient s = new SweepGradient(0, 0, mColors, null);

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setShader(s);
            mPaint.setStyle(Paint.Style.STROKE);
            // The ring is stroked 60 px wide; onDraw insets the oval by half the stroke so the
            // ring stays inside the view.
            mPaint.setStrokeWidth(60);

            mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            mCenterPaint.setColor(initialColor);
            mCenterPaint.setStrokeWidth(5);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With center 270 and stroke 60, r is 240, so the ring's outer edge reaches 270 and
            // touches the view's border.
            float r = mCenterX - mPaint.getStrokeWidth() * 0.5f;
            // mCenterX is used for both axes, which works only because the constructor sets
            // mCenterX and mCenterY to the same value.
            canvas.translate(mCenterX, mCenterX);
            canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
            canvas.drawCircle(0, 0, mCenterRadius, mCenterPaint);

            // While a press that began in the center is tracked, a halo is drawn around the disc:
            // opaque while the finger is inside, half transparent once it leaves.
            if (mTrackingCenter) {
                int color = mCenterPaint.getColor();
                mCenterPaint.setStyle(Paint.Style.STROKE);

                if (mHighlightCenter) {
                    mCenterPaint.setAlpha(0xFF);
                } else {
                    mCenterPaint.setAlpha(0x80);
                }

                canvas.drawCircle(0, 0, mCenterRadius + mCenterPaint.getStrokeWidth(), mCenterPaint);

                mCenterPaint.setStyle(Paint.Style.FILL);
                // setAlpha changed the paint's color, so the saved color is restored and the
                // reported pick keeps its original alpha.
                mCenterPaint.setColor(color);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The view is a square twice the center offset, matching the ring's outer diameter.
            setMeasuredDimension(mCenterX * 2, mCenterY * 2);
        }

        private static final float PI = 3.1415926f;

        /**
         * This only rounds; range clamping is done separately by pinToByte.
         */
        private int floatToByte(float x) {
            int n = java.lang.Math.round(x);
            return n;
        }
        private int pinToByte(int n) {
            if (n < 0) {
                n = 0;
            } else if (n > 255) {
                n = 255;
            }
            return n;
        }

        private int ave(int s, int d, float p) {
            return s + java.lang.Math.round(p * (d - s));
        }

        /**
         * Example with the 8 stops: unit 0.5 gives p 3.5, so i is 3 and each channel is halfway
         * between colors[3] and colors[4]. Values at or outside 0 and 1 return the end stops,
         * which keeps i+1 in range.
         */
        private int interpColor(int colors[], float unit) {
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length - 1];
            }

            float p = unit * (colors.length - 1);
            int i = (int)p;
            p -= i;

            // now p is just the fractional part [0...1) and i is the index
            int fromColor = colors[i];
            int toColor = colors[i+1];
            int a = ave(Color.alpha(fromColor), Color.alpha(toColor), p);
            int r = ave(Color.red(fromColor), Color.red(toColor), p);
            int g = ave(Color.green(fromColor), Color.green(toColor), p);
            int b = ave(Color.blue(fromColor), Color.blue(toColor), p);

            return Color.argb(a, r, g, b);
        }

        private int rotateColor(int color, float rad) {
            float deg = rad * 180 / 3.1415927f;
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            ColorMatrix cm = new ColorMatrix();
            ColorMatrix tmp = new ColorMatrix();

            cm.setRGB2YUV();
            tmp.setRotate(0, deg);
            cm.postConcat(tmp);
            tmp.setYUV2RGB();
            cm.postConcat(tmp);

            final float[] a = cm.getArray();

            int ir = floatToByte(a[0] *r +	a[1] *g +	a[2] *b);
            int ig = floatToByte(a[5] *r +	a[6] *g +	a[7] *b);
            int ib = floatToByte(a[10] *r +	a[11] *g +	a[12] *b);

            return Color.argb(Color.alpha(color), pinToByte(ir),
                    pinToByte(ig), pinToByte(ib));
        }


        public void setOnChangeColorListener(OnColorChangedListener l) {
            mListener = l;
        }

        //
        // On touch
        //
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touch coordinates are shifted so the center of the wheel is the origin.
            float x = event.getX() - mCenterX;
            float y = event.getY() - mCenterY;
            boolean inCenter = java.lang.Math.sqrt(x*x + y*y) <= mCenterRadius;

            switch (event.getAction()) {
                // A press outside the disc falls through to the move case, so the first touch on
                // the ring already picks a color.
                case MotionEvent.ACTION_DOWN:
                    mTrackingCenter = inCenter;
                    if (inCenter) {
                        mHighlightCenter = true;
                        invalidate();
                        break;
                    }
                    //$FALL-THROUGH$
                case MotionEvent.ACTION_MOVE:
                    if (mTrackingCenter) {
                        if (mHighlightCenter != inCenter) {
                            mHighlightCenter = inCenter;
                            invalidate();
                        }
                    } else {
                        // With y growing downward, atan2 runs clockwise like SweepGradient, so the
                        // picked color matches the drawn one.
                        float angle = (float)java.lang.Math.atan2(y, x);
                        // need to turn angle [-PI ... PI] into unit [0....1]
                        float unit = angle/(2*PI);
                        // Example: angle -PI/2 (straight up) gives unit -0.25, shifted to 0.75.
                        if (unit < 0) {
                            unit += 1;
                        }
                        mCenterPaint.setColor(interpColor(mColors, unit));
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting outside the disc after a center press cancels without reporting; a
                    // gesture that began on the ring reports nothing on release.
                    if (mTrackingCenter) {
                        if (inCenter) {
                            if(mListener != null)
                                mListener.colorChanged(mCenterPaint.getColor());
                        }
                        mTrackingCenter = false;    // so we draw w/o halo
                        invalidate();
                    }
                    break;
            }

            // Returning true for every event keeps the move and up events of the gesture coming to
            // this view.
            return true;
        }
    }

    // <---- Inner Classes ---------------------------------------------------

}
