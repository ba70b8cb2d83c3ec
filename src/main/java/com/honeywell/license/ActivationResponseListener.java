package com.honeywell.license;

/** Receives the outcome of ActivationManager's asynchronous activations (on a worker thread). */
public interface ActivationResponseListener {
    /**
     * Called on a worker thread, so UI work must be posted to the main thread.
     */
    void onActivationComplete(ActivationResult result);
}
