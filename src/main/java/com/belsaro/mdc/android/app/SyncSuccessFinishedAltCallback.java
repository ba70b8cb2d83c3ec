/*
 * Stores every argument of a sync-success step so that, when onFinish runs, they are passed with
 * the finished flag to owner.onSuccessFinishedAlt. The constructor only assigns fields, so the set
 * and lists are kept as the same references, and changes the caller makes before onFinish are seen
 * by the owner.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.app.callback.syncprocess.SyncDataCallback;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.sync.SyncClient;
import com.belsaro.mdc.android.util.callback.FinishCallback;

import java.util.ArrayList;
import java.util.Set;

/**
 * Same captured state as SyncSuccessFinishedCallback, but the finish goes to onSuccessFinishedAlt
 * on the owner.
 */
public final class SyncSuccessFinishedAltCallback implements FinishCallback {
    /**
     * Receives the call in onFinish; a null owner would make onFinish throw.
     */
    public final AppSyncProcess.SyncDataSuccessListener owner;
    public final long timestamp;
    public final boolean useFullDbTransaction;
    public final FrmModel frmModel;
    public final boolean clearCache;
    public final Set listNinsTables;
    public final ArrayList listOfIdqSended;
    public final ArrayList listOfIdgrSended;
    public final int sentDataNumber;
    public final SyncClient.SyncType syncType;
    public final SyncDataCallback syncDataCallback;

    public SyncSuccessFinishedAltCallback(AppSyncProcess.SyncDataSuccessListener owner, long timestamp,
            boolean useFullDbTransaction, FrmModel frmModel, boolean clearCache, Set listNinsTables,
            ArrayList listOfIdqSended, ArrayList listOfIdgrSended, int sentDataNumber, SyncClient.SyncType syncType,
            SyncDataCallback syncDataCallback) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.useFullDbTransaction = useFullDbTransaction;
        this.frmModel = frmModel;
        this.clearCache = clearCache;
        this.listNinsTables = listNinsTables;
        this.listOfIdqSended = listOfIdqSended;
        this.listOfIdgrSended = listOfIdgrSended;
        this.sentDataNumber = sentDataNumber;
        this.syncType = syncType;
        this.syncDataCallback = syncDataCallback;
    }

    @Override
    public final void onFinish(boolean finished) {
        // Passes the arguments in constructor order, followed by the flag received from the
        // finishing operation.
        this.owner.onSuccessFinishedAlt(this.timestamp, this.useFullDbTransaction, this.frmModel, this.clearCache,
                this.listNinsTables, this.listOfIdqSended, this.listOfIdgrSended, this.sentDataNumber, this.syncType,
                this.syncDataCallback, finished);
    }
}
