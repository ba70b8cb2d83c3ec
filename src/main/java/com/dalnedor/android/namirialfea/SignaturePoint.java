package com.dalnedor.android.namirialfea;

public class SignaturePoint {
	double x;
	double y; 
	int count; 
	int size; 
	int capacity; 
	int start; 
	int end; 
	int step; 
	int offset; 
	int limit;
	int index;
	String label;
	byte flag;

	/**
	 * capacity is always 200 and flag is always 1, whatever the arguments.
	 */
	public SignaturePoint( double x,double y, int count, int size, int start, int end, int step, int offset, int limit,   int index, String label) {
		this.x=x;
		this.y=y;
		this.count = count;
		this.size = size;
		this.capacity = 200;
		this.start = start;
		this.end = end;
		this.step = step;
		this.offset = offset;
		this.limit = limit;
		this.index = index;
		this.label = label;
		this.flag = 1;
	}

	// Names the signing code (BiometricData.kt, Sign.kt) reads these values by.
	public double getScreenWidthMM() { return x; }
	public double getScreenHeightMM() { return y; }
	public int getScreenWidthDefault() { return count; }
	public int getScreenHeightDefault() { return size; }
	public int getSamplesRate() { return capacity; }
	public int getResolution() { return start; }
	public int getSignatureAreaWidth() { return end; }
	public int getSignatureAreaHeight() { return step; }
	public int getMaxX() { return offset; }
	public int getMaxY() { return limit; }
	public int getMaxPressure() { return index; }
	public String getDeviceName() { return label; }
	public String getDeviceModel() { return label; }
	/** Coordinate origin: FCSignatureGraphometric.CoordinatesSystem (1 top-left, 2 bottom-left). */
	public int getMode() { return flag; }
	/** Sample coordinates span 0..maxX and 0..maxY. */
	public int getXResolution() { return offset; }
	public int getYResolution() { return limit; }
	/** Nominal pressure: the full scale of the device. */
	public int getPressure() { return index; }
	/** Divides a sample pressure down to 0..8 for the stroke width. */
	public int getPressureDivisor() { return Math.max(1, index / 8); }

}
