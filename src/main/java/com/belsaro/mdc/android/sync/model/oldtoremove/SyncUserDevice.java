/*
 * Holds one device's sync state for a user: timestamps, the full-resend flags, the application
 * version and a registration id. Every setter stores its value and sets modified to true, even
 * when the value is unchanged. Nothing in the class clears that flag again, so isModified reports
 * whether any setter has run since construction. SyncUser reads these values when it is asked
 * about a specific device id.
 */
package com.belsaro.mdc.android.sync.model.oldtoremove;

import java.io.Serializable;

public final class SyncUserDevice implements Serializable {

    private String userName;
    private String deviceId;

    private long lastSendTs;
    private long lastUpdatedTs;
    private long lastSyncDataConnectionTs;
    private boolean sendAllDataNext;
    private String applicationVersion;
    private String cmRegisterId;

    private boolean sendAllDataExecuted;
    private boolean dataAvailable;

    private boolean modified = false;

    /**
     * Package-private shortcut used by getNoDeviceIdUserDevice. It gives zero timestamps, no
     * pending resend, and an empty version and register id.
     */
    SyncUserDevice(String userName, String deviceUUID) {
        this(userName, deviceUUID, 0L, 0L, 0L, false, "", "");
    }
    
    public SyncUserDevice(String userName, String deviceId, long lastSendTs, long lastUpdatedTs, long lastSyncDataConnectionTs, boolean sendAllDataNext, String applicationVersion, String cmRegisterId) {
        this.userName = userName;
        this.deviceId = deviceId;
        this.lastSendTs = lastSendTs;
        this.lastUpdatedTs = lastUpdatedTs;
        this.lastSyncDataConnectionTs = lastSyncDataConnectionTs;
        this.sendAllDataNext = sendAllDataNext;
        this.applicationVersion = applicationVersion;
        this.cmRegisterId = cmRegisterId;
        // The full constructor does not take these two flags. They start false and change only
        // through their setters, while modified starts false from its field initializer.
        this.sendAllDataExecuted = false;
        this.dataAvailable = false;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getLastSendTs() {
        return lastSendTs;
    }

    public long getLastUpdatedTs() {
        return lastUpdatedTs;
    }

    public long getLastSyncDataConnectionTs() {
        return lastSyncDataConnectionTs;
    }

    public boolean isSendAllDataNext() {
        return sendAllDataNext;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getCmRegisterId() {
        return cmRegisterId;
    }

    public boolean isSendAllDataExecuted() {
        return sendAllDataExecuted;
    }

    public boolean isDataAvailable() {
        return dataAvailable;
    }

    public boolean isModified() {
        return modified;
    }
    
    public void setLastSendTs(long lastSendTs) {
		this.lastSendTs = lastSendTs;
		modified = true;
	}

	public void setLastUpdatedTs(long lastUpdatedTs) {
		this.lastUpdatedTs = lastUpdatedTs;
		modified = true;
	}

	public void setLastSyncDataConnectionTs(long lastSyncDataConnectionTs) {
		this.lastSyncDataConnectionTs = lastSyncDataConnectionTs;
		modified = true;
	}

	public void setSendAllDataNext(boolean sendAllDataNext) {
		this.sendAllDataNext = sendAllDataNext;
		modified = true;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
		modified = true;
	}

	public void setCmRegisterId(String cmRegisterId) {
		this.cmRegisterId = cmRegisterId;
		modified = true;
	}

	public void setSendAllDataExecuted(boolean sendAllDataExecuted) {
		this.sendAllDataExecuted = sendAllDataExecuted;
		modified = true;
	}

	public void setDataAvailable(boolean dataAvailable) {
		this.dataAvailable = dataAvailable;
		modified = true;
	}

	@Override
    public String toString() {
        return "SyncUserDevice{" +
                "userName='" + userName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", lastSendTs=" + lastSendTs +
                ", lastUpdatedTs=" + lastUpdatedTs +
                ", lastSyncDataConnectionTs=" + lastSyncDataConnectionTs +
                ", sendAllDataNext=" + sendAllDataNext +
                ", applicationVersion='" + applicationVersion + '\'' +
                ", cmRegisterId='" + cmRegisterId + '\'' +
                ", sendAllDataExecuted=" + sendAllDataExecuted +
                ", dataAvailable=" + dataAvailable +
                ", modified=" + modified +
                '}';
    }
    
    /**
     * With an empty id, SyncUser's per-device lookups never reach this entry. They search the list
     * only for a non-empty trimmed id, and such an id cannot equal the empty string.
     */
    public final static SyncUserDevice getNoDeviceIdUserDevice(String userName) {
        return new SyncUserDevice(userName, "");
    }

}
