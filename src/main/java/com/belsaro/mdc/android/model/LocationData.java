/*
 * Captures one position fix: time, coordinates, altitude, speed, accuracies, raw NMEA text,
 * provider name and free-form extra info. getLocationString renders it as a query-style string,
 * and toString reuses that. getLocationType maps the provider name onto the two type constants.
 */
package com.belsaro.mdc.android.model;

import android.location.LocationManager;

import com.belsaro.android.lib.model.JSONModel;
import com.belsaro.mdc.android.util.DateTimeUtil;

/**
 * Model per i dati di geolocalizzazione.
 */
public class LocationData extends JSONModel {
	private static final long serialVersionUID = 9171974784207535L;

	public static final int LOCATION_TYPE_GPS = 1;
	public static final int LOCATION_TYPE_NETWORK = 2;

	/**
	 * millis is what getTime returns and what the dt key carries in getLocationString.
	 */
	private long millis;
	private double latitude, longitude, altitude, speed, horizontalAccuracy, verticalAccuracy;
	private boolean hidden;
	private String nmeaSentence, provider;
	private StringBuilder extraInfo;


	/**
	 * A null extraInfo is replaced by "-", so getExtraInfo never returns null; the text is held in
	 * a StringBuilder.
	 */
	public LocationData (long millis, double latitude, double longitude, double altitude,
						 double speed, boolean hidden, double horizontalAccuracy, double verticalAccuracy, String nmeaSentence,
						 String extraInfo, String provider) {
		this.millis = millis;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.speed = speed;
		this.hidden = hidden;
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
		this.nmeaSentence = nmeaSentence;
		this.provider = provider;
		if (extraInfo == null) {
			this.extraInfo = new StringBuilder("-");
		} else {
			this.extraInfo = new StringBuilder(extraInfo);
		}
	}


	public double getAltitude() {
		return altitude;
	}

	public boolean isHidden() {
		return hidden;
	}

	public double getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getTime() {
		return millis;
	}

	public String getNmeaSentence() {
		return nmeaSentence;
	}

	public double getSpeed() {
		return speed;
	}

	public double getVerticalAccuracy() {
		return verticalAccuracy;
	}

	public String getExtraInfo() {
		return extraInfo.toString();
	}

	public String getProvider() {
		return provider;
	}

	/**
	 * Compares the provider name, ignoring case, with the platform's GPS and network provider
	 * names. Null or any other name gives 0, which matches neither constant.
	 */
	public int getLocationType() {
		int retVal = 0;

		if (provider != null) {
			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				retVal = LOCATION_TYPE_GPS;
			} else if (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
				retVal = LOCATION_TYPE_NETWORK;
			}
		}

		return retVal;
	}

	/**
	 * Joins key=value pairs with & in a fixed order. dir, dm, lm and lms are always 0, and acc
	 * carries only the horizontal accuracy. Doubles print through StringBuilder.append, so lat
	 * 45.5 and lng 9.2 start the result as "lat=45.5&lng=9.2&alt=". No value is URL-encoded here.
	 */
	public String getLocationString() {
		StringBuilder sb = new StringBuilder();
		sb.append("lat="); sb.append(getLatitude());
		sb.append("&lng="); sb.append(getLongitude());
		sb.append("&alt="); sb.append(getAltitude());
		sb.append("&dir="); sb.append(0);
		sb.append("&sms="); sb.append(getSpeed());
		sb.append("&dm="); sb.append(0);
		sb.append("&dt="); sb.append(getTime());
		sb.append("&lm="); sb.append(0);
		sb.append("&lms="); sb.append(0);
		sb.append("&acc="); sb.append(getHorizontalAccuracy());
		// The time zone part is appended exactly as DateTimeUtil.getTimeZoneJSon returns it.
		sb.append("&timezone="); sb.append(DateTimeUtil.getTimeZoneJSon());
		
		return sb.toString();
	}
	
    @Override
    public String toString() {
    	return getLocationString();
    }

}
