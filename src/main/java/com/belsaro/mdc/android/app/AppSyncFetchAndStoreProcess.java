package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.app.callback.syncprocess.SyncFetchAndStoreCallback;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.sync.DataValues;
import com.belsaro.mdc.android.sync.SyncFetchAndStore;
import com.belsaro.mdc.android.sync.callback.SFSCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AppSyncFetchAndStoreProcess is a singleton class. The object is retrived by calling AppSyncFetchAndStoreProcess.getInstance() method.
 * fetchAndStore() fetches the data of an entity and stores the received records on the local database.
 */
public class AppSyncFetchAndStoreProcess implements AppConfig.ParamsKeys
{
    private static final String TAG = "FETCH_AND_STORE_PROCESS";

    /** The singleton instance */
    private static  AppSyncFetchAndStoreProcess instance;

    private AppSyncFetchAndStoreProcess()
    {
    }

    /**
     * Create a singleton and return the only one reference
     * @return the instance of AppSyncFetchAndStoreProcess singleton
     */
    public static AppSyncFetchAndStoreProcess getInstance()
    {
        // Lazy creation is not synchronized, so concurrent first calls can each create an
        // instance.
        if ( instance == null )
            instance = new AppSyncFetchAndStoreProcess();

        return ( instance );
    }

    private static final boolean USE_DB_TRANSACTION = false;

    /**
     * Fetch the data of the entity and store the received records on the local database.
     * The callback is notified on success (with the records count) or on failure.
     *
     */
    public int fetchAndStore(String entityName, String mdcParams, SyncFetchAndStoreCallback syncFetchAndStoreCallback)
    {
        Logger.d(TAG, "fetchAndStore start");

        // Never read; USE_DB_TRANSACTION is false, so records are stored without a transaction.
        AtomicBoolean bTransactionStarted = new AtomicBoolean(false);

        // ASP database
        AppSyncProcessDb aspDb = new AppSyncProcessDb();

        // Entity Fetch process
        SyncFetchAndStoreImpl syncFetch = new SyncFetchAndStoreImpl();

        // Start to fetch, received data is saved on the local database
        syncFetch.fetchAndStore(entityName, mdcParams, new SFSCallback()
        {
            // Counts the records received; this count is reported to onSuccess.
            int recCount = 0;

            @Override
            public void onDbInsertOrUpdate(String entityName, ArrayList<DataValues> listOfDataValues)
            {
                recCount += listOfDataValues.size();
                // Each batch is stored when it arrives, so a failure later leaves the earlier
                // batches in the database.
                aspDb.insertOrUpdateDb(entityName, listOfDataValues);
            }

            @Override
            public void onSuccess(String entityName)
            {
                Logger.d(TAG, "fetchAndStore onSuccess: " + entityName + " recCount " + recCount);

                if ( syncFetchAndStoreCallback != null )
                    syncFetchAndStoreCallback.onSuccess(entityName, recCount);
            }

            @Override
            public void onStartLoadingData()
            {
                Logger.d(TAG, "fetchAndStore onStartLoadingData");
            }

            @Override
            public void onFailure(String entityName, String errorMessage)
            {
                Logger.d(TAG, "fetchAndStore onFailure: " + entityName + " " + errorMessage);

                if ( syncFetchAndStoreCallback != null )
                    syncFetchAndStoreCallback.onFailure(entityName, errorMessage);
            }
        });

        // Always returns 0, whatever happens; results arrive only through the callback.
        return 0;
    }

    /**
     * Private SyncFetchAndStore to execute subclass code
     */
    private final class SyncFetchAndStoreImpl extends SyncFetchAndStore
    {
        SyncFetchAndStoreImpl()
        {
            super();
        }
    }
}
