/*
 * Holds beacon settings as a string-to-string map that is copied from AppConfig and saved to a
 * private app file with Java serialization, so later reads do not depend on AppConfig. reload
 * reads each setting from AppConfig and stores it through set, which writes the whole map to the
 * file and marks it for re-reading. Every typed getter goes through get, which re-reads the file
 * when that mark is set and trims the stored string. The getter then parses the string, applying a
 * fallback or a minimum where one is given. getInstance creates the single instance lazily.
 */
package com.belsaro.mdc.android.advancedfeatures.beacon.config;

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

public class BeaconParams implements AppConfig.ParamsKeys {

	/**
	 * Name of the file in the app's private storage.
	 */
	private static final String configFileName = "beacon.config";

    /**
     * Fallback values passed to the double parser for the distance alarm range (1) and the
     * location range (4).
     */
    private static final double DEF_RANGE_METERS_ALARM          = 1;
    private static final double DEF_RANGE_METERS_LOCATION       = 4;

    /**
     * Lower bounds that the alarm getters clamp to.
     */
    public static final int MIN_ALARM_BEACON_CANCEL_ALARM_TIMEOUT_SEC = 10;
    public static final int MIN_ALARM_BEACON_ALARM_INTERVAL_SEC       = 30;

	private static BeaconParams instance;
	/**
	 * readConfig replaces this map outright with the one it deserializes.
	 */
	private HashMap<String,String> mListOfConfig = null;
	/**
	 * Starts as true, so the first get loads the file.
	 */
	private boolean reloadNeeded = true;

	private BeaconParams(){
		mListOfConfig = new HashMap<String,String>();
	}


	/**
	 *  Read config params
	 */	
	@SuppressWarnings("unchecked")
	private void readConfig() {
		Logger.d("BeaconParams.readConfig");
		FileInputStream fis = null;
		try {
			// When no file exists, the map keeps its current contents, which are empty for a new
			// instance.
			if(App.getInstance().fileExists(configFileName)){
				fis = App.getInstance().openFileInput(configFileName);
				ObjectInputStream is = new ObjectInputStream(fis);
				// An unchecked cast; the file holds the HashMap<String,String> that writeConfig
				// serialized.
				mListOfConfig = (HashMap<String, String>) is.readObject();
			}
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			try { fis.close(); } catch (Exception e) {}
		}
		// Cleared even after a failed read, so a broken file is not read again on every get; the
		// next set turns the flag back on.
		reloadNeeded = false;
	}


	/**
	 *  Write config params
	 */	
	private void writeConfig(){
		Logger.d("BeaconParams.writeConfig");
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE overwrites the file, so after each write it holds exactly the current
			// map.
			fos = App.getInstance().openFileOutput(configFileName, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(mListOfConfig);
			// Pushes the buffered serialized bytes out before the stream is closed.
			os.flush();
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			try { fos.close(); } catch (Exception e) {}
		}
	}


	/**
	 *  Set value
	 */	
	private void set(String key, String value){
		Logger.d("BeaconParams.set: "+key+"="+value);
		// The in-memory map is updated first, and then the whole map is serialized.
		mListOfConfig.put(key, value);
		writeConfig();
		// Makes the next get read back the file that was just written, so reads reflect what is on
		// disk.
		reloadNeeded = true;
	}


	/**
	 *  Get value
	 */	
	private String get(String key){
		// After a run of set calls, only the first get that follows reads the file.
		if(reloadNeeded){
			readConfig();
		}

		// The result is an empty string when the map is null; for a missing key it is whatever
		// StringUtils.trim returns for null.
		String value = "";
		if(mListOfConfig != null){
			value = StringUtils.trim(mListOfConfig.get(key));
		}
		Logger.d("BeaconParams.get: "+key+"="+value);
		return value;
	}


	/**
	 *  Get instance
	 */
	public static BeaconParams getInstance(){
		// Created lazily on first use, without locking.
		if(instance==null){
			instance = new BeaconParams();
		}
		return instance;
	}


