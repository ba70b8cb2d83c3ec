package com.dalnedor.android.connection;

/**
 * Receives the result of an asynchronous web service call: the caller stores it in __result and
 * calls onServiceResult, which subclasses cast to the call's result type.
 */
public abstract class ResultHandler {

    /**
     * This field is untyped, so a wrong cast in a subclass fails only at runtime.
     */
    protected Object __result;

    protected abstract void onServiceResult();
}
