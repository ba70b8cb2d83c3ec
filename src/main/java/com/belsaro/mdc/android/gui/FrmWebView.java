package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;

/**
 * Shows a web page inside the app (extra button and auto-open page of a login, signup page,
 * privacy and terms). Extras: "url" (page to load; empty shows a blank page), "title" (screen
 * title), "builtinzoom" (pinch zoom on/off). Links open in the same view; back goes back in the
 * page history, then closes the screen.
 */
public class FrmWebView extends FrmModel {

    private static final String TAG = "FRM_WEB_VIEW";

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BUILTIN_ZOOM = "builtinzoom";

    private WebView mWebView;
    private String mUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = "";
        boolean builtInZoom = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When there are no extras, mUrl keeps its initial "", which loads a blank page below.
            mUrl = StringUtils.trim(extras.getString(EXTRA_URL));
            title = StringUtils.trim(extras.getString(EXTRA_TITLE));
            builtInZoom = extras.getBoolean(EXTRA_BUILTIN_ZOOM, false);
        }

        LinearLayout llWebViewContent = new LinearLayout(this);
        llWebViewContent.setId(R.id.llWebViewContent);
        llWebViewContent.setOrientation(LinearLayout.VERTICAL);
        mWebView = new WebView(this);
        mWebView.setId(R.id.webViewContent);
        llWebViewContent.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(llWebViewContent);

        if (!title.isEmpty()) setTitle(title);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(builtInZoom);
        // The on-screen zoom buttons are hidden even when pinch zoom is on.
        settings.setDisplayZoomControls(false);
        // A plain WebViewClient makes links load in this view instead of an external browser.
        mWebView.setWebViewClient(new WebViewClient());

        Logger.d(TAG, "load " + mUrl);
        // An empty URL loads about:blank rather than calling loadUrl with "".
        mWebView.loadUrl(mUrl.isEmpty() ? "about:blank" : mUrl);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and closes the screen only when there is none
        // left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The view is stopped and destroyed before super.onDestroy(). It is then set to null
            // so onBackPressed never touches a destroyed view.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }
}
