package com.dalnedor.android.namirialfea;

/**
 * Description of the digitizer a signature was captured on (screen size in mm and pixels,
 * resolution, signature area, coordinate and pressure ranges, device name), as written into the
 * biometric data of the signed PDF.
 */
public class GraphometricData extends SignaturePoint {

	public GraphometricData(double screenWidthMM, double screenHeightMM, int screenWidth, int screenHeight,
							int resolution, int areaWidth, int areaHeight, int maxX, int maxY,
							int maxPressure, String deviceName) {
		// Every value passes to SignaturePoint as given; this subclass adds no state or behaviour
		// of its own.
		super(screenWidthMM, screenHeightMM, screenWidth, screenHeight, resolution, areaWidth, areaHeight,
				maxX, maxY, maxPressure, deviceName);
	}
}
