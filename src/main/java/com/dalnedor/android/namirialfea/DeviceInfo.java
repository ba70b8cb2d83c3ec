package com.dalnedor.android.namirialfea;

/**
 * Plain holder with no behaviour.
 */
public class DeviceInfo {
	String model;
	int vendorId;
	int productId;
	int versionMajor;
	int versionMinor;
	int revision;

	// Placement of the signature on the page (SignatureConfig.setRect): x, y, width, height in
	// PDF units, 1-based page, field name.
	int left;
	int top;
	int right;
	int bottom;
	int page;
	String field;

	public int getX() { return left; }
	public int getY() { return top; }
	public int getWidth() { return right; }
	public int getHeight() { return bottom; }
}
