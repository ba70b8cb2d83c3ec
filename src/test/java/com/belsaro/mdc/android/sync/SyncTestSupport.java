package com.belsaro.mdc.android.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * What the sync tests share: the device id a phone has, a clean set of the app's singletons for each
 * test (Robolectric keeps static fields between tests while it gives each test a new application and
 * data folder), waiting for the app's callbacks while the main looper runs, and counting rows.
 */
final class SyncTestSupport {

	private static final String[] SINGLETONS = {
			"com.belsaro.mdc.android.app.AppConfig", "com.belsaro.mdc.android.app.AppLogin",
			"com.belsaro.mdc.android.app.AppSyncProcess", "com.belsaro.mdc.android.app.AppSyncFetchAndStoreProcess",
			"com.belsaro.mdc.android.app.AppCache", "com.belsaro.mdc.android.app.AppSyncLog",
			"com.belsaro.mdc.android.app.AppSyncLiveData", "com.belsaro.mdc.android.app.AppParam",
			"com.belsaro.mdc.android.app.AppLang", "com.belsaro.mdc.android.app.AppGuiCustomization",
			"com.belsaro.mdc.android.messaging.FrBaseRegistration", "com.belsaro.mdc.android.network.client.MdcHttpClient"};

	private SyncTestSupport() {
	}

	/** Before a test: the app's singletons start again, the device has an id. */
	static void freshApp() throws Exception {
		stubs.keystore.AndroidKeyStoreProvider.install();
		Field db = AppDb.class.getDeclaredField("instance");
		db.setAccessible(true);
		if (db.get(null) != null) {
			try {
				((AppDb) db.get(null)).close();
			} catch (Exception ignored) {
			}
			db.set(null, null);
		}
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Field prefs = App.class.getDeclaredField("sharedPreferencesInstance");
		prefs.setAccessible(true);
		prefs.set(null, null);
		Field running = Class.forName("com.belsaro.mdc.android.app.AppSyncProcess").getDeclaredField("mSyncDataRunning");
		running.setAccessible(true);
		((java.util.concurrent.atomic.AtomicBoolean) running.get(null)).set(false);
		Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "robo-device-1");
	}

	/** Runs the main looper until the condition holds (the app's callbacks come through it). */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int count(String table, String where, String... args) {
		try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery("SELECT COUNT(*) FROM " + table + (where == null ? "" : " WHERE " + where), args)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}
