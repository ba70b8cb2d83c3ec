/*
 * STAND-IN for com.belsaro.mupdf.MuPDFReaderView (see MuPDFCore): shows one page of the adapter
 * at a time, fitted to the width and scrollable; a horizontal fling goes to the next/previous
 * page. onMoveToChild(index) is called whenever the shown page changes. Links are not read from
 * the document here, so the link listener is kept but never called.
 */
package com.belsaro.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class MuPDFReaderView extends FrameLayout {

    private final ScrollView mScroll;
    private final GestureDetector mDetector;
    private Adapter mAdapter;
    private int mCurrent;
    private View mCurrentView;
    private boolean mFitWidth = true;
    private boolean mLinksEnabled;
    private OnClickLinkListener mOnClickLinkListener;

    public MuPDFReaderView(Context context) {
        super(context);
        mScroll = new ScrollView(context);
        mScroll.setFillViewport(true);
        addView(mScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY) * 1.5f) {
                    if (velocityX < 0) moveToNext();
                    else moveToPrevious();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mCurrent = 0;
        showCurrent();
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int index) {
        if (mAdapter == null || mAdapter.getCount() == 0) return;
        int i = Math.max(0, Math.min(mAdapter.getCount() - 1, index));
        boolean changed = i != mCurrent || mCurrentView == null;
        mCurrent = i;
        if (changed) showCurrent();
    }

    /** Shows page (1-based). */
    public void moveTo(int page) {
        setDisplayedViewIndex(page - 1);
    }

    public void moveToNext() {
        setDisplayedViewIndex(mCurrent + 1);
    }

    public void moveToPrevious() {
        setDisplayedViewIndex(mCurrent - 1);
    }

    /** Draws the shown page again (after the document or the size changed). */
    public void refresh(boolean reflow) {
        showCurrent();
    }

    /** Re-reads the adapter (page count) and shows the current page again. */
    public void update() {
        if (mAdapter != null && mCurrent >= mAdapter.getCount()) mCurrent = Math.max(0, mAdapter.getCount() - 1);
        showCurrent();
    }

    public void setFitWidth(boolean fitWidth) {
        mFitWidth = fitWidth;
    }

    public void setLinksEnabled(boolean internal, boolean external) {
        mLinksEnabled = internal || external;
    }

    public void setOnClickLinkListener(OnClickLinkListener listener) {
        mOnClickLinkListener = listener;
    }

    public void destroy() {
        mScroll.removeAllViews();
        mCurrentView = null;
        mAdapter = null;
    }

    /** Called when the shown page changes; index is 0-based. */
    protected void onMoveToChild(int i) {
    }

    private void showCurrent() {
        mScroll.removeAllViews();
        mCurrentView = null;
        if (mAdapter == null || mAdapter.getCount() == 0) return;
        mCurrentView = mAdapter.getView(mCurrent, null, this);
        mScroll.addView(mCurrentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        onMoveToChild(mCurrent);
    }
}
