/*
 * Configuration store created lazily as a singleton: the constructor loads the asset defaults
 * once, then reload copies the configuration table into memory. Every typed getter goes through
 * getStringValue, where a table value wins over a default and a missing key yields "". reload and
 * setValue record changed keys in a shared list, and notifyChange turns that list into categories,
 * clears it and posts the event. Callers that change values should call notifyChange afterwards,
 * since nothing else posts the event.
 */
package com.belsaro.mdc.android.app;

import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Config;
import com.belsaro.mdc.android.model.eventbus.ChangedAppConfigEvent;
import com.belsaro.mdc.android.store.dao.AExtDAOConfig;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The app's configuration: the defaults shipped in assets/appconfig.properties, overlaid by the rows of the
 * configuration table (downloaded by the sync, or written by {@link #setValue}).
 * {@link #notifyChange()} posts a {@link ChangedAppConfigEvent} with the categories of the values changed since
 * the last notification.
 */
public class AppConfig {

	private static final String TAG = "APP_CONFIG";
	private static final String DEFAULTS_ASSET = "appconfig.properties";

	/** Marker of the classes that read the configuration parameters. */
	public interface ParamsKeys {
	}

	private static AppConfig instance;

	/**
	 * Filled only in the constructor; stays empty when the asset cannot be read.
	 */
	private final Map<String, String> mDefaults = new HashMap<>();
	/**
	 * In-memory copy of the configuration table; it overrides mDefaults key by key.
	 */
	private final Map<String, String> mValues = new HashMap<>();
	/**
	 * May hold duplicates; it is cleared only by notifyChange, so keys pile up across reloads and
	 * sets until then.
	 */
	private final List<String> mChangedKeys = new ArrayList<>();

	private AppConfig() {
		// A read failure is only logged; the getters then see table values alone, or "".
		try (InputStream in = App.getInstance().getAssets().open(DEFAULTS_ASSET)) {
			Properties properties = new Properties();
			properties.load(in);
			for (String key : properties.stringPropertyNames())
				mDefaults.put(key, properties.getProperty(key));
		} catch (Exception e) {
			Logger.e(TAG, "Unable to read " + DEFAULTS_ASSET, e);
		}
		reload();
	}

	public static synchronized AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	/**
	 * Reads again every value of the configuration table; all keys count as changed.
	 */
	public synchronized void reload() {
		// Cleared first, so if the DAO fails partway only the rows read so far remain.
		mValues.clear();
		try {
			List rows = getDAO().getRecord();
			for (Object row : rows) {
				Config config = (Config) row;
				mValues.put(config.getKey(), config.getValue());
			}
		} catch (Exception e) {
			Logger.e(TAG, "reload", e);
		}
		// Every default and table key is marked changed, so the next notifyChange reports each
		// category those keys fall into.
		mChangedKeys.addAll(mDefaults.keySet());
		mChangedKeys.addAll(mValues.keySet());
	}

	public void notifyChange() {
		ArrayList<String> categories = new ArrayList<>();
		synchronized (this) {
			for (String key : mChangedKeys) {
				// "beacon" anywhere in the key wins over the "loc" prefix, and the match is
				// case-sensitive: "locbeacon" is BEACON, "locinterval" is LOCATION, "Locx" is
				// GENERAL.
				String category = key.contains("beacon") ? "BEACON" : (key.startsWith("loc") ? "LOCATION" : "GENERAL");
				if (!categories.contains(category)) categories.add(category);
			}
			mChangedKeys.clear();
		}
		// Posted after the lock is released; with no changed keys an empty category list is still
		// posted.
		EventBus.getDefault().post(new ChangedAppConfigEvent(categories));
	}

	public synchronized String getStringValue(String key) {
		String value = mValues.get(key);
		if (value == null) value = mDefaults.get(key);
		// Never returns null.
		return value != null ? value : "";
	}

	public boolean getBooleanValue(String key) {
		String value = getStringValue(key).trim();
		// Only "true" in any case or "1" count as true; "", "yes" or "on" are false.
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	public int getIntValue(String key) {
		return getIntValue(key, 0);
	}

	public int getIntValue(String key, int defaultValue) {
		try {
			// A missing key gives "", which fails parsing and returns defaultValue.
			return Integer.parseInt(getStringValue(key).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public long getLongValue(String key) {
		try {
			return Long.parseLong(getStringValue(key).trim());
		} catch (NumberFormatException e) {
			// Missing or unparsable values give 0.
			return 0;
		}
	}

	public double getDoubleValue(String key) {
		try {
			return Double.parseDouble(getStringValue(key).trim());
		} catch (NumberFormatException e) {
			// Missing or unparsable values give 0.
			return 0;
		}
	}

	public String getDeviceId() {
		return App.getInstance().getDeviceIdAsString();
	}

	public void setValue(String key, boolean value) {
		setValue(key, String.valueOf(value));
	}

	public void setValue(String key, int value) {
		setValue(key, String.valueOf(value));
	}

	public void setValue(String key, long value) {
		setValue(key, String.valueOf(value));
	}

	public synchronized void setValue(String key, String value) {
		// Memory and the changed list are updated before the write; if the write fails it is only
		// logged, and the value lasts only until the next reload.
		mValues.put(key, value);
		mChangedKeys.add(key);
		try {
			getDAO().massiveInsertOrReplaceRecord(new Config(key, value), false);
		} catch (Exception e) {
			Logger.e(TAG, "setValue " + key, e);
		}
	}

	private AExtDAOConfig getDAO() {
		return AppDb.getInstance().getDAOFactory().getDAOConfig();
	}
}
