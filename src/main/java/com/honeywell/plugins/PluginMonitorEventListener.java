package com.honeywell.plugins;

/** Told when plugins are added/removed and when one has found its result. */
public interface PluginMonitorEventListener {
    void onPluginAdded(SwiftPlugin plugin);

    void onPluginRemoved(SwiftPlugin plugin);

    /**
     * Posted to the main thread by PluginManager, possibly after a delay.
     */
    void onPluginResultFound();
}
