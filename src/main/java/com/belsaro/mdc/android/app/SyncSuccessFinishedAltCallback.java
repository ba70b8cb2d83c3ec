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
    public final AppSyncProcess.SyncDataSuccessListener owner;
    public final long timestamp;
    public final boolean flag;
    public final FrmModel frmModel;
    public final boolean secondFlag;
    public final Set set;
    public final ArrayList list;
    public final ArrayList secondList;
    public final int count;
    public final SyncClient.SyncType syncType;
    public final SyncDataCallback syncDataCallback;

    public SyncSuccessFinishedAltCallback(AppSyncProcess.SyncDataSuccessListener owner, long timestamp, boolean flag,
            FrmModel frmModel, boolean secondFlag, Set set, ArrayList list, ArrayList secondList, int count,
            SyncClient.SyncType syncType, SyncDataCallback syncDataCallback) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.flag = flag;
        this.frmModel = frmModel;
        this.secondFlag = secondFlag;
        this.set = set;
        this.list = list;
        this.secondList = secondList;
        this.count = count;
        this.syncType = syncType;
        this.syncDataCallback = syncDataCallback;
    }

    /**
     * Forwards every captured value unchanged, plus the finished flag, to onSuccessFinishedAlt on
     * the owner.
     */
    @Override
    public final void onFinish(boolean finished) {
        this.owner.onSuccessFinishedAlt(this.timestamp, this.flag, this.frmModel, this.secondFlag, this.set, this.list,
                this.secondList, this.count, this.syncType, this.syncDataCallback, finished);
    }
}
