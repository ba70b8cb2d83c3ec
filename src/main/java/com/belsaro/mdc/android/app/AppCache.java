/*
 * Hands out one shared CacheFileToSend built on the application context, created on the first
 * request. The public static accessor goes through a private AppCache singleton because
 * CacheFileToSend is an inner, non-static class that needs an enclosing AppCache instance to be
 * constructed. CacheFileToSend adds nothing to ACacheFileToSend beyond exposing its context
 * constructor.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;

import com.belsaro.mdc.android.store.cache.ACacheFileToSend;

public class AppCache {
    //-----------------------------------------------------------------------------------------------------------------------------------------
    //SINGLETON
    //-----------------------------------------------------------------------------------------------------------------------------------------
    private AppCache() {}

    private static AppCache instance = null;
    private static AppCache getInstance() {
        if (instance == null) { instance = new AppCache(); }
        return instance;
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------
    //STATIC METHOD
    //-----------------------------------------------------------------------------------------------------------------------------------------
    public static CacheFileToSend getCacheFileToSendInstance() {
        return getInstance()._getCacheFileToSendInstance();
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------
    //SINGLETON
    //-----------------------------------------------------------------------------------------------------------------------------------------
    private static CacheFileToSend mFileToSend = null;
    /**
     * Creates the cache on first use with App's context, with the singleton as the enclosing
     * instance. Because the field is static, every later call returns that same object.
     */
    private CacheFileToSend _getCacheFileToSendInstance() {
        if (mFileToSend == null) mFileToSend = new CacheFileToSend(App.getInstance());
        return mFileToSend;
    }
    //-----------------------------------------------------------------------------------------------------------------------------------------
    //CACHE OBJECTS
    //-----------------------------------------------------------------------------------------------------------------------------------------
    public class CacheFileToSend extends ACacheFileToSend {
        /**
         * Package-private, so code outside this package gets the cache only through
         * getCacheFileToSendInstance.
         */
        CacheFileToSend(Context context) { super(context); }
    }

}
