/*
 * Holds one position fix (time, time zone, coordinates, altitude, speed, accuracy, distance, an
 * NMEA sentence, the provider name and free text) and classifies it as a GPS or network fix.
 * LocationStore keeps these records and uses their toString text as a savepoint key, and
 * OutputWriter reads the getters to build one upload row per record.
 */
package com.belsaro.mdc.android.advancedfeatures.location.model;

import android.location.LocationManager;

import java.io.Serializable;

public class LocationData implements Serializable {
	
	/**
	 * Fixed so that serialized records keep deserializing as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 917190974207531867L;

	public static final int 					LOCATION_TYPE_GPS = 1;							// -- GPS position
	public static final int 					LOCATION_TYPE_NETWORK = 2;						// -- NETWORK position (Wifi / Cell)

	/**
	 * A fix whose provider is not recognized counts as GPS only when its accuracy is strictly
	 * below this value: 19.9 gives GPS, and 20 gives NETWORK.
	 */
	private static final int 					HIGH_ACCURANY_THRESHOLD_METERS = 20;			// -- Accuracy threshold to discriminate between GPS and NETWORK location type

	private long millis = 0;
	private String timeZone = "";
	private double latitude = 0;
	private double longitude = 0;
	private double altitude = 0;
	private double speed = 0;
	private boolean hidden = false;
	private double accurancy = 0;
	private double distance = 0;
	private String nmeaSentence = "";
	private String provider = "";

	/**
	 * Never null after construction, because a null argument is stored as "-", so getExtraInfo and
	 * toString always have text.
	 */
	private StringBuilder extraInfo = null;

	public LocationData(
			long millis,
			String timeZone,
			double latitude,
			double longitude,
			double altitude,
			double speed,
			boolean hidden,
			double accurancy,
			double distance,
			String nmeaSentence,
			String extraInfo,
			String provider)
	{
		// -- Set location data
		this.millis = millis;
		this.timeZone = timeZone;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.speed = speed;
		this.hidden = hidden;
		this.accurancy = accurancy;
		this.distance = distance;
		this.nmeaSentence = nmeaSentence;
		this.provider = provider;

		// -- Set string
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

	public double getAccurancy() {
		return accurancy;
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

	public String getTimeZone() {
		return timeZone;
	}

	public String getNmeaSentence() {
		return nmeaSentence;
	}

	public double getSpeed() {
		return speed;
	}

	public double getDistance() {
		return distance;
	}

	public String getExtraInfo() {
		return extraInfo.toString();
	}

	public String getProvider() {
		return provider;
	}

	/**
	 * The provider name decides before accuracy does: "gps" or "network" in any letter case picks
	 * the type directly. A null or other provider, such as "fused" with accuracy 12.5, falls
	 * through to the threshold test and yields GPS. Every branch assigns a value, so the initial 0
	 * is never returned.
	 */
	public int getLocationType() {
		int ret = 0;
		if ((provider != null) && (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))) {
			ret = LOCATION_TYPE_GPS;
		}
		else if ((provider != null) && (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))) {
			ret = LOCATION_TYPE_NETWORK;
		}
		else if (accurancy < HIGH_ACCURANY_THRESHOLD_METERS) {
			ret = LOCATION_TYPE_GPS;
		}
		else {
			ret = LOCATION_TYPE_NETWORK;
		}
		return ret;
	}

	/**
	 * Prints every field, so LocationStore.clear matches a savepoint only to a record whose values
	 * all print the same, and any change to this format changes that matching.
	 */
	@Override
	public String toString() {
		return "LocationData{" +
				"millis=" + millis +
				", timeZone='" + timeZone + '\'' +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", altitude=" + altitude +
				", speed=" + speed +
				", hidden=" + hidden +
				", accurancy=" + accurancy +
				", distance=" + distance +
				", nmeaSentence='" + nmeaSentence + '\'' +
				", provider='" + provider + '\'' +
				", extraInfo=" + extraInfo +
				'}';
	}
}
