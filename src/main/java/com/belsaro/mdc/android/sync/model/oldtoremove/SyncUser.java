/*
 * Holds a sync user's account data, group codes and sync state at two levels: user-wide fields and
 * a list of SyncUserDevice entries. The read methods that take a device id first trim it with
 * StringUtils.trim. When the result is empty they return the user-wide field. Otherwise they scan
 * the device list for the first entry with that id and return its value, or 0, false or an empty
 * string when nothing matches. getUserDevices creates the list on first use, so it never returns
 * null, and the copy constructor relies on that.
 */
package com.belsaro.mdc.android.sync.model.oldtoremove;

import com.belsaro.android.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class SyncUser implements Serializable {

    private String userName = "";
    private String pwd = "";
    private String descrizione = "";

    private String codagente = "";
    private String codgruppo = "";
    private String codgruppo1 = "";
    private String codgruppo2 = "";

    private boolean superuser = false;
    private long lastSendTs = 0L;
    private long lastUpdatedTs = 0L;
    private long lastSyncDataConnectionTs = 0L;
    private boolean sendAllDatanNext = false;
    private boolean sendAllDataExecuted = false;
    private String clientAppVersion = "";
    private String appDownloadUrl = "";
    private boolean dataAvailable = false;
    private String b64profilePhoto = "";
    /**
     * Stays null until a constructor sets it or getUserDevices creates it; each lookup treats a
     * null list as holding no devices.
     */
    private ArrayList<SyncUserDevice> userDevices = null;

    public SyncUser() {
    }

    public SyncUser(SyncUser syncUser) {
        this.userName = syncUser.getUserName();
        this.pwd = syncUser.getPwd();
        this.descrizione = syncUser.getDescrizione();

        this.codagente = syncUser.getCodagente();
        this.codgruppo = syncUser.getCodgruppo();
        this.codgruppo1 = syncUser.getCodgruppo1();
        this.codgruppo2 = syncUser.getCodgruppo2();

        this.superuser = syncUser.isSuperuser();
        // Each per-device getter here gets a null id, which goes to its user-wide branch when
        // StringUtils.trim turns null into an empty string.
        this.lastSendTs = syncUser.getLastSendTs(null);
        this.lastUpdatedTs = syncUser.getLastUpdatedTs(null);
        this.lastSyncDataConnectionTs = syncUser.getLastSyncDataConnectionTs(null);
        this.sendAllDatanNext = syncUser.isSendAllDataNext(null);
        this.clientAppVersion = syncUser.getApplicationVersion(null);
        this.appDownloadUrl = syncUser.getAppDownloadUrl();
        this.dataAvailable = syncUser.isDataAvailable(null);
        this.b64profilePhoto = syncUser.getB64profilePhoto();

        // getUserDevices is used instead of the field, so a source without a list gives an empty
        // one. The new ArrayList holds the same SyncUserDevice objects, so a change made to a
        // device through either user shows in both, while adding or removing entries affects only
        // one list.
        this.userDevices = new ArrayList<SyncUserDevice>(syncUser.getUserDevices());
    }

    /**
     * userDevices is stored as given and may be null; fields with no parameter here, such as
     * dataAvailable, clientAppVersion and b64profilePhoto, keep their initial values.
     */
    public SyncUser(String userName, String pwd, String descrizione, String codagente, String codgruppo, String codgruppo1, String codgruppo2, boolean superuser, long lastSendTs, long lastUpdatedTs, long lastSyncDataConnectionTs, ArrayList<SyncUserDevice> userDevices) {
        this.userName = userName;
        this.pwd = pwd;
        this.descrizione = descrizione;
        this.codagente = codagente;
        this.codgruppo = codgruppo;
        this.codgruppo1 = codgruppo1;
        this.codgruppo2 = codgruppo2;
        this.superuser = superuser;
        this.lastSendTs = lastSendTs;
        this.lastUpdatedTs = lastUpdatedTs;
        this.lastSyncDataConnectionTs = lastSyncDataConnectionTs;
        this.userDevices = userDevices;
    }

    public String getCodagente() {
        return codagente;
    }

    public String getCodgruppo() {
        return codgruppo;
    }

    public String getCodgruppo1() {
        return codgruppo1;
    }

    public String getCodgruppo2() {
        return codgruppo2;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getUserName() {
        return userName;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean isSuperuser() {
        return superuser;
    }

    /**
     * Example: with devices A (lastSendTs 100) and B, the id " A " trims to A and returns 100, "C"
     * matches nothing and returns 0, and a blank id returns the user-wide lastSendTs. The getters
     * below follow the same pattern.
     */
    public long getLastSendTs(final String deviceUUID) {
    	final String _deviceUUID = StringUtils.trim(deviceUUID);
    	long out = 0L;
    	if (!_deviceUUID.isEmpty()) {
	    	if (userDevices!=null) {
	        	for (SyncUserDevice userDevice: userDevices) {
	    			// The loop stops at the first match, so if two entries share an id, only the
	    			// earlier one is read.
	    			if (userDevice.getDeviceId().equals(_deviceUUID)) {
	    				out = userDevice.getLastSendTs();
	    				break;
	    			}
	    		}
	    	}
    	} else {
    		out = lastSendTs;
    	}
    	return out;
    }

    public long getLastUpdatedTs(final String deviceUUID) {
    	final String _deviceUUID = StringUtils.trim(deviceUUID);
    	long out = 0L;
    	if (!_deviceUUID.isEmpty()) {
	    	if (userDevices!=null) {
	        	for (SyncUserDevice userDevice: userDevices) {
	    			if (userDevice.getDeviceId().equals(_deviceUUID)) {
	    				out = userDevice.getLastUpdatedTs();
	    				break;
	    			}
	    		}
	    	}
    	} else {
    		out = lastUpdatedTs;
    	}
    	return out;
    }

    public long getLastSyncDataConnectionTs(final String deviceUUID) {
    	final String _deviceUUID = StringUtils.trim(deviceUUID);
    	long out = 0L;
    	if (!_deviceUUID.isEmpty()) {
	    	if (userDevices!=null) {
	        	for (SyncUserDevice userDevice: userDevices) {
	    			if (userDevice.getDeviceId().equals(_deviceUUID)) {
	    				out = userDevice.getLastSyncDataConnectionTs();
	    				break;
	    			}
	    		}
	    	}
    	} else {
    		out = lastSyncDataConnectionTs;
    	}
    	return out;
    }

    /**
     * An unknown device id gives false here, whatever the user-wide flag is.
     */
    public boolean isSendAllDataNext(final String deviceUUID) {
    	final String _deviceUUID = StringUtils.trim(deviceUUID);
    	boolean out = false;
    	if (!_deviceUUID.isEmpty()) {
	    	if (userDevices!=null) {
	        	for (SyncUserDevice userDevice: userDevices) {
	    			if (userDevice.getDeviceId().equals(_deviceUUID)) {
	    				out = userDevice.isSendAllDataNext();
	    				break;
	    			}
	    		}
	    	}
    	} else {
    		out = sendAllDatanNext;
    	}
    	return out;
    }

    public boolean isSendAllDataExecuted(final String deviceUUID) {
    	final String _deviceUUID = StringUtils.trim(deviceUUID);
    	boolean out = false;
    	if (!_deviceUUID.isEmpty()) {
	    	if (userDevices!=null) {
	        	for (SyncUserDevice userDevice: userDevices) {
	    			if (userDevice.getDeviceId().equals(_deviceUUID)) {
	    				out = userDevice.isSendAllDataExecuted();
	    				break;
	    			}
	    		}
	    	}
    	} else {
    		out = sendAllDataExecuted;
    	}
    	return out;
    }

    /**
     * When no device matches, the result is an empty string, not clientAppVersion.
     */
    public String getApplicationVersion(final String deviceUUID) {
    	final String _deviceUUID = StringUtils.trim(deviceUUID);
    	String out = "";
    	if (!_deviceUUID.isEmpty()) {
	    	if (userDevices!=null) {
	        	for (SyncUserDevice userDevice: userDevices) {
	    			if (userDevice.getDeviceId().equals(_deviceUUID)) {
	    				out = userDevice.getApplicationVersion();
	    				break;
	    			}
	    		}
	    	}
    	} else {
    		out = clientAppVersion;
    	}
    	return out;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    /**
     * Verifica la disponibilità di dati da inviare per l'utente o per il device indicato.
     * Qualora deviceUUID sia null o vuoto, vengono verificati i flag dell'utente.
     * @param deviceUUID null o deviceUUID
     * @return la disponibilità
     */
    public boolean isDataAvailable(final String deviceUUID) {

    	final String _deviceUUID = StringUtils.trim(deviceUUID);
    	boolean out = false;
    	if (!_deviceUUID.isEmpty()) {
	    	// This returns at once where the other lookups skip the loop, with the same false
	    	// result.
	    	if (userDevices==null) return false;
	    	else {
	    		for (SyncUserDevice syncUserDevice: userDevices) {
	    			if (syncUserDevice.getDeviceId().equals(_deviceUUID)) {
	    				// A device counts as having data when a full resend is pending or its own
	    				// dataAvailable flag is set. For example, sendAllDataNext true with
	    				// dataAvailable false gives true.
	    				out = syncUserDevice.isSendAllDataNext() || syncUserDevice.isDataAvailable();
	    				break;
	    			}
	    		}
	    	}
    	} else {
    		// Passing the empty id sends isSendAllDataNext to the user-wide sendAllDatanNext flag,
    		// so the user-level answer combines the two user flags the same way the device branch
    		// does.
    		out = this.dataAvailable || this.isSendAllDataNext("");
    	}
    	return out;
    }

    public String getB64profilePhoto() {
        return b64profilePhoto;
    }
    
    public ArrayList<SyncUserDevice> getUserDevices() {
        // The list is created once and kept, and the live list is returned, so entries a caller
        // adds are stored in this user.
        if (userDevices==null) userDevices=new ArrayList<SyncUserDevice>();
    	return userDevices;
    }

    @Override
    public String toString() {
        
    	     String out ="SyncUser{" +
                 "userName='" + userName + '\'' +
                 ", pwd='" + pwd + '\'' +
                 ", descrizione='" + descrizione + '\'' +
                 ", codagente='" + codagente + '\'' +
                 ", codgruppo='" + codgruppo + '\'' +
                 ", codgruppo1='" + codgruppo1 + '\'' +
                 ", codgruppo2='" + codgruppo2 + '\'' +
                 ", superuser=" + superuser +
                 ", lastSendTs=" + lastSendTs +
                 ", lastUpdatedTs=" + lastUpdatedTs +
                 ", lastSyncDataConnectionTs=" + lastSyncDataConnectionTs +
                 ", sendAllDatanNext=" + sendAllDatanNext +
                 ", sendAllDataExecuted=" + sendAllDataExecuted +
                 ", clientAppVersion='" + clientAppVersion + '\'' +
                 ", appDownloadUrl='" + appDownloadUrl + '\'' +
                 ", dataAvailable=" + dataAvailable +
                 ", b64profilePhoto='" + b64profilePhoto + '\'' +
                 '}';
     
     // Each device is appended on its own line after the user fields; with no list, only the user
     // part is returned.
     if (userDevices!=null) {
    	 for (SyncUserDevice userDevice: userDevices) {
    		 out+="\n"+userDevice.toString();
    	 }
     }
     
     return out;
    }

}
