package com.belsaro.mdc.android.script.core;

import android.content.Context;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MHandler;
import com.belsaro.mdc.android.util.WebViewUtil;
import com.belsaro.mdc.android.util.metrics.Histogram;
import com.belsaro.mdc.android.util.metrics.MetricsCollector;
import com.belsaro.mdc.android.util.metrics.MetricsUnit;
import com.belsaro.mdc.android.util.metrics.TopK;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * Classe wrapping using as Javascript evaluator
 */
public class JSEvaluator implements ScriptWebViewListener{

    // JS contexts
    public static final String JSCONTEXT_APP = "APP";
    public static final String JSCONTEXT_PANEL = "PANEL";
    private static final String UNDEFINED = "UNDEFINED";

    // Embedded WebView
    private static ScriptWebView mEmbeddedScriptWebView;

    private static final Histogram jsTimeHisto = new MetricsCollector.Builder()
            .setName("js_function_time_histo")
            .setLabel("JS Function Client Execution Times")
            .setUnit(MetricsUnit.TIME_MS)
            .register(new Histogram(Histogram.DEFAULT_DURATION_BOUNDS));

    private static final TopK jsTimeTopK = new MetricsCollector.Builder()
            .setName("js_function_top_times")
            .setLabel("JS Function Client Top Execution Times")
            .setUnit(MetricsUnit.TIME_MS)
            .register(new TopK(TopK.TopKStoreType.MinMax, 10));

    private FunctionResult mFunctionResult;
    private Context mContext;
    private String mJsContext;
    private JSEvaluatorCallback mCallback;
    private ScriptWebView mExternalScriptWebView;
    private WebViewType mUseWebViewType = WebViewType.EMBEDDED;

    /**
     * FIFO of pending calls; the head is the call running now and is only removed when its result
     * or error comes back.
     */
    private final ConcurrentLinkedQueue<FunctionData> _que = new ConcurrentLinkedQueue<>();

    // Metrics
    private String mLastFunction = UNDEFINED;
    private long mStartTime = 0;
    private long mTs;


    /**
     *
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param jsContext The Javascript context of the page, it could be APP or PANEL
     * @param webView An existing external web view
     * @param forcePrivateWebView Not used
     * @param callback
     */
    public JSEvaluator(final Context context, final String jsContext, WebView webView, boolean forcePrivateWebView, JSEvaluatorCallback callback) {


        mContext = context;
        mJsContext = jsContext;
        mCallback = callback;

        // Init web view
        if (webView == null) {

            // Destroy prev embedded webview
            if (mEmbeddedScriptWebView != null)
                WebViewUtil.destroyWebView(mEmbeddedScriptWebView.getWebView());

            mEmbeddedScriptWebView = new ScriptWebView(mContext);
            mUseWebViewType = WebViewType.EMBEDDED;
        }
        else {
            mExternalScriptWebView = new ScriptWebView(mContext, webView);
            mUseWebViewType = WebViewType.EXTERNAL;
        }

        // Set callback
        getWebView().setScriptWebViewListener(this);

        // Add functionResult object
        mFunctionResult = new FunctionResult();
        // Exposed to JavaScript as "Result"; the wrapped calls report their value through
        // Result.setIntResult.
        addJavascriptInterface(mFunctionResult, "Result");
    }

    /**
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param jsContext
     * @param callback
     */
    public JSEvaluator(Context context, String jsContext, JSEvaluatorCallback callback) {
        this(context, jsContext, null, false, callback);
    }

    /**
     * Return the ScriptWebView, one of the embedded or the external
     *
     * @return
     */
    private ScriptWebView getWebView() {
        return (mUseWebViewType == WebViewType.EMBEDDED) ? mEmbeddedScriptWebView : mExternalScriptWebView;
    }


    /**
     * Load a file in WebView
     *
     * @param file The file to be loaded
     */
    public void loadFile(File file) {
        getWebView().loadFile(file);
    }

    /**
     *
     * @param url The URL of the resource to load
     * @param additionalHttpHeaders The additional headers to be used in the HTTP request for this URL, specified as a map from name to value. Note that if this map contains any of the headers that are set by default by this WebView, such as those controlling caching, accept types or the User-Agent, their values may be overridden by this WebView's defaults.
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        getWebView().loadUrl(url, additionalHttpHeaders);
    }

    /**
     *
     * @param url The URL of the resource to load
     */
    public void loadUrl(String url) {
        getWebView().loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        getWebView().loadDataWithBaseURL( baseUrl,  data,  mimeType,  encoding,  historyUrl);
    }

    public void loadData(String data, String mimeType, String encoding) {
        getWebView().loadData(data, mimeType, encoding);
    }

    public void addJavascriptInterface(Object object, String name) {
        getWebView().addJavascriptInterface(object, name);
    }

    /**
     * Every overload is synchronized with the others, so enqueueing and the start check cannot
     * interleave.
     */
    public synchronized void callFunction(final String function) {
        callFunction(function, null);
    }

    public synchronized void callFunction(final String function, JSReturnCallBack callBack) {
        callFunction(function, callBack, new String[]{});
    }

    /**
     * Queue the function call; it is run immediately if no other call is pending
     *
     * @param function
     * @param callBack
     * @param args
     */
    public synchronized void callFunction(final String function, JSReturnCallBack callBack, final String ... args) {
        FunctionData functionData = new FunctionData(function, callBack, args);
        _que.add( new FunctionData(function, callBack, args) );

        // Size 1 means nothing else was running, so the call starts now; otherwise it runs when
        // the previous one finishes.
        if (_que.size() == 1) {
            callFunction(functionData);
        }
    }

