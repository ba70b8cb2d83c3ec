package com.honeywell.plugins;

import android.os.Handler;
import android.os.Looper;

import com.honeywell.barcode.HSMDecodeResult;
import com.honeywell.barcode.HSMDecoder;
import com.honeywell.misc.HSMLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes each preview frame and its decode results to the started plugins and to the
 * HSMDecoder's result listeners; tells the monitors (the preview activity) about plugins.
 */
public class PluginManager {
    private static final CopyOnWriteArrayList<SwiftPlugin> plugins = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<PluginMonitorEventListener> monitors = new CopyOnWriteArrayList<>();
    private static volatile boolean running;
    private static HSMDecoder decoder;

    /** Results also go to this decoder's listeners (set by the decoder's users). */
    public static void setDecoder(HSMDecoder hsmDecoder) {
        decoder = hsmDecoder;
    }

    /** Adds a plugin; it starts at once if the preview is running, and the monitors hear of it. */
    public static void addPlugin(SwiftPlugin plugin) {
        if (plugin == null || plugins.contains(plugin)) return;
        plugins.add(plugin);
        if (running) plugin.start();
        for (PluginMonitorEventListener m : monitors) m.onPluginAdded(plugin);
    }

    public static void removePlugin(SwiftPlugin plugin) {
        if (plugin == null || !plugins.remove(plugin)) return;
        plugin.stop();
        plugin.onDestroy();
        for (PluginMonitorEventListener m : monitors) m.onPluginRemoved(plugin);
    }

    public static void addPluginMonitorEventListener(PluginMonitorEventListener listener) {
        if (listener != null && !monitors.contains(listener)) monitors.add(listener);
    }

    public static void removePluginMonitorEventListener(PluginMonitorEventListener listener) {
        monitors.remove(listener);
    }

    public static void startPlugins() {
        running = true;
        for (SwiftPlugin p : plugins) p.start();
    }

    public static void stopPlugins() {
        running = false;
        for (SwiftPlugin p : plugins) p.stop();
    }

    public static void onDecode(HSMDecodeResult[] results) {
        if (results == null || results.length == 0) {
            onDecodeFailed();
            return;
        }
        boolean handled = false;
        for (SwiftPlugin p : plugins) {
            if (!p.isStarted()) continue;
            handled = true;
            try {
                p.onDecode(results);
            } catch (RuntimeException e) {
                HSMLog.e(e);
            }
        }
        // Without a plugin that reports results itself, they go straight to the decoder's listeners.
        if (!handled) {
            HSMDecoder d = decoder;
            if (d != null) d.dispatchResults(results);
        }
    }

    public static void onDecodeFailed() {
        for (SwiftPlugin p : plugins) if (p.isStarted()) p.onDecodeFailed();
    }

    public static void onImage(byte[] image, int width, int height) {
        for (SwiftPlugin p : plugins) if (p.isStarted()) p.onImage(image, width, height);
    }

    static void signalResultFound(int delayMs) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (PluginMonitorEventListener m : monitors) m.onPluginResultFound();
            }
        };
        Looper main = Looper.getMainLooper();
        if (main != null) new Handler(main).postDelayed(r, Math.max(0, delayMs));
        else r.run();
    }
}
