package com.belsaro.mdc.android.advancedfeatures.location.sync;

import com.belsaro.mdc.android.advancedfeatures.location.model.LocationData;

import java.util.ArrayList;

/**
 * Builds the text payload for the gpstracker table; the callback runs synchronously before
 * unloadData returns.
 */
class OutputWriter {

	// -- Callback
	private OutputWriterCallback mCallback = null;	
	
	// -- Callback per il processo
	void unloadData(ArrayList<LocationData> data, OutputWriterCallback callback) {
		mCallback = callback;
		// -- Oggetto dove inserire i valori
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.setLength(0);
		// -- scarico il file <gpslocations> in formato stringbuilder
		stringBuilder.append(
				"VERSION=2\n" +
				unloadGpsTracker(data).toString()
		);    		
		// -- result
		callback.onFinish(stringBuilder.toString());
	}

	// -- Scarico le traccie di navigazione
	private StringBuilder unloadGpsTracker(ArrayList<LocationData> data) {
		StringBuilder mStringBuilder = new StringBuilder();
		// -- Table header and field definitions
		mStringBuilder.append("TH=gpstracker|?|" + data.size() + "\n");
		mStringBuilder.append("T=gpstracker\n" +
				"TF=millis|?|timezone|?|latitude|?|longitude|?|altitude|?|speed|?|direction|?|distance|?|loctype\n" +
				"TFT=3|?|3|?|2|?|2|?|2|?|2|?|2|?|2|?|1\n" +
				"TKF=millis\n" +
				"TKT=3\n");
		String RO = "RO=0\n";
		// -- Carico i dati presenti nella lista
		int count = 0;
		int offset = data.size();
		for (int i=0; i<offset; i++) {
			LocationData locationData = data.get(i);
			// -- Data fields to send
			String millis = "V=" + locationData.getTime();
			String timezone = "|?|" + locationData.getTimeZone();
			String latitude = "|?|" + (locationData.getLatitude());
			String longitude = "|?|" + (locationData.getLongitude());
			String altitude = "|?|" + (int)(locationData.getAltitude());
			String speed = "|?|" + (locationData.getSpeed());
			// The seventh field is declared "direction" in TF but carries the accuracy, truncated
			// to int.
			String accurancy = "|?|" + (int)(locationData.getAccurancy());
			String distance = "|?|" + (int)(locationData.getDistance());
			String loctype = "|?|" + locationData.getLocationType();
			String VF = (millis + timezone + latitude + longitude + altitude + speed + accurancy + distance + loctype) + "\n";
			// -- Scarico un singolo messaggio gps
			mStringBuilder.append(RO + VF + "VK=" + locationData.getTime() + "\n");
			// -- Contatore per tenere traccia dei messaggi scaricati
			count++;
			mCallback.onProcess(count);
		}
		return mStringBuilder;
	}

}
