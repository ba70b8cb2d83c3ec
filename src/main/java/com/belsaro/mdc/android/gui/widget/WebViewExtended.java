package com.belsaro.mdc.android.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.belsaro.mdc.android.gui.helper.WebViewSettings;

/**
 * Web view of the HTML panels (PanelQuestionAnswerHtml, lookup cards): created with the app's default
 * settings (WebViewSettings), takes the keyboard for the page's inputs, and keeps a touch inside the page
 * (the panel sits in a scrolling, swipeable form: a drag on the page must scroll the page, not the form).
 */
public class WebViewExtended extends WebView {

    public WebViewExtended(Context context) {
        super(context);
        init();
    }

    public WebViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebViewExtended(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebViewSettings.applyDefaults(this);
        // Focusable in touch mode so that a tap gives the view focus, which keyboard input to the
        // page needs.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Makes the input method treat the view as a text editor, so the soft keyboard can open
        // for the page's input fields.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requested at each down event: the parent drops the request when a gesture ends, so it
        // has to be renewed for every new gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
