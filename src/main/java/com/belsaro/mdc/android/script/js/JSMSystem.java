package com.belsaro.mdc.android.script.js;

import android.bluetooth.BluetoothAdapter;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belsaro.android.lib.util.IOUtils;
import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.KdcBarcodeManager;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.messaging.FrBaseTopics;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.model.JSKDCDevice;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

/**
 * Provides system-level operations including file management, topic subscription, and device information.
 * <p>
 * This module offers:
 * <ul>
 *   <li><b>File Operations:</b> Copy files and write text files</li>
 *   <li><b>Topic Subscription:</b> Subscribe/unsubscribe to message topics</li>
 *   <li><b>Bluetooth Management:</b> Check Bluetooth availability and status</li>
 *   <li><b>Device Information:</b> Access KDC device info and platform details</li>
 * </ul>
 *
 */
public class JSMSystem extends AJSM {
	
	public JSMSystem(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener jsmEventListener) {
		super(jsEvaluator, frmMdcApp, jsmEventListener);
	}

	/**
	 * Any copy failure returns false instead of propagating, and the error is reported to the
	 * script.
	 */
	@JavascriptInterface
	public boolean copyFile(String fileSrc, String fileDest) {
		try {
			FileUtils.copyFile(new File(fileSrc), new File(fileDest));
		} catch (Exception e) {
			printJsException(getName(), "copyFile(String source, String dest)" , e);
			Logger.e(e);
			return false;
		}
		return true;
	}

	/**
	 * The writer is closed in finally even after the return inside try. Closing it flushes the
	 * buffered text to the file.
	 */
	@JavascriptInterface
	public boolean writeTextFile(String filePath, String text) {
		BufferedWriter output = null;
		try {
			// FileWriter replaces any existing content and uses the platform default charset.
			output = new BufferedWriter(new FileWriter(filePath));
			output.write(text);
			return true;
		} catch ( Exception e ) {
			printJsException(getName(), "writeTextFile(String path, String content)", e);
			Logger.e(e);
			return false;
		} finally {
			IOUtils.closeSilently(output);
		}
	}

	/**
	 * Subscribe to a topic.
	 */
	@JavascriptInterface
	public boolean subscribeToTopic(String topic) {
		try {
			// Internal topics cannot be subscribed from script
			if (FrBaseTopics.getInstance().isInternal(topic)) {
				return false;
			}
			FrBaseTopics.getInstance().subscribeToTopic(FrBaseTopics.TopicCategory.USER, topic);
		} catch (Exception e) {
			printJsException(getName(), "subscribeToTopic(String topic)", e);
			Logger.e(e);
			return false;
		}
		return true;
	}

	/**
	 * Unsubscribe from a topic.
	 */
	@JavascriptInterface
	public boolean unsubscribeFromTopic(String topic) {
		try {
			// Internal topics cannot be unsubscribed from script
			if (FrBaseTopics.getInstance().isInternal(topic)) {
				return false;
			}
			FrBaseTopics.getInstance().unsubscribeFromTopic(FrBaseTopics.TopicCategory.USER, topic);
		} catch (Exception e) {
			printJsException(getName(), "unsubscribeFromTopic(String topic)", e);
			Logger.e(e);
			return false;
		}
		return true;
	}

	/**
	 * Set the topics subscribed.
	 */
	@JavascriptInterface
	public boolean setSubscribedTopics(String stringTopics) {
		try {

			// Expects a JSON array of strings, for example ["a","b"]. Input Gson cannot parse
			// returns false.
			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			// Pretty printing affects only output, not how the input is parsed.
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			ArrayList<String> topics = gson.fromJson(stringTopics, type);

			FrBaseTopics.getInstance().setSubscribedTopics(topics);
		} catch (Exception e) {
			printJsException(getName(), "setSubscribedTopics()", e);
			Logger.e(e);
			return false;
		}
		return true;
	}

	/**
	 * Return first info found about kdc connected.
	 * <b>NOTE:</b> This function is deprecated. Please use JSMKdc.getKdcInfo() instead.
	 * @return String containing kdc's information or "{}" if no device is connected
	 */
	@JavascriptInterface
	public String getKDCInfo() {
		this.printJsDeprecated(getName(), "getKdcInfo() Replaced by: JSMKdc.getKdcInfo()");

		String deviceName = KdcBarcodeManager.INSTANCE.getConnectedDeviceName();

		JSKDCDevice kdcDevice = new JSKDCDevice(deviceName);

		// A null or empty device name means no device is connected, and "{}" is returned.
		if (deviceName == null || deviceName.isEmpty()) return "{}";

		Gson gsonSerializer = new GsonBuilder().setPrettyPrinting().create();
		return gsonSerializer.toJson(kdcDevice);
	}

	/**
	 * Check if Bluetooth hardware is available.
	 * @return true if Bluetooth hardware is available, otherwise false
	 */
	@JavascriptInterface
	public boolean isBluetoothAvailable() {
		try {
			// getDefaultAdapter returns null on devices without Bluetooth hardware.
			if ( BluetoothAdapter.getDefaultAdapter() != null) { // Device can use Bluetooth
				return true;
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return false;
	}

	/**
	 * Check if Bluetooth is enabled.
	 * @return true if Bluetooth is enabled, otherwise false
	 */
	@JavascriptInterface
	public boolean isBluetoothEnabled() {
		try {
			// isEnabled is called only when an adapter exists. Any exception from these calls
			// yields false.
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) { // Device can use Bluetooth
				return mBluetoothAdapter.isEnabled();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return false;
	}

	/**
	 * Get the platform name.
	 * @return String. Always "ANDROID" on this platform
	 */
	@JavascriptInterface
	public String getPlatform() {
		return "ANDROID";
	}

	/**
	 * Get the build version of the app.
	 * @return String with the app version
	 */
	@JavascriptInterface
	public String getAppVersion() {
		return "6.1.1.22954";
	}

	/**
	 * Get the API level.
	 * @return Int. For instance: 20
	 */
	@JavascriptInterface
	public int getApiLevel() {
		// Comes from the shared AppGlobalConstant, so it changes only with that constant.
		return AppGlobalConstant.JS_API_LEVEL;
	}

	public static String getName() {
		return "JSMSystem";
	}
}
