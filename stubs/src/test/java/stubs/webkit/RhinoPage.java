package stubs.webkit;

import android.util.Base64;
import android.util.Log;
import android.webkit.ConsoleMessage;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptStackElement;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Host stand-in (part of {@link ShadowRhinoWebView}): the script engine of one WebView, with Mozilla Rhino in place of
 * the device's V8. Everything the page does runs on this WebView's own script thread, as on a device: loading a page
 * (its {@code <script>} elements in order, inline and src files resolved against the base URL), evaluations, timers and
 * calls into the objects bound with addJavascriptInterface. A new page gets fresh globals. The browser globals are the
 * few a script-only page uses: window/self, console, setTimeout/setInterval, atob/btoa, location (navigation goes through
 * the WebViewClient), a document whose only elements are the body and the page's {@code <noscript id>} blocks (found by
 * getElementById, their textContent the block's raw markup, the body's innerHTML kept as set), and
 * localStorage/sessionStorage kept for the page. file:///android_asset/ URLs read the app's assets.
 */
final class RhinoPage {

    private static final String TAG = "RhinoWebView";
    private static final AtomicInteger THREADS = new AtomicInteger();

    /** Every live engine, so tests and the start runner can wait until all scripts are idle. */
    static final Set<RhinoPage> LIVE = ConcurrentHashMap.newKeySet();

    /** What the engine reports to its WebView (delivered there on the main looper). */
    interface Host {
        void onConsole(String message, String sourceId, int line, ConsoleMessage.MessageLevel level);

        void onPageStarted(String url);

        void onPageFinished(String url);

        void onNavigate(String url);

