package com.dalnedor.android.namirialfea;

/**
 * Plain holder with no behaviour.
 */
class DeviceInfo {
	String model;
	int vendorId;
	int productId;
	int versionMajor;
	int versionMinor;
	int revision;
}
