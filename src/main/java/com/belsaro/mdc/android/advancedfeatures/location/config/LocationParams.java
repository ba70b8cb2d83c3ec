package com.belsaro.mdc.android.advancedfeatures.location.config;

import android.content.Context;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.log.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Singleton holding the location settings as string key/value pairs, mirrored from AppConfig and
 * persisted to a private file so they can be read without AppConfig.
 */
public class LocationParams implements AppConfig.ParamsKeys {

	public static final int							MIN_SYNC_DATA_INTERVAL_SEC		= 60;
	public static final int							MIN_LOCATION_INTERVAL_SEC		= 10;

	public static final int							DEFAULT_TIMEOUT_DATACOLLECTION_SEC 	= 10; 	// -- Default value if not found in the Application config
	public static final int							DEFAULT_ACCURACY_METERS 			= 10; 	// -- Default accurancy value if not found in the Application config

	public static final int							MIN_ACCURACY_METERS				= 1;
	public static final int							MIN_METERS_TO_SAVE_RECORDS		= 0;

	public static final int							DEFAULT_MIN_METERS_TO_SAVE_RECORDS = 10; 		// --	Default value if not found in the Application config
	public static final int							DEFAULT_VALID_FOR_SEC = 60; 					// --	Default value if not found in the Application config
	
	public static final int							MODE_FREE = 100;
	public static final int							MODE_GPS_ONLY = 101;

	public static final int							TYPE_NONE = 0;                                  // --	NONE, DISABILITATO
	public static final int							TYPE_ALWAYS = 2;                                // --	ALWAYS,SEMPRE ATTIVO

    /**
     * Created lazily by getInstance with no synchronization.
     */
    private static LocationParams 					instance					= null;
	private static final String 					configFileName = "location.config";
    private HashMap<String,String> 					mListOfConfig 				= null;
    /**
     * Starts true so the first get() loads the file; set() raises it again so the next read
     * reflects the file just written.
     */
    private boolean 								reloadNeeded 				= true;

    private LocationParams() {
    	// -- Create list
    	mListOfConfig = new HashMap<String, String>();
    }

    /**
     * A missing file leaves the current map untouched; a read or cast failure is logged and the
     * flag is still cleared, so it is not retried until the next set().
     */
    private void readConfig() {
    	Logger.d("LocationParams.readConfig");
    	FileInputStream fis = null;
    	try {
    		if (App.getInstance().fileExists(configFileName)) {
    			fis = App.getInstance().openFileInput(configFileName);
    			ObjectInputStream oin = new ObjectInputStream(fis);
    			// Replaces the whole map with the deserialized one, so keys written only in memory
    			// are lost unless they were saved first.
    			mListOfConfig = (HashMap<String,String>) oin.readObject();
    		}
    	} catch (Exception e) {
    		Logger.e(e);
    	} finally {
    		try {
    			fis.close();
    		} catch (Exception e) {
    		}
    	}
    	// Cleared even on failure, to avoid re-reading the file on every get().
    	reloadNeeded = false;
    }

    /**
     * Serializes the entire map on each call, so reload() rewrites the file once per key.
     */
    private void writeConfig() {
    	Logger.d("LocationParams.writeConfig");
    	FileOutputStream fos = null;
    	try {
    		fos = App.getInstance().openFileOutput(configFileName, Context.MODE_PRIVATE);
    		ObjectOutputStream oos = new ObjectOutputStream(fos);
    		oos.writeObject(mListOfConfig);
    		oos.flush();
    	} catch (Exception e) {
    		Logger.e(e);
    	} finally {
    		try {
    			fos.close();
    		} catch (Exception e) {
    		}
    	}
    }
    
    public static LocationParams getInstance() {
    	// Lazy creation; the constructor only builds an empty map, and the file is read on first
    	// get().
    	if (instance == null) instance = new LocationParams();
    	return instance;
    }

	/**
	 * Every change is written through to disk immediately, then marked for reload.
	 */
	private void set(String key, String value)
	{
		Logger.d("LocationParams.set: " + key + "=" + value);
		mListOfConfig.put(key, value);
		writeConfig();
		reloadNeeded = true;
	}

	/**
	 * Returns the trimmed stored value, or "" when the map is null; getters below parse "" with
	 * their defaults or minimums.
	 */
	private String get(String key)
	{
		// -- Reload config from file if needed
    	if (reloadNeeded) readConfig();
    	// -- Get value
    	String ret = "";
    	if (mListOfConfig != null) {
    		ret = StringUtils.trim(mListOfConfig.get(key));
    	}
		Logger.d("LocationParams.get: " + key + "=" + ret);
    	return ret;
	}


