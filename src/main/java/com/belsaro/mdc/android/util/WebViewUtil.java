package com.belsaro.mdc.android.util;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.belsaro.mdc.android.log.Logger;

/**
 * Tear-down of web views: stops the page, detaches the view and frees its engine, so that a script page left behind
 * (the evaluator's hidden view, an HTML panel's view) runs nothing more.
 */
public final class WebViewUtil {

    private static final String TAG = "WebViewUtil";

    private WebViewUtil() {
    }

    /**
     * Remove the web view from its container, then destroy it.
     *
     * @param container the layout holding the view (may be null)
     * @param webView   the view (may be null)
     */
    public static void destroyWebView(ViewGroup container, WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            if (container != null) {
                // A failed removal is only logged; the view is still destroyed below.
                container.removeView(webView);
            }
        } catch (Exception e) {
            Logger.e(TAG, "destroyWebView", e);
        }
        destroyWebView(webView);
    }

    /**
     * Stop and destroy a web view; a view still attached to a parent is detached first (a WebView must be detached
     * before destroy()).
     *
     * @param webView the view (may be null)
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Exceptions are logged, not thrown, so tear-down never fails the caller.
        try {
            // Loading stops and the chrome client is dropped first, so no page callback arrives
            // during tear-down.
            webView.stopLoading();
            webView.setWebChromeClient(null);
            ViewParent parent = webView.getParent();
            // This covers a parent other than the container given, and callers of the one-argument
            // form.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.clearHistory();
            webView.removeAllViews();
            // onPause comes before destroy, and destroy comes last, once the view is detached. The
            // view must not be used afterwards.
            webView.onPause();
            webView.destroy();
        } catch (Exception e) {
            Logger.e(TAG, "destroyWebView", e);
        }
    }
}
