package com.dalnedor.android.namirialfea;

import java.util.ArrayList;

/**
 * Collects the graphometric sample points of a signature together with the
 * information about the device used to acquire them.
 * 
 */
public abstract class FCSignatureGraphometric extends SignatureConfig {

	/**
	 * Not assigned anywhere in this class; origin below holds the sample origin.
	 */
	CertificateInfo screenOrigin;
	
	/** Origin of the sample coordinates */
	Origin origin;

	protected FCUtils.Device device;
	private boolean fingerEnabled = true;
	protected GraphometricData graphometricData;

	private ArrayList<SignaturePoint2> points;

	public static class CoordinatesSystem{
		/** The coordinates origin is in the TOP-LEFT corner */
		public static final int TOP_LEFT = 1;
		/** The coordinates origin is in the BOTTOM-LEFT corner */
		public static final int BOTTOM_LEFT = 2;
	}

	public class Origin{
		int x, y, pressure;
	}
	
	/**
	 * Origin starts at (0, 0, 0); a null device is resolved lazily in prepareSampleSet.
	 */
	public FCSignatureGraphometric(FCUtils.Device device) {
		setOrigin(0, 0, 0);
		this.device = device;
	}

	public final void setFingerEnabled(boolean isFingerEnabled) {
		this.fingerEnabled = isFingerEnabled;
	}

	public final boolean getFingerEnabled() {
		return fingerEnabled;
	}

	/** Size of the capture area in pixels: describes the digitizer for the biometric data. */
	public final void setSize(int width, int height) {
		prepareSampleSet(width, height);
	}

	/** Colour of the signature strokes. */
	public final void setColor(int red, int green, int blue) {
		setOrigin(red, green, blue);
	}

	public final void setOrigin(int x, int y, int pressure) {
		if (origin == null) {
			origin = new Origin();
		}
		origin.x = x;
		origin.y = y;
		origin.pressure = pressure;
	}

	/**
	 * Returns false and leaves graphometricData unchanged when no device can be found. Example:
	 * 1080 px over 68 mm gives 1080 / 2.677 = 403 ppi, stored as 40300; the area size is also
	 * passed scaled by 100, matching the x100 sample coordinates.
	 */
	public final boolean prepareSampleSet(int areaWidth, int areaHeight) {

		if(device == null){
			device = FCUtils.getDevice();
		}
		if (device != null) {

			double sw = device.width_mm, sh = device.height_mm;
			int ssx = device.width, ssy = device.height;
			// pixels per inch (0.03937 inches per mm), scaled by 100
			int resolution = (int) (device.width
					/ (device.width_mm * 0.03937f)) * 100;
			// Levels are counted from zero, so 1024 levels give a maximum value of 1023.
			int pressure_levels = device.pressure_levels - 1;
			String deviceName = device.friendlyName;

			graphometricData = new GraphometricData(sw, sh, ssx, ssy, resolution,
					areaWidth, areaHeight, areaWidth * 100, areaHeight * 100,
					pressure_levels, deviceName);
			return true;

		}

		return false;
	}

	/**
	 * Points are only appended and never cleared here, so a new signature needs a new instance.
	 */
	public final void addPoint(float x, float y, float pressure,
			long timestamp) {

		if (points == null) {
			points = new ArrayList<SignaturePoint2>();
		}

		points.add(new SignaturePoint2(x, y, pressure, timestamp));

	}

	/**
	 * Returns null, not empty arrays, when no point was ever added.
	 */
	protected final StrokeArrays buildSamples() {
		return points != null ? new StrokeArrays(points) : null;
	}

	public class StrokeArrays {
		/**
		 * Coordinates are stored as integer hundredths: 12.345 becomes 1234. Pressure is scaled by
		 * the full level count, so 1.0 with 1024 levels gives 1024, one above pressure_levels - 1.
		 * Times are offsets from the first point, and a gap longer than about 24.8 days overflows
		 * the int.
		 */
		private StrokeArrays (ArrayList<SignaturePoint2> points) {
			if (points != null) {
				long time_of_first = 0;
				int size = points.size();
				xs = new int[size];
				ys = new int[size];
				timeOffsets = new int[size];
				pressures = new int[size];
				int i = 0;

				for (SignaturePoint2 point : points) {
					xs[i] = (int) (point.x * 100);
					ys[i] = (int) (point.y * 100);
					// Reads device from the outer instance, so prepareSampleSet or the constructor
					// must have set it, or this throws.
					pressures[i] = (int) (point.pressure * device.pressure_levels);
					if (i == 0) {
						time_of_first = point.timestamp;
					}
					timeOffsets[i] = (int) (point.timestamp - time_of_first);
					++i;
				}
			}
		}

		private FCSignatureGraphometric owner = FCSignatureGraphometric.this;
		int[] xs, ys, timeOffsets, pressures;
	}
}
