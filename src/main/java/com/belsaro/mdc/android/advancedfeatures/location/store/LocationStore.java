/*
 * Keeps a newest-first, in-memory list of at most 1000 location records, shared through a
 * singleton. Producers call addLocation. An uploader calls get to take a copy plus a savepoint,
 * sends the copy, and then calls clear with that savepoint, so only the sent records are dropped
 * and records added in the meantime stay. All list changes and copies happen under one static
 * lock.
 */
package com.belsaro.mdc.android.advancedfeatures.location.store;

import com.belsaro.mdc.android.advancedfeatures.location.model.LocationData;

import java.util.ArrayList;

public class LocationStore {

	private static final String							TAG 						= "LOCATION_STORE";
	private static final boolean 						DEBUG						= false;
	/**
	 * Adding the 1001st record drops the oldest record at the tail.
	 */
	private static final int 							MAX_STORED_LOCATION_COUNT	= 1000;

	private static final Object 						_lock 						= new Object();

	private static LocationStore 						instance					= null;
	private ArrayList<LocationData>						mListOfLocationData 		= null;

	private LocationStore() {
		mListOfLocationData = new ArrayList<LocationData>();
	}

	public static LocationStore getInstance() {
		if (instance == null) instance = new LocationStore();
		return instance;
	}

	/**
	 * Add a location on top
	 */
	public void addLocation(LocationData location) {
		synchronized (_lock) {
			// -- Add data on top
			mListOfLocationData.add(0, location);
			if (mListOfLocationData.size() > MAX_STORED_LOCATION_COUNT) {
				mListOfLocationData.remove(mListOfLocationData.size() - 1);
			}
		}
	}

	/**
	 * Return current locations
	 */
	public GetData get() {
		GetData ret = null;
		synchronized (_lock) {
			// -- Create the savepoint
			String savepoint = "";
			if (!mListOfLocationData.isEmpty()) {
				// The savepoint is the newest record's toString text at the moment of copying.
				savepoint = mListOfLocationData.get(0).toString();
			}
			// -- Clone the list
			ArrayList<LocationData> clone = (ArrayList<LocationData>) mListOfLocationData.clone();
			// -- Create result to return
			ret = new GetData(savepoint, clone);
		}
		return ret;

	}

	/**
	 * Clear all locations from savepoint
	 * @param savepoint
	 */
	public void clear(String savepoint) {
		synchronized (_lock) {
			// -- Clear data
			if (savepoint.isEmpty()) {
				// -- Empty savepoint: nothing was handed out by get(), so nothing is deleted
				return;
			} else {
				ArrayList<LocationData> locationDataToDelete = new ArrayList<LocationData>();
				boolean startDelete = false;
				// The scan runs from newest to oldest. Deletion starts at the first record whose
				// text equals the savepoint and covers that record and every older one. For
				// example, get on [C,B,A] returns C's text; after D is added the list is
				// [D,C,B,A], and clear leaves [D]. If no record matches, nothing is removed.
				for (LocationData locationData : mListOfLocationData) {
					if (locationData.toString().equals(savepoint)) {
						startDelete = true;
					}
					// -- Delete entry
					if (startDelete) {
						locationDataToDelete.add(locationData);
					}
				}
				// -- Delete all entries
				mListOfLocationData.removeAll(locationDataToDelete);
			}
		}
	}

	public int size() {
		return mListOfLocationData.size();
	}

	public final static class GetData {
		private String savepoint = "";
		private ArrayList<LocationData> data = null;

		public GetData(String savepoint, ArrayList<LocationData> data) {
			this.savepoint = savepoint;
			this.data = data;
		}

		public String getSavepoint() {
			return savepoint;
		}

		public ArrayList<LocationData> getData() {
			return data;
		}
	}

}