    /**
     * Reload parameters
     */
    public void reload() {
    	// Copies every location key from AppConfig into this store, one set() per key.
    	AppConfig appConfig = AppConfig.getInstance();
		boolean locbackground = appConfig.getBooleanValue("locbackground");
		int locints = appConfig.getIntValue("locints");
		int locsyncintervalsec = appConfig.getIntValue("locsyncintervalsec");
		int locpositionvalidsec = appConfig.getIntValue("locpositionvalidsec");
		int locpositionaccuracymeters = appConfig.getIntValue("locpositionaccuracymeters");
		int locmindistance = appConfig.getIntValue("locmindistance");
    	int locmode = appConfig.getIntValue("locmode");
		boolean locshownotification = appConfig.getBooleanValue("locshownotification");
		int loctype = appConfig.getIntValue("loctype");
    	// -- Write
	    set("locbackground", Boolean.toString(locbackground));
	    set("locints", Integer.toString(locints));
	    set("locsyncintervalsec", Integer.toString(locsyncintervalsec));
	    set("locpositionvalidsec", Integer.toString(locpositionvalidsec));
	    set("locpositionaccuracymeters", Integer.toString(locpositionaccuracymeters));
	    set("locmindistance", Integer.toString(locmindistance));
	    set("locmode", Integer.toString(locmode));
		set("locshownotification", Boolean.toString(locshownotification));
		set("loctype", Integer.toString(loctype));
    }


	public void setMode(int mode) {
		// Keeps AppConfig and the local file in step; both must be updated or getMode and
		// AppConfig disagree.
		AppConfig.getInstance().setValue("locmode", mode);
		set("locmode", Integer.toString(mode));
	}

	public void setType(int type) {
		// -- Update the config object
		AppConfig.getInstance().setValue("loctype", type);
		// -- Update the local reference
		set("loctype", Integer.toString(type));
	}

	// -------------------------------------------------------------------------------------
	//
	// -- Getter
	//
	// -------------------------------------------------------------------------------------

    /**
     * Check if location is enabled in background
     */
	public boolean getBackground() {
		return Boolean.parseBoolean(get("locbackground"));
	}

	/**
	 * Get interval time for location
	 * @return seconds
	 */
	public int getIntervalSec() {
		// Values below the minimum are raised to it, e.g. a stored 3 becomes 10 seconds.
		int val = NumberUtils.convertStringToInteger(get("locints"));
		// -- Check min value
		if (val < MIN_LOCATION_INTERVAL_SEC) val = MIN_LOCATION_INTERVAL_SEC;
		// -- Return value
		return val;
	}

	/**
	 * Get interval time for location
	 * @return milliseconds
	 */
	public int getIntervalMillis() {
		// Example: 10 seconds gives 10000 ms; int overflows above roughly 2147483 seconds.
		return getIntervalSec() * 1000;
	}

	/**
	 * Get interval time for synchronize location collection data with server
	 * @return seconds
	 */
	public int getSyncIntervalSec() {
		// Raised to at least 60 seconds, so a stored 0 or missing value syncs every minute.
		int val = NumberUtils.convertStringToInteger(get("locsyncintervalsec"));
		// -- Check min value
		if (val < MIN_SYNC_DATA_INTERVAL_SEC) val = MIN_SYNC_DATA_INTERVAL_SEC;
		// -- Return value
		return val;
	}

	/**
	 * Get interval time for synchronize location collection data with server
	 * @return milliseconds
	 */
	public int getSyncIntervalMillis() {
		return getSyncIntervalSec() * 1000;
	}

	/**
	 * Get how long the always position is valid
	 * @return seconds
	 */
	public int getPositionValidForSec() {
		// Not clamped: a stored negative value is returned as is; only an unparsable one yields
		// 60.
		return NumberUtils.convertStringToInteger(get("locpositionvalidsec"), DEFAULT_VALID_FOR_SEC);
	}

	/**
	 * Get valid accurancy in meters for position (GPS / NETWORK)
	 * @return meters
	 */
	public int getAccurancyMeters() {
		// -- Get position accurancy
		int val = NumberUtils.convertStringToInteger(get("locpositionaccuracymeters"), DEFAULT_ACCURACY_METERS);
		// -- Check min value		
		if (val < MIN_ACCURACY_METERS) val = MIN_ACCURACY_METERS;
		// -- Return value
		return val;		
	}

	/**
	 * Get minimum distance to save records
	 * @return meters
	 */
	public int getMinDistanceToSaveRecordMeters() {
		// -- Get distance
		int val = NumberUtils.convertStringToInteger(get("locmindistance"), DEFAULT_MIN_METERS_TO_SAVE_RECORDS);
		// -- Check min value		
		if (val < MIN_METERS_TO_SAVE_RECORDS) val = MIN_METERS_TO_SAVE_RECORDS;
		// -- Return value
		return val;			
	}

	/**
	 * Get active mode<br>
	 * {MODE_FREE, MODE_GPS_ONLY}
	 * @return int
	 */
	public int getMode() {
		// Falls back to MODE_FREE; any other parsed number is returned unchecked.
		return NumberUtils.convertStringToInteger(get("locmode"), MODE_FREE);
	}

	/**
	 * Check if the notification service is visible
	 */
	public boolean getShowNotification() {
		return Boolean.parseBoolean(get("locshownotification"));
	}

	
	public int getType() {
		// Falls back to TYPE_NONE when missing or unparsable.
		return NumberUtils.convertStringToInteger(get("loctype"), TYPE_NONE);
	}

	// -------------------------------------------------------------------------------------
	//
	// -- toString
	//
	// -------------------------------------------------------------------------------------
    
    @Override
	public String toString() {
		return "LocationParams{" +
				"mListOfConfig=" + mListOfConfig +
				'}';
	}

}