	/**
	 *  Reload config with the values coming from AppConfig
	 */	
	public void reload(){

		// Until this method is called, the getters return whatever the file holds from earlier
		// runs, or nothing. Each set call below rewrites the whole file.
		AppConfig appConfig = AppConfig.getInstance();

        /*
         * General params
         */
        boolean enablebeacons = appConfig.getBooleanValue("enablebeacons");
        boolean eventbeaconenabled = appConfig.getBooleanValue("eventbeaconenabled");
        String eventbeaconregionuuid = appConfig.getStringValue("eventbeaconregionuuid");
        String eventbeaconregionmajor = appConfig.getStringValue("eventbeaconregionmajor");
        String eventbeaconregionminor = appConfig.getStringValue("eventbeaconregionminor");


        /*
         * Alarm beacon params
         */
		boolean enablebeaconsbackground = appConfig.getBooleanValue("enablebeaconsbackground");
        boolean alarmbeaconenabled = appConfig.getBooleanValue("alarmbeaconenabled");
        int alarmbeaconcancelalarmtimeout = appConfig.getIntValue("alarmbeaconcancelalarmtimeout");
        int alarmbeaconalarminterval = appConfig.getIntValue("alarmbeaconalarminterval");
        String alarmbeaconuuid = appConfig.getStringValue("alarmbeaconuuid");
        String alarmbeaconmajor = appConfig.getStringValue("alarmbeaconmajor");
        String alarmbeaconminor = appConfig.getStringValue("alarmbeaconminor");


        /*
         * Distance beacon params
         */
        boolean distancebeaconenabled = appConfig.getBooleanValue("distancebeaconenabled");
        String distancebeaconuuid = appConfig.getStringValue("distancebeaconuuid");
        String distancebeaconmajor = appConfig.getStringValue("distancebeaconmajor");
        String distancebeaconminor = appConfig.getStringValue("distancebeaconminor");
        double  distancebeaconrangemetersalarm = appConfig.getDoubleValue("distancebeaconrangemetersalarm");
        String distancebeacondevicespecs = appConfig.getStringValue("distancebeacondevicespecs");
        double  distancebeacondevice1meterrssi = appConfig.getDoubleValue("distancebeacondevice1meterrssi");
        int distancebeaconsensibility = appConfig.getIntValue("distancebeaconsensibility");

		/*
		 * Location beacon params
		 */
		boolean locationbeaconenabled = appConfig.getBooleanValue("locationbeaconenabled");
		String locationbeaconuuid = appConfig.getStringValue("locationbeaconuuid");
		String locationbeaconmajor = appConfig.getStringValue("locationbeaconmajor");
		double  locationbeaconrangemeters = appConfig.getDoubleValue("locationbeaconrangemeters");
		// The key "locationbeaconevicespecs" appears here, in its set call and in
		// getLocationBeaconDevicesSpecs, so all three must stay identical.
		String locationbeacondevicespecs = appConfig.getStringValue("locationbeaconevicespecs");
		double  locationbeacondevice1meterrssi = appConfig.getDoubleValue("locationbeacondevice1meterrssi");


		/*
		 * Save in config
		 */
		set("enablebeacons", Boolean.toString(enablebeacons));

		set("eventbeaconenabled", Boolean.toString(eventbeaconenabled));
		set("eventbeaconregionuuid", eventbeaconregionuuid);
		set("eventbeaconregionmajor", eventbeaconregionmajor);
		set("eventbeaconregionminor", eventbeaconregionminor);

		set("enablebeaconsbackground", Boolean.toString(enablebeaconsbackground));

		set("alarmbeaconenabled", Boolean.toString(alarmbeaconenabled));
		set("alarmbeaconcancelalarmtimeout", Integer.toString(alarmbeaconcancelalarmtimeout));
		set("alarmbeaconalarminterval", Integer.toString(alarmbeaconalarminterval));
		set("alarmbeaconuuid", alarmbeaconuuid);
		set("alarmbeaconmajor", alarmbeaconmajor);
		set("alarmbeaconminor", alarmbeaconminor);

		set("distancebeaconenabled", Boolean.toString(distancebeaconenabled));
		set("distancebeaconuuid", distancebeaconuuid);
		set("distancebeaconmajor", distancebeaconmajor);
		set("distancebeaconminor", distancebeaconminor);
		set("distancebeaconrangemetersalarm", Double.toString(distancebeaconrangemetersalarm));
		set("distancebeacondevicespecs", distancebeacondevicespecs);
		set("distancebeacondevice1meterrssi", Double.toString(distancebeacondevice1meterrssi));
		set("distancebeaconsensibility", Integer.toString(distancebeaconsensibility));

		set("locationbeaconenabled", Boolean.toString(locationbeaconenabled));
		set("locationbeaconuuid", locationbeaconuuid);
		set("locationbeaconmajor", locationbeaconmajor);
		set("locationbeaconrangemeters", Double.toString(locationbeaconrangemeters));
		set("locationbeaconevicespecs", locationbeacondevicespecs);
		set("locationbeacondevice1meterrssi", Double.toString(locationbeacondevice1meterrssi));
	}

    
    /*
     * General params
     */
    public boolean isBeaconBackgroundEnabled(){
		// True when either flag is true. For example, enablebeaconsbackground "false" with
		// alarmbeaconenabled "true" gives true. Boolean.parseBoolean returns false for anything
		// other than a case-insensitive "true", including an empty string.
		return Boolean.parseBoolean(get("enablebeaconsbackground")) || isAlarmBeaconEnabled();
	}