    private void updateStats(final String type, final long time) {

        String key = this.getClass().getSimpleName() + " - " + type;
        jsTimeHisto.add(time);
        jsTimeTopK.add(key, time);
    }

    private void callFunction(FunctionData functionData) {

        String function = functionData.getFunction();
        JSReturnCallBack callBack = functionData.getCallBack();
        String[] args = functionData.getArgs();

        Logger.d( "JSEvaluator(" + mJsContext + ").callServerScriptFunctionSynchronous " + 	"function: " + function + " callback: " + callBack);

        // Start time, name and timestamp are shared per evaluator, so they describe only the call
        // running now.
        mStartTime = System.nanoTime();
        mLastFunction = function;
        mTs = System.currentTimeMillis();

        // Build function
        String functionCall = function + "(";
        // Arguments are joined as raw source text, so callers must quote strings themselves; f
        // with "1" and "'a'" becomes f(1,'a').
        if (args != null) {
            for (int i=0; i<args.length; i++) {
                if (i == 0)
                    functionCall += args[i];
                else
                    functionCall += "," + args[i];
            }
        }
        functionCall += ")";

        // Set callback
        mFunctionResult.setCallback(callBack);

        // Set JS call
        String jsCall = String.format("javascript:Result.setIntResult(%s);", functionCall);

        // Call javascript function
        getWebView().callJavascriptFuncion(jsCall);
    }

    @Override
    public void onConsoleMessage(String message, boolean isError) {

        // Every console error is treated as the failure of the call running now, even if it comes
        // from other script.
        if (isError)
            mFunctionResult.setErrorResult(message);
    }

    /**
     * Javascript file loaded in the web view
     */
    @Override
    public void onScriptLoaded() {

        Logger.d("JSEvaluator(" + mJsContext + ").onScriptLoaded");
        if (mCallback != null)
            mCallback.onPageLoaded();
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {

        if (mCallback != null)
            return mCallback.shouldOverrideUrlLoading(url);
        else
            return false;
    }

    // To change web view
    private enum WebViewType {
        EXTERNAL,
        EMBEDDED
    }




    /**
     * Holds the callback of the running call and turns JavaScript results and errors into messages
     * on the creating thread's looper.
     */
    private class FunctionResult {

        private JSReturnCallBack mCallback;


        /**
         * Handler onReturn
         */
        private MHandler mHandlerOnReturn = new MHandler() {

            public void handleMessage(Message msg) {
                Logger.d( "JSEvaluator(" + mJsContext + ").FunctionResult.handleMessage.onReturn function: "
                        + mLastFunction + " timespent: " + (System.currentTimeMillis() - mTs));

                int result = msg.arg1;

                // Use callback only once
                if (mCallback != null) {
                    mCallback.onReturn(result, true);
                    mCallback = null;
                }

                long tsMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mStartTime);
                updateStats(mLastFunction + " - onReturn", tsMillis);

                // Check for pending function
                _que.poll();
                FunctionData nextData = _que.peek();
                if (nextData != null) {
                    callFunction(nextData);
                }
            }
        };

        /**
         * Handler onError
         */
        private MHandler mHandlerOnError = new MHandler() {

            public void handleMessage(Message msg) {
                Logger.d( "JSEvaluator(" + mJsContext + ").FunctionResult.handleMessage.onFailure function: "
                        + mLastFunction + " timespent: " + (System.currentTimeMillis() - mTs));

                // Use callback only once
                if (mCallback != null) {
                    mCallback.onError((String) msg.obj);
                    mCallback = null;
                }

                long tsMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - mStartTime);
                updateStats(mLastFunction + " - onError", tsMillis);

                // Check for pending function
                _que.poll();
                FunctionData nextData = _que.peek();
                if (nextData != null) {
                    callFunction(nextData);
                }
            }
        };

        public FunctionResult() {

        }

        public void setCallback(JSReturnCallBack callback) {

            mCallback = callback;
        }

        /**
         * This function is called for each errors in javascript
         *
         * @param message
         */
        public void setErrorResult(String message) {

            Logger.d( "JSEvaluator(" + mJsContext + ").setErrorResult function: "+ mLastFunction + " message: " + message);

            Message msg = mHandlerOnError.obtainMessage();
            msg.obj = message;
            mHandlerOnError.sendMessage(msg);
        }

        /**
         * Called from JavaScript on a thread other than the looper thread, so the value is handed
         * over through a message.
         */
        @JavascriptInterface
        public void setIntResult(final int result) {
            Logger.d( "JSEvaluator(" + mJsContext + ").setIntResult function: "+ mLastFunction + " result: " + result);

            Message msg = mHandlerOnReturn.obtainMessage();
            msg.arg1 = result;
            mHandlerOnReturn.sendMessage(msg);
        }
    }

    /**
     * Embedded object to handle a function call
     */
    private static class FunctionData {

        private String function;
        private JSReturnCallBack callBack;
        private String[] args;

        public FunctionData(String function, JSReturnCallBack callBack, String[] args) {
            this.function = function;
            this.callBack = callBack;
            this.args = args;
        }

        public String getFunction() { return function; }
        public JSReturnCallBack getCallBack() { return callBack; }
        public String[] getArgs() { return args; }

    }
}
