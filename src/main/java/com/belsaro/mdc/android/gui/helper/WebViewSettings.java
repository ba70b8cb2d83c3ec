package com.belsaro.mdc.android.gui.helper;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings the app's content web views share (summary page, HTML panels): JavaScript and DOM storage on,
 * local files readable (pages and images live in the app's download folder), UTF-8, no cache, page fitted to
 * the view's width, no zoom controls.
 */
public final class WebViewSettings {

    private WebViewSettings() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void applyDefaults(WebView webView) {
        // A null view is a no-op.
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // File access lets pages and images in the download folder load. The two lines below stop
        // file pages' scripts from reading other files or other origins.
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // No cache, so a page downloaded again always shows its new content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with the wide viewport, this fits the page to the view's width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // Media may start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