    public boolean isBeaconEnabled(){
        // Like every boolean getter here, a missing or empty value reads as false.
        return Boolean.parseBoolean(get("enablebeacons"));
    }

    public boolean isEventBeaconEnabled(){
        return Boolean.parseBoolean(get("eventbeaconenabled"));
    }

    public String getEventBeaconRegionUuid(){
        return get("eventbeaconregionuuid");
    }

    public String getEventBeaconRegionMajor(){
        return get("eventbeaconregionmajor");
    }

    public String getEventBeaconRegionMinor(){
        return get("eventbeaconregionminor");
    }


    /*
     * Alarm params
     */
    public boolean isAlarmBeaconEnabled(){
        return Boolean.parseBoolean(get("alarmbeaconenabled"));
    }

    public int getAlarmBeaconCancelAlarmtimeoutSec(){
        // Clamped to a minimum: a stored "5" gives 10 and "45" gives 45.
        int timeout = NumberUtils.convertStringToInteger(get("alarmbeaconcancelalarmtimeout"));
        return (timeout < MIN_ALARM_BEACON_CANCEL_ALARM_TIMEOUT_SEC) ? MIN_ALARM_BEACON_CANCEL_ALARM_TIMEOUT_SEC : timeout;
    }

    public int getAlarmBeaconAlarmIntervalSec(){
        int interval = NumberUtils.convertStringToInteger(get("alarmbeaconalarminterval"));
        // Clamped the same way: "20" gives 30 and "60" gives 60.
        return (interval < MIN_ALARM_BEACON_ALARM_INTERVAL_SEC) ? MIN_ALARM_BEACON_ALARM_INTERVAL_SEC : interval;
    }

    public String getAlarmBeaconUuid(){
        return get("alarmbeaconuuid");
    }

    public String getAlarmBeaconMajor(){
        return get("alarmbeaconmajor");
    }

    public String getAlarmBeaconMinor(){
        return get("alarmbeaconminor");
    }


    /*
     * Distance params
     */
    public boolean isDistanceBeaconEnabled(){
        return Boolean.parseBoolean(get("distancebeaconenabled"));
    }

    public String getDistanceBeaconUuid(){
        return get("distancebeaconuuid");
    }

    public String getDistanceBeaconMajor(){
        return get("distancebeaconmajor");
    }

    public String getDistanceBeaconMinor(){
        return get("distancebeaconminor");
    }

    public double getDistanceBeaconRangeMetersAlarm(){
        // Passes DEF_RANGE_METERS_ALARM (1) as the fallback to the parser.
        return NumberUtils.convertStringToDouble(get("distancebeaconrangemetersalarm"), DEF_RANGE_METERS_ALARM);
    }

    public String getDistanceBeaconDevicesSpecs(){
        return get("distancebeacondevicespecs");
    }

    public double getDistanceBeaconDevice1MeterRssi(){
        // Passes 0.0 as the fallback to the parser.
        return NumberUtils.convertStringToDouble(get("distancebeacondevice1meterrssi"), 0.0);
    }

    public int getDistanceBeaconLocalSensibility(){
        // Passes 0 as the fallback to the parser.
        return NumberUtils.convertStringToInteger(get("distancebeaconsensibility"),0);
    }


	/*
     * Location params
     */
	public boolean isLocationBeaconEnabled(){
		return Boolean.parseBoolean(get("locationbeaconenabled"));
	}

	public String getLocationBeaconUuid(){
		return get("locationbeaconuuid");
	}

	public String getLocationBeaconMajor(){
		return get("locationbeaconmajor");
	}

	public double getLocationBeaconRangeMeters(){
		// Passes DEF_RANGE_METERS_LOCATION (4) as the fallback to the parser.
		return NumberUtils.convertStringToDouble(get("locationbeaconrangemeters"), DEF_RANGE_METERS_LOCATION);
	}

	public String getLocationBeaconDevicesSpecs(){
		return get("locationbeaconevicespecs");
	}

	public double getLocationBeaconDevice1MeterRssi(){
		return NumberUtils.convertStringToDouble(get("locationbeacondevice1meterrssi"), 0.0);
	}


	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("BeaconParams{");
		// Prints the whole in-memory map without re-reading the file.
		sb.append("mListOfConfig=").append(mListOfConfig);
		sb.append('}');
		return sb.toString();
	}
}
