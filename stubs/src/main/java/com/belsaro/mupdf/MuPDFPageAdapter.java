/*
 * STAND-IN for com.belsaro.mupdf.MuPDFPageAdapter (see MuPDFCore): one view per page, drawn by
 * MuPDFCore; a tap on a page reports the form field under it to the OnClickFieldListener.
 */
package com.belsaro.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class MuPDFPageAdapter extends BaseAdapter {

    private static final int DEFAULT_PAGE_WIDTH_PX = 1080;

    private final Context mContext;
    private final MuPDFCore mCore;
    private final OnClickFieldListener mListener;

    public MuPDFPageAdapter(Context context, MuPDFCore core, OnClickFieldListener listener) {
        mContext = context;
        mCore = core;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mCore.countPages();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageView view = convertView instanceof PageView ? (PageView) convertView : new PageView(mContext);
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth() : DEFAULT_PAGE_WIDTH_PX;
        view.setPage(position, width);
        return view;
    }

    /** A drawn page; taps are mapped to PDF points and to the field there. */
    public class PageView extends ImageView {

        private int mPage;
        private Bitmap mBitmap;
        private float mScale;
        private final GestureDetector mDetector;

        public PageView(Context context) {
            super(context);
            setAdjustViewBounds(true);
            setScaleType(ScaleType.FIT_START);
            setBackgroundColor(Color.WHITE);
            mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    onTap(e.getX(), e.getY());
                    return true;
                }
            });
        }

        void setPage(int page, int widthPx) {
            mPage = page;
            float[] size = mCore.getPageSize(page);
            mScale = widthPx / size[0];
            int heightPx = Math.max(1, Math.round(size[1] * mScale));
            mBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
            mCore.drawPage(mBitmap, page);
            setImageBitmap(mBitmap);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mDetector.onTouchEvent(event) || super.onTouchEvent(event);
        }

        /** Tap at (x, y) view pixels. */
        public void onTap(float x, float y) {
            if (mListener == null || mBitmap == null) return;
            // view pixels -> bitmap pixels (FIT_START keeps the origin) -> PDF points
            float viewScale = getWidth() > 0 ? (float) getWidth() / mBitmap.getWidth() : 1f;
            float bx = x / viewScale, by = y / viewScale;
            float[] size = mCore.getPageSize(mPage);
            float px = bx / mScale;
            float py = size[1] - by / mScale;
            MuPDFCore.FieldInfo field = mCore.fieldAt(mPage, px, py);
            if (field == null) {
                mListener.onClickOutOfField();
                return;
            }
            RectF r = mCore.toBitmapRect(field.rect, mPage, mScale);
            int left = clamp((int) r.left, 0, mBitmap.getWidth() - 1);
            int top = clamp((int) r.top, 0, mBitmap.getHeight() - 1);
            int w = clamp((int) Math.ceil(r.width()), 1, mBitmap.getWidth() - left);
            int h = clamp((int) Math.ceil(r.height()), 1, mBitmap.getHeight() - top);
            Bitmap background = Bitmap.createBitmap(mBitmap, left, top, w, h);
            mListener.onClickInField(mPage, field.name, field.type, field.value, background);
        }

        private int clamp(int v, int min, int max) {
            return Math.max(min, Math.min(max, v));
        }
    }
}
