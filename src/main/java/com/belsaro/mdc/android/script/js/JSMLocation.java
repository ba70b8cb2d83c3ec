/*
 * Exposes device location to page JavaScript through annotated methods and reports results back as
 * JSM events tagged with the caller's idRef. A location request first asks for fine-location
 * permission, turns the script's accuracy code into a level for AppLocation, then turns the
 * returned coordinates into an address line before firing the result event. The remaining methods
 * either read state from the shared AppLocation instance or only fire an event, leaving the real
 * work to the listener.
 */
package com.belsaro.mdc.android.script.js;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.gui.frmmodel.callback.FrmModelRequestPermissionCallback;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.LocationData;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventID;
import com.belsaro.mdc.android.script.event.JSMEventListener;

import java.util.List;
import java.util.Locale;

public class JSMLocation extends AJSM {

	/**
	 * Script-side accuracy codes; getLocation turns -1 into level 1 and every other value into
	 * level 2.
	 */
	private final static int HIGH_ACCURANCY = -1;
	private final static int LOW_ACCURANCY = -2;
		
	public JSMLocation(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(jsEvaluator, frmMdcApp, jsmEventListener);
	}

	/**
	 * Get address from a given location
	 */
	private String getAddress(LocationData lastKnowLocation) {
		String address = "";
		Geocoder geoCoder = new Geocoder(getFrmMdcApp(), Locale.getDefault()); 
		List<Address> addresses = null; 
		try {
			// At most one result is requested; on an exception addresses stays null, so the
			// coordinate text below is used instead.
			addresses = geoCoder.getFromLocation(lastKnowLocation.getLatitude(), lastKnowLocation.getLongitude(), 1);
		}
		catch (Exception e) {
			Logger.e(e);
		} 
        if (addresses != null && addresses.size()> 0) {
        	Address addr = addresses.get(0);
        	// A result with no address lines leaves address as the empty string rather than
        	// falling back to coordinates.
        	if (addr.getMaxAddressLineIndex() >= 0) {
        		address = addr.getAddressLine(0);
	        }
        }
        else {
	        // return Lat. and Long.
	        address = String.format("Lat. "+lastKnowLocation.getLatitude()+" Lng. "+lastKnowLocation.getLongitude());
        }
        return address;		
	}
	
	/**
	 * jssm message - get location<br>
	 */
	@JavascriptInterface
	public void getLocation(final int idRef, int accuracy, final int timeoutSec) {
		// Denial and a missing location both fire ON_TIMEOUT with idRef, so the script gets one
		// event carrying idRef either way.
		getFrmMdcApp().getPermission(Manifest.permission.ACCESS_FINE_LOCATION, new FrmModelRequestPermissionCallback() {
			@Override
			public void onPermissionGranted(int requestCode) {
				AppLocation appLocation = AppLocation.getInstance();

				final int accuracyLevel;
				// default sits just above LOW_ACCURANCY, so 0, -2 or 5 all give level 2; only -1
				// gives level 1.
				switch(accuracy) {
					case HIGH_ACCURANCY:
						accuracyLevel = 1;
						break;
					default:
					case LOW_ACCURANCY:
						accuracyLevel = 2;
						break;
				}

				// timeoutSec is passed through unchanged, still in seconds.
				appLocation.getCurrentLocation(getFrmMdcApp(), accuracyLevel, timeoutSec, new AppLocation.LastLocationCallBack() {
					@Override
					public void onLocationNotAvailable(boolean gpsNetworkDisable) {
						// fire location no updates event
						fireJSMEvent(JSMEventID.EVENT_ID_JSMLOCATION_ON_TIMEOUT, null, idRef);
					}
					@Override
					public void onLocationAvailable(LocationData locationData) {
						// prepare params
						String address = getAddress(locationData);
						// For 45.5, 9.2 with no geocoder match the event carries idRef, "Lat. 45.5
						// Lng. 9.2", 45.5 and 9.2, in that order.
						double latitude = locationData.getLatitude();
						double longitude = locationData.getLongitude();

						// fire location updated event
						fireJSMEvent(JSMEventID.EVENT_ID_JSMLOCATION_ON_LOCATION, null, idRef, address, latitude, longitude);
					}
				});
			}

			@Override
			public void onPermissionDenied(int requestCode) {
				// fire location no updates event
				fireJSMEvent(JSMEventID.EVENT_ID_JSMLOCATION_ON_TIMEOUT, null, idRef);
			}
		});
	}

	/**
	 * jssm message - return if device location are enable<br>
	 */
	@JavascriptInterface
	public boolean isDeviceLocationEnabled() {
		return AppLocation.getInstance().isDeviceLocationEnabled("");
	}

	/**
	 * jssm message - return if device location permissions accepted<br>
	 */
	@JavascriptInterface
	public boolean isDeviceLocationPermissionsAccepted() {
		boolean isGranted;
		// On Q and later the combined background-and-fine check is tried first; if it fails, or on
		// older versions, fine location alone decides the result.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && App.checkSelfPermission(getContext(), new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}) == PackageManager.PERMISSION_GRANTED) {
			isGranted = true;
		} else {
			isGranted = App.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		return isGranted;
	}

	/**
	 * jssm message - get enabled location providers<br>
	 */
	@JavascriptInterface
	public String getEnabledLocationProvider() {
		// Stays empty when AppLocation returns null, so the script must tell "" apart from a JSON
		// array such as an empty [].
		String enabledProviders = "";
		List<String> enabledProvidersList = AppLocation.getInstance().getEnabledLocationProvider();
		if (enabledProvidersList != null) {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			enabledProviders = gson.toJson(enabledProvidersList);
		}
		return enabledProviders;
	}

	/**
	 * jssm message - show message device location settings<br>
	 */
	@JavascriptInterface
	public void  showMessageDeviceLocationSettings() {
		// fire show message device location settings event
		fireJSMEvent(JSMEventID.EVENT_ID_JSMLOCATION_SHOW_DEVICE_LOCATION_SETTINGS, null);
	}

	/**
	 * jssm message - return if location service are running<br>
	 */
	@JavascriptInterface
	public boolean isLocationTrackerRunning() {
		return AppLocation.getInstance().isLocationTrackerRunning();
	}

	@JavascriptInterface
	public void startLocationTracker() {
		// Starting and stopping the tracker are left to the event listener; this method only fires
		// the event and returns at once.
		fireJSMEvent(JSMEventID.EVENT_ID_JSMLOCATION_START_LOCATION_TRACKER, null);
	}

	@JavascriptInterface
	public void stopLocationTracker() {
		fireJSMEvent(JSMEventID.EVENT_ID_JSMLOCATION_STOP_LOCATION_TRACKER, null);
	}

	public final static String getName() {
		return "JSMLocation";
	}

}
