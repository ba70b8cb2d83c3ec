package com.honeywell.plugins;

/** Marker of the listeners a plugin reports its results to (see decode.DecodeResultListener). */
public interface PluginResultListener {
}
