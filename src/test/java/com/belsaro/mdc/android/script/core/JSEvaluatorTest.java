/*
 * Tests `JSEvaluator` against a small HTML page of hook functions written to a temporary folder.
 * `evaluator` writes the page, creates the evaluator with a callback that records the page load,
 * registers a `Module` as JSMTestModule and loads the file. `callFunction` queues calls;
 * `mCallback` appends each result or error to `mResults` in the order they arrive, and
 * `ShadowRhinoWebView.runUntil` runs the script engine until the expected count arrives or the
 * timeout passes. A separate test checks the file-access settings of the script web view.
 */
package com.belsaro.mdc.android.script.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.webkit.ShadowRhinoWebView;

/**
 * The script evaluator as the app uses it: a page of hook functions loaded in the hidden web view, calls queued and
 * answered in order on the main looper, script errors turned into error results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRhinoWebView.class, application = android.app.Application.class)
public class JSEvaluatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity mActivity;
    private boolean mPageLoaded;
    /**
     * A synchronized list, because callbacks add to it while the test thread reads it in the
     * `runUntil` conditions.
     */
    private final List<String> mResults = Collections.synchronizedList(new ArrayList<>());

    /** A module object as the JSM* ones: called by scripts on the script thread. */
    public static class Module {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile so the test thread sees the thread the script call ran on.
         */
        volatile Thread thread;

        /**
         * Without this annotation the method would not be callable from the page's script.
         */
        @JavascriptInterface
        public void seen(String value) {
            calls.add(value);
            thread = Thread.currentThread();
        }
    }

    private final JSReturnCallBack mCallback = new JSReturnCallBack() {
        @Override
        public void onReturn(int result, boolean continuation) {
            // Results are stored as strings so they share one list with the error entries; the
            // continuation flag is not recorded.
            mResults.add(String.valueOf(result));
        }

        @Override
        public void onError(String message) {
            mResults.add("error: " + message);
        }
    };

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private JSEvaluator evaluator(String script, Module module) throws Exception {
        File page = tmp.newFile("script.html");
        // The script sits in a script block in the head, so its functions are defined as soon as
        // the page has loaded.
        Files.write(page.toPath(), ("<!DOCTYPE html>\n<html>\n<head>\n<script type=\"text/javascript\">\n" + script
                + "\n</script>\n</head>\n<body>\n</body>\n</html>").getBytes(StandardCharsets.UTF_8));
        JSEvaluator evaluator = new JSEvaluator(mActivity, JSEvaluator.JSCONTEXT_APP, new JSEvaluatorCallback() {
            @Override
            public void onPageLoaded() {
                mPageLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Returning false lets every URL load normally.
                return false;
            }
        });
        // Registered before the file loads, under the name the hook functions call.
        evaluator.addJavascriptInterface(module, "JSMTestModule");
        evaluator.loadFile(page);
        return evaluator;
    }

    @Test
    public void queuedCallsRunInOrderAndReturnTheirValues() throws Exception {
        Module module = new Module();
        JSEvaluator evaluator = evaluator("function add(a, b) { return a + b; }\n"
                + "function q_enter_10(currentIdd, fromBack) { JSMTestModule.seen('enter ' + currentIdd); return 11; }", module);

        // queued before the page has loaded: the first waits for the page, the others for the first
        evaluator.callFunction("add", mCallback, "1", "2");
        evaluator.callFunction("q_enter_10", mCallback, "10", "false");
        evaluator.callFunction("add", mCallback, "40", "2");

        assertTrue(ShadowRhinoWebView.runUntil(() -> mResults.size() == 3, 20000));
        assertTrue(mPageLoaded);
        // The results come back in queue order; q_enter_10 returns 11.
        assertEquals(List.of("3", "11", "42"), mResults);
        assertEquals(List.of("enter 10"), module.calls);
        // The module method ran on a thread other than the main looper's.
        assertNotEquals(Looper.getMainLooper().getThread(), module.thread);
    }

    @Test
    public void scriptErrorsBecomeErrorResultsAndTheQueueGoesOn() throws Exception {
        JSEvaluator evaluator = evaluator("function fails() { throw new Error('broken hook'); }\n"
                + "function seven() { return 7; }", new Module());
        // Waiting for the page load first means the three calls below are queued on a page that is
        // already loaded.
        assertTrue(ShadowRhinoWebView.runUntil(() -> mPageLoaded, 10000));

        evaluator.callFunction("fails", mCallback);
        // No q_exit_app function is defined on this page, so the call must become a ReferenceError
        // that names it.
        evaluator.callFunction("q_exit_app", mCallback, "5");
        evaluator.callFunction("seven", mCallback);

        assertTrue(ShadowRhinoWebView.runUntil(() -> mResults.size() == 3, 20000));
        assertTrue(mResults.get(0), mResults.get(0).startsWith("error: Uncaught Error: broken hook"));
        assertTrue(mResults.get(1), mResults.get(1).startsWith("error: Uncaught ReferenceError")
                && mResults.get(1).contains("q_exit_app"));
        // After two errors, the third queued call still runs and returns its value.
        assertEquals("7", mResults.get(2));
    }

    @Test
    public void theHiddenScriptViewGivesFilePagesNoAccessToOtherFilesOrOrigins() {
        // Reads the settings of a freshly built `ScriptWebView`; no page is loaded.
        WebSettings settings = new ScriptWebView(mActivity).getWebView().getSettings();

        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
    }
}
