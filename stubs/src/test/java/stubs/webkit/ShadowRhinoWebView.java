package stubs.webkit;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Host stand-in (Robolectric shadow of {@code android.webkit.WebView}): Robolectric's WebView runs no JavaScript; this
 * one does, with Mozilla Rhino (served library) in place of the device's Chromium engine.
 * <ul>
 *   <li>{@code loadUrl} of a file:// (or http) page, {@code loadDataWithBaseURL} and {@code loadData} of HTML run the
 *   page's {@code <script>} elements in order (inline, and src files resolved against the page's base URL), then
 *   DOMContentLoaded/load listeners; then {@code WebViewClient.onPageFinished} is called.</li>
 *   <li>{@code javascript:} URLs and {@code evaluateJavascript} run in the current page; evaluateJavascript's
 *   ValueCallback gets the result as JSON.</li>
 *   <li>Objects given to {@code addJavascriptInterface} appear under their names from the next page load on, with their
 *   {@code @JavascriptInterface} methods only (see {@link JavaBridgeObject}).</li>
 *   <li>Uncaught exceptions and {@code console.error} reach {@code WebChromeClient.onConsoleMessage} as ERROR messages
 *   (console.log as LOG, console.warn as WARNING).</li>
 *   <li>As on a device, scripts run on the WebView's own thread (so bridge methods are called off the main thread and may
 *   post to it and wait); every callback to the clients and to ValueCallbacks is posted to the main looper.</li>
 *   <li>Navigation from a script ({@code location.href = ...}) asks {@code WebViewClient.shouldOverrideUrlLoading} first,
 *   then loads the URL if not overridden.</li>
 *   <li>{@link #touchElement} is a finger on the page: a tap on an element of the rendered body, or text typed into it.</li>
 * </ul>
 * Tests enable it with {@code @Config(shadows = ShadowRhinoWebView.class)}; {@link #settle(long)} drives the main looper
 * until every page's scripts are idle.
 */
@Implements(WebView.class)
public class ShadowRhinoWebView extends ShadowWebView {

    private static final String TAG = "RhinoWebView";

    @RealObject
    private WebView mRealView;

    private final Map<String, Object> mInterfaces = new LinkedHashMap<>();
    private RhinoPage mPage;

    private RhinoPage page() {
        if (mPage == null) {
            mPage = new RhinoPage(new PageHost());
        }
        return mPage;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && url.regionMatches(true, 0, "javascript:", 0, "javascript:".length())) {
            String code = url.substring("javascript:".length());
            try {
                code = URLDecoder.decode(code.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                // not percent-encoded: run as given
            }
            page().evaluate(code, "javascript:", null);
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
        page().loadUrl(url, additionalHttpHeaders, RhinoPage.copy(mInterfaces));
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        String url = baseUrl != null ? baseUrl : "about:blank";
        page().loadHtml(url, url, data, RhinoPage.copy(mInterfaces));
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        String html = data;
        try {
            if ("base64".equalsIgnoreCase(encoding)) {
                html = new String(android.util.Base64.decode(data, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
            } else if (data != null) {
                html = URLDecoder.decode(data.replace("+", "%2B"), "UTF-8");
            }
        } catch (Exception e) {
            html = data;
        }
        page().loadHtml("data:" + (mimeType != null ? mimeType : "text/html") + ",", "about:blank", html,
                RhinoPage.copy(mInterfaces));
    }

    /**
     * Nothing here checks the calling thread, unlike a device WebView, which throws when an app
     * targeting API 18 or later calls it off the thread the WebView was created on; tests may
     * therefore call it from any thread.
     */
    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        page().evaluate(script, "evaluateJavascript", resultCallback == null ? null
                : json -> postMain(() -> resultCallback.onReceiveValue(json)));
    }

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        mInterfaces.put(name, object);
    }

    @Implementation
    @Override
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        mInterfaces.remove(name);
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        if (mPage != null) {
            mPage.destroy();
            mPage = null;
        }
    }

    /**
     * A finger on the shown page: taps the element with that id (text null) or types the text into it (see
     * RhinoPage.touch), the main looper running meanwhile.
     *
     * @return false if the page has no such element
     */
    public boolean touchElement(String id, String text) {
        AtomicReference<String> found = new AtomicReference<>();
        page().touch(id, text, found::set);
        runUntil(() -> found.get() != null, 5000);
        return "true".equals(found.get());
    }

    /** True when no page of any WebView has script work queued or running (intervals aside). */
    public static boolean isScriptIdle() {
        for (RhinoPage p : RhinoPage.live()) {
            if (!p.isIdle()) return false;
        }
        return true;
    }

    /**
     * Run the main looper's due tasks until every page's scripts are idle and nothing is due on the main looper, or
     * timeoutMs passes. Scripts may post to the main thread and wait, so the main looper keeps running meanwhile.
     *
     * @return true when settled
     */
    public static boolean settle(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (isScriptIdle() && shadowOf(Looper.getMainLooper()).isIdle()) {
                // one more pass: a callback may have queued more script work
                shadowOf(Looper.getMainLooper()).idle();
                if (isScriptIdle()) return true;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Drive the main looper, advancing its clock in 100 ms steps while nothing is due (delayed messages, retries), until
     * the condition holds or timeoutMs of real time passes.
     *
     * @return whether the condition holds
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(Math.max(1, Math.min(1000, end - System.currentTimeMillis())));
            if (!condition.getAsBoolean() && isScriptIdle()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        return true;
    }

    @Resetter
    public static void reset() {
        for (RhinoPage p : RhinoPage.live()) {
            p.destroy();
        }
        ShadowWebView.reset();
    }

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A navigation the page started (main frame, script-initiated: no gesture). */
    private static final class Request implements WebResourceRequest {
        private final Uri mUrl;

        Request(String url) {
            mUrl = Uri.parse(url);
        }

        @Override public Uri getUrl() { return mUrl; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        /**
         * The headers are always empty in this stub, whereas a device WebView reports the
         * navigation's request headers.
         */
        @Override public Map<String, String> getRequestHeaders() { return new LinkedHashMap<>(); }
    }

    /** The page engine's reports, handed to the app's clients on the main looper. */
    private final class PageHost implements RhinoPage.Host {

        @Override
        public void onConsole(String message, String sourceId, int line, ConsoleMessage.MessageLevel level) {
            ConsoleMessage cm = new ConsoleMessage(message, sourceId, line, level);
            postMain(() -> {
                WebChromeClient client = getWebChromeClient();
                if (client == null || !client.onConsoleMessage(cm)) {
                    Log.println(level == ConsoleMessage.MessageLevel.ERROR ? Log.ERROR : Log.INFO, TAG,
                            message + " (" + sourceId + ":" + line + ")");
                }
            });
        }

        @Override
        public void onPageStarted(String url) {
            postMain(() -> {
                WebViewClient client = getWebViewClient();
                if (client != null) client.onPageStarted(mRealView, url, null);
            });
        }

        @Override
        public void onPageFinished(String url) {
            postMain(() -> {
                WebChromeClient chrome = getWebChromeClient();
                if (chrome != null) chrome.onProgressChanged(mRealView, 100);
                WebViewClient client = getWebViewClient();
                if (client != null) client.onPageFinished(mRealView, url);
            });
        }

        @Override
        public void onNavigate(String url) {
            postMain(() -> {
                WebViewClient client = getWebViewClient();
                boolean overridden = client != null && client.shouldOverrideUrlLoading(mRealView, new Request(url));
                if (!overridden) {
                    mRealView.loadUrl(url);
                }
            });
        }

        @Override
        public boolean isJavaScriptEnabled() {
            return getSettings().getJavaScriptEnabled();
        }
    }
}