        boolean isJavaScriptEnabled();
    }

    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setOptimizationLevel(-1);
            return cx;
        }
    };

    /**
     * Unlike a browser, this prelude only logs alert, where a WebView hands it to
     * WebChromeClient.onJsAlert. btoa turns characters above U+00FF into '?' instead of throwing.
     * Both storages start empty with each page, where a browser's localStorage keeps its items per
     * origin. document.cookie is a plain string, not a cookie jar. querySelector and the
     * getElementsBy lookups always come up empty. Elements ignore addEventListener, so only their
     * on* attributes handle events.
     */
    private static final String PRELUDE = String.join("\n",
            "var window = this, self = this, top = this, parent = this, frames = this;",
            "if (typeof globalThis === 'undefined') { this.globalThis = this; }",
            "(function(g, h) {",
            "  function mk(level) { return function() { h.console(level, Array.prototype.slice.call(arguments)); }; }",
            "  g.console = { log: mk('LOG'), info: mk('LOG'), debug: mk('DEBUG'), warn: mk('WARNING'), error: mk('ERROR'),",
            "    trace: mk('LOG'), assert: function(c) { if (!c) h.console('ERROR', ['Assertion failed:'].concat(Array.prototype.slice.call(arguments, 1))); } };",
            "  g.setTimeout = function(fn, ms) { return h.timer(fn, ms || 0, false, Array.prototype.slice.call(arguments, 2)); };",
            "  g.setInterval = function(fn, ms) { return h.timer(fn, ms || 0, true, Array.prototype.slice.call(arguments, 2)); };",
            "  g.clearTimeout = g.clearInterval = function(id) { if (id != null) h.clearTimer(id); };",
            "  g.atob = function(s) { return h.atob(String(s)); };",
            "  g.btoa = function(s) { return h.btoa(String(s)); };",
            "  g.alert = function(m) { h.console('LOG', ['alert: ' + m]); };",
            "  var listeners = {};",
            "  function on(type, fn) { (listeners[type] = listeners[type] || []).push(fn); }",
            "  function off(type, fn) { var l = listeners[type] || []; var i = l.indexOf(fn); if (i >= 0) l.splice(i, 1); }",
            "  g.addEventListener = on; g.removeEventListener = off;",
            "  g.__fire = function(type) {",
            "    var l = (listeners[type] || []).slice();",
            "    for (var i = 0; i < l.length; i++) { try { l[i].call(g, { type: type, target: g }); } catch (e) { h.uncaught(e); } }",
            "    if (type === 'load' && typeof g.onload === 'function') { try { g.onload({ type: type }); } catch (e) { h.uncaught(e); } }",
            "  };",
            "  function storage() { var d = {}; return {",
            "    getItem: function(k) { k = String(k); return Object.prototype.hasOwnProperty.call(d, k) ? d[k] : null; },",
            "    setItem: function(k, v) { d[String(k)] = String(v); }, removeItem: function(k) { delete d[String(k)]; },",
            "    clear: function() { d = {}; }, key: function(i) { return Object.keys(d)[i] || null; },",
            "    get length() { return Object.keys(d).length; } }; }",
            "  g.localStorage = storage(); g.sessionStorage = storage();",
            "  var loc = {};",
            "  Object.defineProperty(loc, 'href', { get: function() { return h.url(); }, set: function(u) { h.navigate(String(u)); } });",
            "  loc.assign = loc.replace = function(u) { h.navigate(String(u)); };",
            "  loc.reload = function() { h.navigate(h.url()); };",
            "  loc.toString = function() { return h.url(); };",
            "  Object.defineProperty(g, 'location', { get: function() { return loc; }, set: function(u) { h.navigate(String(u)); } });",
            "  g.open = function(u) { if (u) h.navigate(String(u)); return null; };",
            "  g.navigator = { userAgent: 'Mozilla/5.0 (Linux; Android 15; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/124.0 Mobile Safari/537.36',",
            "    language: 'en-US', languages: ['en-US'], onLine: true, platform: 'Linux' };",
            "  function el(tag) { return { tagName: String(tag).toUpperCase(), style: {}, children: [], childNodes: [], attributes: {},",
            "    appendChild: function(c) { this.children.push(c); return c; }, removeChild: function(c) { return c; },",
            "    setAttribute: function(k, v) { this.attributes[k] = String(v); }, getAttribute: function(k) { return this.attributes.hasOwnProperty(k) ? this.attributes[k] : null; },",
            "    addEventListener: function() {}, removeEventListener: function() {}, innerHTML: '', textContent: '' }; }",
            "  var byId = {};",
            "  g.document = { readyState: 'loading', title: '', cookie: '', body: el('body'), head: el('head'), documentElement: el('html'),",
            "    getElementById: function(id) { return Object.prototype.hasOwnProperty.call(byId, id) ? byId[id] : null; },",
            "    querySelector: function() { return null; },",
            "    querySelectorAll: function() { return []; }, getElementsByTagName: function() { return []; },",
            "    getElementsByClassName: function() { return []; }, createElement: el,",
            "    createTextNode: function(t) { return { textContent: String(t) }; },",
            "    addEventListener: function(type, fn) { on('document:' + type, fn); },",
            "    removeEventListener: function(type, fn) { off('document:' + type, fn); } };",
            "  Object.defineProperty(g.document, 'location', { get: function() { return loc; } });",
            "  g.__element = function(tag, id, text) {",
            "    var e = tag === 'body' ? g.document.body : tag === 'head' ? g.document.head : el(tag);",
            "    e.id = id; if (tag !== 'body') e.textContent = text; byId[id] = e; };",
            "  g.__markupElement = function(tag, attrs) {",
            "    var e = attrs.id && byId[attrs.id] || el(tag);",
            "    for (var k in attrs) e.attributes[k] = attrs[k];",
            "    if (attrs.id) { e.id = attrs.id; byId[attrs.id] = e; }",
            "    if (e.value === undefined) e.value = attrs.value || '';",
            "    return e; };",
            "  g.__dispatch = function(chain, type) {",
            "    var ev = { type: type, target: chain[0], bubbles: true, stopped: false, defaultPrevented: false,",
            "      stopPropagation: function() { this.stopped = true; }, preventDefault: function() { this.defaultPrevented = true; } };",
            "    for (var i = 0; i < chain.length && !ev.stopped; i++) {",
            "      var code = chain[i].getAttribute('on' + type);",
            "      if (code == null) continue;",
            "      ev.currentTarget = chain[i];",
            "      try { new Function('event', code).call(chain[i], ev); } catch (e) { h.uncaught(e); }",
            "    } };",
            "})(this, __host);",
            "delete this.__host;");

    private final Host mHost;
    private final ScheduledExecutorService mThread;
    private final AtomicInteger mBusy = new AtomicInteger();
    private final Map<Integer, Timer> mTimers = new ConcurrentHashMap<>();
    private final AtomicInteger mTimerIds = new AtomicInteger();
    private volatile boolean mDestroyed;

    /** Touched on the script thread only. */
    private ScriptableObject mScope;
    private String mUrl = "about:blank";
    private int mGeneration;

    RhinoPage(Host host) {
        mHost = host;
        mThread = Executors.newSingleThreadScheduledExecutor(r -> {
            // as on a device, the bridge thread has a Looper (Chromium's JavaBridge is a HandlerThread)
            Thread t = new Thread(() -> {
                android.os.Looper.prepare();
                r.run();
            }, "JavaBridge-" + THREADS.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        // ...and handles that Looper's messages (a Handler a module makes there): after each task and, between tasks,
        // every few ms, as the HandlerThread's loop would. Delayed messages follow Robolectric's clock.
        mThread.scheduleWithFixedDelay(RhinoPage::runLooperMessages, 10, 10, TimeUnit.MILLISECONDS);
        LIVE.add(this);
    }

    /** No page work queued or running, and no one-shot timer pending. */
    boolean isIdle() {
        return mDestroyed || mBusy.get() == 0;
    }

    void destroy() {
        mDestroyed = true;
        LIVE.remove(this);
        cancelTimers();
        mThread.shutdownNow();
    }

    // ---------------------------------------------------------------- page loading

    /** Load the page at url (file, http(s), about:blank). */
    void loadUrl(String url, Map<String, String> headers, Map<String, Object> interfaces) {
        submit(() -> {
            String html;
            try {
                html = url.startsWith("about:") ? "" : readUrl(url, headers);
            } catch (Exception e) {
                // A failed main page is only logged here, and an empty page is loaded in its
                // place; a WebView also reports it to WebViewClient.onReceivedError, which this
                // Host has no way to receive.
                console("Failed to load resource: net::ERR_FILE_NOT_FOUND " + url, url, 0, ConsoleMessage.MessageLevel.ERROR);
                html = "";
            }
            runPage(url, url, html, interfaces);
        });
    }

    /** Load HTML given as data; scripts' src files resolve against baseUrl. */
    void loadHtml(String pageUrl, String baseUrl, String html, Map<String, Object> interfaces) {
        submit(() -> runPage(pageUrl, baseUrl, html, interfaces));
    }

    /** Run code in the current page (javascript: URL or evaluateJavascript); the result goes to callback as JSON. */
    void evaluate(String code, String sourceName, ValueSink callback) {
        submit(() -> {
            Context cx = FACTORY.enterContext();
            String json = "null";
            try {
                ensureScope(cx, null);
                Object value = cx.evaluateString(mScope, code, sourceName, 1, null);
                json = toJson(cx, value);
            } catch (RhinoException e) {
                reportUncaught(e);
            } catch (RuntimeException e) {
                Log.e(TAG, "script host error", e);
            } finally {
                Context.exit();
            }
            if (callback != null) {
                callback.onValue(json);
            }
        });
    }

    interface ValueSink {
        void onValue(String json);
    }

    /**
     * A finger on the page: the element with that id in the body's markup, as the page's scripts rendered it, is
     * tapped (text null: a click on its innermost first descendant, whose onclick handlers run bubbling up through
     * its ancestors) or typed into (its value set, then its oninput and onchange handlers, bubbling). done gets
     * "true", or "false" when the page has no such element.
     */
    void touch(String id, String text, ValueSink done) {
        submit(() -> {
            Context cx = FACTORY.enterContext();
            boolean found = false;
            try {
                ensureScope(cx, null);
                String body = ScriptRuntime.toString(cx.evaluateString(mScope, "document.body.innerHTML", "touch", 1, null));
                List<HtmlScripts.Element> path = HtmlScripts.path(body, id, text == null);
                if (path != null) {
                    found = true;
                    Object[] chain = new Object[path.size()];
                    for (int i = 0; i < chain.length; i++) { // innermost first, as the event bubbles
                        HtmlScripts.Element e = path.get(path.size() - 1 - i);
                        Scriptable attrs = cx.newObject(mScope);
                        for (Map.Entry<String, String> a : e.attrs.entrySet()) ScriptableObject.putProperty(attrs, a.getKey(), a.getValue());
                        chain[i] = ScriptableObject.callMethod(cx, mScope, "__markupElement", new Object[]{e.tag, attrs});
                    }
                    Scriptable array = cx.newArray(mScope, chain);
                    if (text == null) {
                        ScriptableObject.callMethod(cx, mScope, "__dispatch", new Object[]{array, "click"});
                    } else {
                        ScriptableObject.putProperty((Scriptable) chain[0], "value", text);
                        ScriptableObject.callMethod(cx, mScope, "__dispatch", new Object[]{array, "input"});
                        ScriptableObject.callMethod(cx, mScope, "__dispatch", new Object[]{array, "change"});
                    }
                }
            } catch (RhinoException e) {
                reportUncaught(e);
            } finally {
                Context.exit();
            }
            done.onValue(String.valueOf(found));
        });
    }

    private void submit(Runnable r) {
        if (mDestroyed) {
            return;
        }
        mBusy.incrementAndGet();
        try {
            mThread.execute(() -> {
                try {
                    if (!mDestroyed) r.run();
                } catch (Throwable t) {
                    Log.e(TAG, "script thread error", t);
                } finally {
                    runLooperMessages();
                    mBusy.decrementAndGet();
                }
            });
        } catch (RuntimeException e) {
            mBusy.decrementAndGet();
        }
    }

    /** On the script thread: run its Looper's messages that are due. */
    private static void runLooperMessages() {
        android.os.Looper looper = android.os.Looper.myLooper();
        try {
            if (looper != null) org.robolectric.Shadows.shadowOf(looper).idle();
        } catch (Throwable t) {
            Log.e(TAG, "script thread message error", t);
        }
    }

    private void runPage(String pageUrl, String baseUrl, String html, Map<String, Object> interfaces) {
        // A new document: old timers stop, globals start fresh
        cancelTimers();
        mGeneration++;
        mUrl = pageUrl;
        mHost.onPageStarted(pageUrl);
        Context cx = FACTORY.enterContext();
        try {
            mScope = null;
            ensureScope(cx, interfaces);
            if (mHost.isJavaScriptEnabled()) {
                for (String[] e : HtmlScripts.elementsWithId(html)) {
                    ScriptableObject.callMethod(cx, mScope, "__element", new Object[]{e[0], e[1], e[2]});
                }
                for (HtmlScripts.Item item : HtmlScripts.parse(html)) {
                    if (item.src != null) {
                        String src = resolve(baseUrl, item.src);
                        String code;
                        try {
                            code = readUrl(src, null);
                        } catch (Exception e) {
                            console("Failed to load resource: net::ERR_FILE_NOT_FOUND " + src, src, 0,
                                    ConsoleMessage.MessageLevel.ERROR);
                            continue;
                        }
                        runScript(cx, code, src, 1);
                    } else {
                        runScript(cx, item.code, pageUrl, item.line);
                    }
                }
                runScript(cx, "document.readyState = 'interactive'; __fire('document:DOMContentLoaded');"
                        + " document.readyState = 'complete'; __fire('load');", pageUrl, 1);
                // The body's onload runs here as a separate script, after the load listeners and
                // window.onload. In a browser that attribute is the window's onload handler
                // itself, so it and a script's own window.onload never both run.
                String onload = HtmlScripts.bodyOnload(html);
                if (onload != null) {
                    runScript(cx, onload, pageUrl, 1);
                }
            }
        } finally {
            Context.exit();
        }
        mHost.onPageFinished(pageUrl);
    }

    private void runScript(Context cx, String code, String source, int line) {
        try {
            cx.evaluateString(mScope, code, source, line, null);
        } catch (RhinoException e) {
            reportUncaught(e);
        } catch (RuntimeException e) {
            Log.e(TAG, "script host error in " + source, e);
            console("Uncaught Error: " + e, source, line, ConsoleMessage.MessageLevel.ERROR);
        }
    }

    private void ensureScope(Context cx, Map<String, Object> interfaces) {
        if (mScope != null) {
            return;
        }
        ScriptableObject scope = cx.initSafeStandardObjects();
        mScope = scope;
        ScriptableObject.putProperty(scope, "__host", hostObject(scope));
        cx.evaluateString(scope, PRELUDE, "prelude", 1, null);
        if (interfaces != null) {
            for (Map.Entry<String, Object> e : interfaces.entrySet()) {
                ScriptableObject.putProperty(scope, e.getKey(), new JavaBridgeObject(scope, e.getValue()));
            }
        }
    }

    // ---------------------------------------------------------------- host functions

    private interface Fn {
        Object call(Context cx, Scriptable scope, Object[] args);
    }

    private static final class HostFn extends BaseFunction {
        private final Fn mFn;

        HostFn(Scriptable scope, Fn fn) {
            super(scope, ScriptableObject.getFunctionPrototype(scope));
            mFn = fn;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            return mFn.call(cx, scope, args);
        }
    }

    private Scriptable hostObject(ScriptableObject scope) {
        Scriptable h = cxNewObject(scope);
        put(h, scope, "console", (cx, s, a) -> {
            ConsoleMessage.MessageLevel level = ConsoleMessage.MessageLevel.valueOf(String.valueOf(a[0]));
            StringBuilder sb = new StringBuilder();
            if (a.length > 1 && a[1] instanceof Scriptable) {
                Object[] items = cx.getElements((Scriptable) a[1]);
                for (int i = 0; i < items.length; i++) {
                    if (i > 0) sb.append(' ');
                    sb.append(display(cx, items[i]));
                }
            }
            String source = mUrl;
            int line = 0;
            ScriptStackElement[] stack = new EvaluatorException("").getScriptStack();
            for (ScriptStackElement e : stack) {
                if (!"prelude".equals(e.fileName)) {
                    source = e.fileName;
                    line = e.lineNumber;
                    break;
                }
            }
            console(sb.toString(), source, line, level);
            return Undefined.instance;
        });
        put(h, scope, "timer", (cx, s, a) -> {
            Object fn = a[0];
            long ms = (long) Math.max(0, ScriptRuntime.toNumber(a[1]));
            boolean repeat = ScriptRuntime.toBoolean(a[2]);
            Object[] extra = a[3] instanceof Scriptable ? cx.getElements((Scriptable) a[3]) : new Object[0];
            return (double) schedule(fn, ms, repeat, extra);
        });
        put(h, scope, "clearTimer", (cx, s, a) -> {
            Timer t = mTimers.remove((int) ScriptRuntime.toNumber(a[0]));
            if (t != null) {
                t.cancel();
            }
            return Undefined.instance;
        });
        put(h, scope, "atob", (cx, s, a) -> {
            byte[] b = Base64.decode(ScriptRuntime.toString(a[0]), Base64.DEFAULT);
            return new String(b, StandardCharsets.ISO_8859_1);
        });
        put(h, scope, "btoa", (cx, s, a) ->
                Base64.encodeToString(ScriptRuntime.toString(a[0]).getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP));
        put(h, scope, "url", (cx, s, a) -> mUrl);
        put(h, scope, "navigate", (cx, s, a) -> {
            mHost.onNavigate(resolve(mUrl, ScriptRuntime.toString(a[0])));
            return Undefined.instance;
        });
        put(h, scope, "uncaught", (cx, s, a) -> {
            reportThrown(a[0], null, 0);
            return Undefined.instance;
        });
        return h;
    }

    private static Scriptable cxNewObject(Scriptable scope) {
        return Context.getCurrentContext().newObject(scope);
    }

    private static void put(Scriptable obj, Scriptable scope, String name, Fn fn) {
        ScriptableObject.putProperty(obj, name, new HostFn(scope, fn));
    }

    private final class Timer {
        final boolean mRepeat;
        ScheduledFuture<?> mFuture;

        Timer(boolean repeat) {
            mRepeat = repeat;
        }

        void cancel() {
            if (mFuture != null && mFuture.cancel(false) && !mRepeat) {
                mBusy.decrementAndGet();
            }
        }
    }

    private void cancelTimers() {
        for (Integer id : new ArrayList<>(mTimers.keySet())) {
            Timer t = mTimers.remove(id);
            if (t != null) t.cancel();
        }
    }

    /** One-shot timers keep the engine busy until they ran; intervals don't. */
    private int schedule(Object fn, long ms, boolean repeat, Object[] extra) {
        final int id = mTimerIds.incrementAndGet();
        final int generation = mGeneration;
        if (!repeat) mBusy.incrementAndGet();
        Runnable task = () -> {
            if (mDestroyed || generation != mGeneration) {
                return;
            }
            Context cx = FACTORY.enterContext();
            try {
                if (fn instanceof Function) {
                    ((Function) fn).call(cx, mScope, mScope, extra);
                } else {
                    cx.evaluateString(mScope, ScriptRuntime.toString(fn), "timer", 1, null);
                }
            } catch (RhinoException e) {
                reportUncaught(e);
            } catch (RuntimeException e) {
                Log.e(TAG, "timer error", e);
            } finally {
                Context.exit();
            }
        };
        Timer timer = new Timer(repeat);
        mTimers.put(id, timer);
        if (repeat) {
            timer.mFuture = mThread.scheduleAtFixedRate(task, Math.max(ms, 1), Math.max(ms, 1), TimeUnit.MILLISECONDS);
        } else {
            timer.mFuture = mThread.schedule(() -> {
                try {
                    if (mTimers.remove(id) != null) task.run();
                } finally {
                    mBusy.decrementAndGet();
                }
            }, ms, TimeUnit.MILLISECONDS);
        }
        return id;
    }

    // ---------------------------------------------------------------- errors and console

    private void reportUncaught(RhinoException e) {
        if (e instanceof JavaScriptException) {
            reportThrown(((JavaScriptException) e).getValue(), e.sourceName(), e.lineNumber());
        } else if (e instanceof EcmaError) {
            EcmaError ee = (EcmaError) e;
            console("Uncaught " + ee.getName() + ": " + ee.getErrorMessage(), ee.sourceName(), ee.lineNumber(),
                    ConsoleMessage.MessageLevel.ERROR);
        } else {
            console("Uncaught " + e.details(), e.sourceName(), e.lineNumber(), ConsoleMessage.MessageLevel.ERROR);
        }
    }

    private void reportThrown(Object value, String source, int line) {
        String text;
        Context cx = Context.getCurrentContext();
        if (value instanceof Scriptable && ScriptableObject.getProperty((Scriptable) value, "message") != Scriptable.NOT_FOUND
                && ScriptableObject.getProperty((Scriptable) value, "name") != Scriptable.NOT_FOUND) {
            text = ScriptRuntime.toString(ScriptableObject.getProperty((Scriptable) value, "name")) + ": "
                    + ScriptRuntime.toString(ScriptableObject.getProperty((Scriptable) value, "message"));
            Object ln = ScriptableObject.getProperty((Scriptable) value, "lineNumber");
            if (line <= 0 && ln instanceof Number) line = ((Number) ln).intValue();
            Object fn = ScriptableObject.getProperty((Scriptable) value, "fileName");
            if (source == null && fn instanceof CharSequence) source = fn.toString();
        } else {
            text = cx != null ? display(cx, value) : String.valueOf(value);
        }
        console("Uncaught " + text, source != null ? source : mUrl, line, ConsoleMessage.MessageLevel.ERROR);
    }

    private void console(String message, String source, int line, ConsoleMessage.MessageLevel level) {
        mHost.onConsole(message, source, line, level);
    }

    private static String display(Context cx, Object v) {
        if (v instanceof CharSequence || v instanceof Number || v instanceof Boolean || v == null || v instanceof Undefined) {
            return ScriptRuntime.toString(v);
        }
        if (v instanceof Function || v instanceof JavaBridgeObject) {
            return ScriptRuntime.toString(v);
        }
        if (v instanceof Scriptable) {
            Object err = ScriptableObject.getProperty((Scriptable) v, "stack");
            if (err != Scriptable.NOT_FOUND && ScriptableObject.getProperty((Scriptable) v, "message") != Scriptable.NOT_FOUND) {
                return ScriptRuntime.toString(v);
            }
            try {
                Object json = NativeJSON.stringify(cx, ScriptableObject.getTopLevelScope((Scriptable) v), v, null, null);
                if (json instanceof CharSequence) return json.toString();
            } catch (RuntimeException ignored) {
                // cyclic or exotic: fall back to toString
            }
        }
        return ScriptRuntime.toString(v);
    }

    private String toJson(Context cx, Object value) {
        if (value == null || value instanceof Undefined || value instanceof Function) {
            return "null";
        }
        try {
            Object json = NativeJSON.stringify(cx, mScope, value, null, null);
            return json instanceof CharSequence ? json.toString() : "null";
        } catch (RuntimeException e) {
            return "null";
        }
    }

    // ---------------------------------------------------------------- resources

    static String resolve(String base, String ref) {
        if (ref == null) return null;
        try {
            URI r = new URI(ref.replace(" ", "%20"));
            if (r.isAbsolute()) return ref;
            if (base == null || base.startsWith("about:") || base.startsWith("data:")) return ref;
            URI b = new URI(base.replace(" ", "%20"));
            return b.resolve(r).toString().replace("%20", " ");
        } catch (Exception e) {
            if (base != null && base.startsWith("file:")) {
                String dir = base.substring(0, base.lastIndexOf('/') + 1);
                return dir + ref;
            }
            return ref;
        }
    }

    static String readUrl(String url, Map<String, String> headers) throws Exception {
        if (url.startsWith("file:")) {
            String path = url.substring("file:".length());
            while (path.startsWith("//")) path = path.substring(1);
            if (path.startsWith("/android_asset/")) { // the app's assets, as the WebView serves them
                try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets()
                        .open(path.substring("/android_asset/".length()))) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                    return new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            }
            int q = path.indexOf('?');
            if (q >= 0) path = path.substring(0, q);
            int h = path.indexOf('#');
            if (h >= 0) path = path.substring(0, h);
            File f = new File(path);
            if (!f.exists()) f = new File(java.net.URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"));
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            URLConnection c = new URL(url).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) c.setRequestProperty(e.getKey(), e.getValue());
            }
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            // An HTTP error status makes the load fail with no body here, while a WebView still
            // shows the body the server sent and reports the status to onReceivedHttpError.
            if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400) {
                throw new java.io.IOException("HTTP " + ((HttpURLConnection) c).getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                // Bodies are always read as UTF-8 here; a browser goes by the Content-Type charset
                // or the page's meta charset.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        throw new java.io.IOException("unsupported url " + url);
    }

    static Map<String, Object> copy(Map<String, Object> m) {
        return new LinkedHashMap<>(m);
    }

    static List<RhinoPage> live() {
        return new ArrayList<>(LIVE);
    }
}
