package com.honeywell.camera1;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.honeywell.barcode.CapturedImage;
import com.honeywell.misc.HSMLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Manager class that is responsible for managing the Camera
 * 
 */
@SuppressWarnings("ALL")
public class Camera_1_Manager {

	/**
	 * Single shared instance, created lazily by getInstance and cleared by destroyInstance. Both
	 * are unsynchronized, so creation is expected to happen from one thread.
	 */
	private static Camera_1_Manager instance;

	// The rear and front facing camera device indexes
	private int rearFacingCameraIndex;
	/**
	 * Both indexes stay -1 until exploreCameraOptions finds a camera with that facing. When
	 * several cameras share a facing, the highest index wins.
	 */
	private int frontFacingCameraIndex;

	// Use the front/back facing camera device
	private Boolean useFrontFacingCamera;
	private Boolean isCameraOpen;

	/**
	 * This is -1 until a camera is opened. The default open path records 0 and the front-facing
	 * path records the actual index. It is passed to getDisplayOrientation to look up the sensor
	 * orientation.
	 */
	private int openCameraIndex;
	private Camera camera;
	/**
	 * Parameters are kept per facing so that switching cameras and reopening restores each
	 * camera's own settings instead of reapplying the defaults.
	 */
	private Camera.Parameters savedFrontCameraSettings;
	private Camera.Parameters savedRearCameraSettings;
	private Context appContext;
	private Boolean isFlashEnabled;

	// The number of decode tries performed between auto-focus attempts
	private static int DECODES_PER_AF = 8;

	// The size of the current preview
	private Camera.Size currentPreviewSize;

	private Camera.PictureCallback fullPictureCallback;

	// Does the camera need to stay initialized when the layer is stopped? If so, we do not re-open if for every appear.
	public boolean keepCameraInitialized;

	// true, if the current camera supports auto-focus
	public boolean isAutoFocusSupported;

	// true, if focus mode is set to FOCUS_CONTINUOUS
	public boolean isFocusModeContinuous;

	// true, if we have initialized the camera with default settings already
	private boolean isCameraDefaulted;

	/**
	 * This buffer is handed to the camera with addCallbackBuffer and must be re-added after every
	 * frame. It is sized for the largest allowed preview: 1920*1080*3/2 = 3,110,400 bytes, one
	 * full NV21 frame at 1080p.
	 */
	public byte[] previewBuffer;

	private CapturedImage lastImage;
	private CapturedImage lastDecodedImage;

	/**
	 * The constructor opens the camera immediately, so the first getInstance call already holds
	 * the device.
	 */
	private Camera_1_Manager(Context context) {
		useFrontFacingCamera = false;
		isCameraOpen = false;
		isFlashEnabled = false;
		openCameraIndex = -1;
		rearFacingCameraIndex = -1;
		frontFacingCameraIndex = -1;

		currentPreviewSize = null;

		fullPictureCallback = null;
		keepCameraInitialized = true;

		isAutoFocusSupported = false;
		isFocusModeContinuous = false;
		isCameraDefaulted = false;

		// Maximum 2MP preview picture size
		previewBuffer = new byte[1920*1080*3/2];
		lastImage = new CapturedImage();
		lastDecodedImage = new CapturedImage();

		HSMLog.trace();

		appContext = context;
		openCamera();
	}

	/**
	 * The context is only used on the first call. Later calls return the existing instance
	 * whatever context is passed.
	 */
	public static Camera_1_Manager getInstance(Context context) {
		if (instance == null) {
			instance = new Camera_1_Manager(context);
		}
		return instance;
	}

	/**
	 * The camera is closed before the reference is dropped so the device is released. The next
	 * getInstance creates and opens a fresh manager.
	 */
	public static void destroyInstance() {
		HSMLog.trace();

		if (instance != null) {
			instance.closeCamera();
			instance = null;
		}
	}

	public Boolean isCameraOpen() {
		return isCameraOpen;
	}

	public int getOpenCamera_1_Index() {
		return openCameraIndex;
	}

	// Get the instance of the Camera used by this manager
	public Camera getCamera_1_Manager() {
		return camera;
	}

	// There are times when we do not want to perform as many auto-focus attempts. this allows you to set
	// how  many times we try to decode before we perform an auto-focus attempt.
	public void setDecoderAttemptsPerAFCycle(int attemptCount) {
		// Negative counts are ignored. A count of 0 or 1 makes every failed decode trigger an
		// auto-focus request.
		if (attemptCount >= 0) {
			DECODES_PER_AF = attemptCount;
		}
	}

	// Get the number of decodes that will be attempted between periodic attempts to focus
	public int getDecoderAttemptsPerAFCycle() {
		return DECODES_PER_AF;
	}

	/**
	 * This does nothing if a camera is already open. The first successful open applies the
	 * defaults; later opens restore the settings saved by closeCamera.
	 */
	public void openCamera() {
		HSMLog.trace();

		try {
			if (!isCameraOpen) {
				exploreCameraOptions();

				// With only one facing available, the requested facing is overridden. With no
				// cameras at all, it returns and nothing is marked open.
				if (frontFacingCameraIndex >= 0 && rearFacingCameraIndex == -1) {
					// This device only has a front facing camera
					useFrontFacingCamera = true;
				} else if (frontFacingCameraIndex == -1 && rearFacingCameraIndex >= 0) {
					// This device does not have a front facing camera
					useFrontFacingCamera = false;
				} else if (frontFacingCameraIndex == -1 && rearFacingCameraIndex == -1) {
					// We do not have any cameras?
					return;
				}

				Boolean bHasOpened = false;

				// Open front facing camera based on user request (if device and user have it)
				if (useFrontFacingCamera) {
					// If no front-facing camera opens, the code falls through to the default
					// camera below.
					bHasOpened = openFrontFacingCameraIfAvailable();
				}

				// Open the default camera if we could not/should not open a front facing camera?
				if (!bHasOpened) {
					String openFails  = "Camera Open Fails = ";
					int retValue = 0;
					camera = null;
					// The default camera is tried up to 10 times, one second apart, because
					// another process may still hold it. This blocks the calling thread for up to
					// about 10 seconds.
					while (retValue < 10)
					{
						try
						{
							retValue++;

							HSMLog.d("Opening camera");
							camera = Camera.open();
							break;
						} catch (Exception e) {
							// Camera may be locked by another application. wait for it
							HSMLog.d("HSMLog", openFails + retValue);
							Thread.sleep(1000);
						}
					}

					if (camera == null) {
						return;
					}

					openCameraIndex = 0;
				}

				// At this point, we have opened a camera!!
				isCameraOpen = true;

				// Defaults are applied only once per manager. After that, each reopen reapplies
				// the parameters saved for the current facing.
				if (!isCameraDefaulted) {
					setDefaultSettings();
					isCameraDefaulted = true;
				} else {
					applySavedCameraParameters();
				}
			}

		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	public void closeCamera() {
		HSMLog.trace();

		try {
			// Parameters are saved before release because getParameters cannot be read from a
			// released camera.
			saveCameraParameters();

			if (camera != null) {
				camera.release();
				isCameraOpen = false;
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	public void reopenCamera() {
		HSMLog.trace();

		closeCamera();
		openCamera();
	}

	public Camera.Size getCurrentPreviewSize() {
		HSMLog.trace();

		// When the camera is open, the live parameters are returned. Otherwise the size chosen in
		// setDefaultSettings is returned, which is null if defaults never ran.
		if (camera != null && isCameraOpen) {
			return camera.getParameters().getPreviewSize();
		} else if (currentPreviewSize != null) {
			return currentPreviewSize;
		}

		return null;
	}

	public void switchToFrontFacingCamera(Boolean useFront) {
		HSMLog.trace();

		// This reopens only when the requested facing differs from the current one, so repeated
		// calls with the same value do not cycle the camera.
		if (useFront == true && useFrontFacingCamera == false) {
			closeCamera();
			useFrontFacingCamera = true;
			openCamera();
		} else if (useFront == false && useFrontFacingCamera == true) {
			closeCamera();
			useFrontFacingCamera = false;
			openCamera();
		}
	}

	public Boolean usingFrontCamera() {
		return useFrontFacingCamera;
	}

	/**
	 * This must be called with an open camera. If no size passes the filters, the first supported
	 * size is returned.
	 */
	public Camera.Size getOptimalPreviewSize() {
		HSMLog.trace();

		// Camera is open here, so pick optimal resolution with same aspect ratio as device
		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> resolutionList = params.getSupportedPreviewSizes();

		// Default to first size in case we cannot find anything
		Camera.Size previewSize = resolutionList.get(0);

		try {
			Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point displaySize;
			// The display is normalized to landscape (long side over short side) so its aspect
			// ratio is comparable with preview sizes, which are reported as width greater than
			// height.
			displaySize = new Point(Math.max(display.getWidth(), display.getHeight()), Math.min(display.getWidth(), display.getHeight()));

			float displayAspectRatio = (float) displaySize.x / (float) displaySize.y;

			int nDiff = Integer.MAX_VALUE;
			for (Camera.Size nextSize : resolutionList) {
				float nextAspectRatio = (float) nextSize.width / (float) nextSize.height;
				int nextArea = nextSize.width * nextSize.height;
				// The score is the distance from 1,000,000 pixels. Because of the first test
				// below, only areas of at most 921,600 pixels (1,000,000 - 78,400) pass, and the
				// largest passing area wins.
				int nNewDiff = 1000000 - nextArea;

				// Accepted areas run from 307,200 to 921,600 pixels, with an aspect ratio within
				// 0.4 of the display. For example, 1280x720 = 921,600 scores 78,400 and beats
				// 640x480, which scores 692,800.
				if (nNewDiff < 78400 || // ~75K pixs is a fraction of a MP
						nextArea > 2073600 || // ~2MP, which is the max img size for our collection engine
						nextArea < 307200 || // (480x640) it is 307,200 pixels.
						Math.abs(displayAspectRatio - nextAspectRatio) > .4f) {
					continue;
				}

				nNewDiff = Math.abs(nNewDiff);
				if (nNewDiff < nDiff) {
					nDiff = Math.abs(nNewDiff);
					previewSize = nextSize;
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}

		return previewSize;
	}

	public boolean isFlashEnabled() {
		HSMLog.trace();
		return isFlashEnabled;
	}

	public void enableFlash(boolean enable) {
		HSMLog.trace();

		try {
			Camera.Parameters params = camera.getParameters();

			if (enable) {
				List<String> flashModes = params.getSupportedFlashModes();

				// When the flash mode list is null, parameters are written back unchanged and
				// isFlashEnabled keeps its previous value.
				if (flashModes != null) {
					// Torch is preferred because it stays lit during preview. FLASH_MODE_ON is
					// only the fallback.
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						isFlashEnabled = true;
					} else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						isFlashEnabled = true;
					} else {
						isFlashEnabled = false;
					}
				}
			} else {
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				isFlashEnabled = false;
			}

			camera.setParameters(params);

		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Set the focus mode of the camera
	 *
	 * @param focusMode the mode you want to auto focus
	 */
	public void setAutofocus(String focusMode) {
		try {
			Camera.Parameters params = camera.getParameters();
			HSMLog.d("Changing focus from: "+params.getFocusMode()+" to "+focusMode);
			params.setFocusMode(focusMode);

			camera.setParameters(params);

			// This flag stops the preview layer from issuing periodic auto-focus requests while
			// the camera focuses on its own.
			if (focusMode.toLowerCase().contains("continuous")) {
				isFocusModeContinuous = true;
			} else {
				isFocusModeContinuous = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Return the last camera frame image, regardless of if it decoded, or not
	public CapturedImage getLastImage() {
		return lastImage;
	}

	//Return the last camera frame image that decoded
	public CapturedImage getLastDecodedImage() {
		return lastDecodedImage;
	}

	/**
	 * The array is stored by reference, not copied, so the caller must not reuse it for a later
	 * frame.
	 */
	public void setLastImage(byte[] rawData, int width, int height, int lineDelta) {
		lastImage.rawData = rawData;
		lastImage.width = width;
		lastImage.height = height;
		lastImage.lineDelta = lineDelta;
	}

	public void setLastDecodedImage(byte[] rawData, int width, int height, int lineDelta) {
		lastDecodedImage.rawData = rawData;
		lastDecodedImage.width = width;
		lastDecodedImage.height = height;
		lastDecodedImage.lineDelta = lineDelta;
	}

	public void adjustCameraDisplayOrientation(int rotation) {
		HSMLog.trace();

		// Convert surface rotation constants to degrees
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		try {
			// If getDisplayOrientation fails it returns -1, which setDisplayOrientation rejects.
			// The exception is then logged here.
			int cameraOrientation = getDisplayOrientation(openCameraIndex, degrees);

			camera.setDisplayOrientation(cameraOrientation);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	// set a callback for when the full-size picture is taken
	public void setFullFrameCallback(Camera.PictureCallback callback) {
		HSMLog.trace();
		fullPictureCallback = callback;
	}

	public void takeFullSizePicture() {
		HSMLog.trace();

		try {
			camera.takePicture(null, null, fullPictureCallback);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * stop auto focusing by switching to the most distant focal length
	 */
	public void killAutofocus() {
		try {
			camera.cancelAutoFocus();

			Camera.Parameters params = camera.getParameters();

			// What focus mode are we in?
			String currentFocusMode = params.getFocusMode();

			// Change the focus to infinity
			List<String> ops = params.getSupportedFocusModes();
			// The focus is pushed away from the current mode and then the original mode is written
			// back, so the lens is released without losing the configured focus mode.
			if (ops.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
			} else if (ops.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (ops.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}

			camera.setParameters(params);

			// Restore the original settings
			params.setFocusMode(currentFocusMode);
			camera.setParameters(params);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	private void saveCameraParameters() {
		try {
			if (camera != null) {
				if (useFrontFacingCamera) {
					savedFrontCameraSettings = camera.getParameters();
				} else {
					savedRearCameraSettings = camera.getParameters();
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	private void applySavedCameraParameters() {
		try {
			if (useFrontFacingCamera) {
				if (savedFrontCameraSettings != null) {
					camera.setParameters(savedFrontCameraSettings);
				}
			} else if (savedRearCameraSettings != null) {
				camera.setParameters(savedRearCameraSettings);
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	/**
	 * Set the default format and anything else we need to
	 */
	private void setDefaultSettings() {
		HSMLog.trace();

		try {
			Camera.Parameters param = camera.getParameters();

			// Devices whose model contains "glass" get the first supported preview size and a
			// fixed 30 fps, skipping the optimal-size and ISO selection.
			if (Build.MODEL.toLowerCase(Locale.ENGLISH).contains("glass")) {
				HSMLog.d("Google Glass Detected!");
				Camera.Size size = param.getSupportedPreviewSizes().get(0);
				param.setPreviewSize(size.width, size.height);
				currentPreviewSize = size;

				// Frame rates are in thousandths of a frame per second, so 30000 means 30 fps.
				param.setPreviewFpsRange(30000, 30000);
			} else {
				// Use optimized size instead of largest size
				Camera.Size previewSize = getOptimalPreviewSize();
				param.setPreviewSize(previewSize.width, previewSize.height);
				HSMLog.d("Preview: " + previewSize.width + "x" + previewSize.height);
				currentPreviewSize = previewSize;

				setHighestFrameRate(param);

				// "iso-values" and "iso" are vendor keys that not all devices report. ISO 800 is
				// selected only when it is listed, in either the "800" or the "ISO800" spelling.
				String value = param.get("iso-values");
				if (value != null) {
					String[] valuelist = value.split(",");
					if (valuelist != null && valuelist.length > 0) {
						for (String tmp : valuelist) {
							if (tmp.equals("800") || tmp.toUpperCase().equals("ISO800")) {
								param.set("iso", tmp);
								break;
							}
						}
					}
				}
			}

			setFocusArea(param);

			// Time to set the autofocus mode
			List<String> focusModes = param.getSupportedFocusModes();
			if (focusModes != null) {
				// Macro is preferred over auto for close-range scanning. If neither is supported,
				// isAutoFocusSupported stays false and no periodic focusing happens.
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
					param.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
					isAutoFocusSupported = true;
				} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					isAutoFocusSupported = true;
				}
			}

			// Set the pixel format
			List<Integer> previewFormats = param.getSupportedPreviewFormats();
			// The preview layer reads the first width*height bytes as the luminance plane. That
			// layout holds for NV21.
			if (previewFormats != null && previewFormats.contains(ImageFormat.NV21)) {
				param.setPreviewFormat(ImageFormat.NV21);
			}

			// If supported, set the current preview zoom to 0
			if (param.isZoomSupported()) {
				param.setZoom(0);
			}

			// Configure the picture size
			List<Camera.Size> pictureSize = param.getSupportedPictureSizes();
			if (pictureSize != null && pictureSize.size() > 0) {
				Camera.Size currentPictureSize = param.getSupportedPictureSizes().get(0);
				param.setPictureSize(currentPictureSize.width, currentPictureSize.height);
				HSMLog.d("Picture: " + currentPictureSize.width + "x" + currentPictureSize.height);
			}

			// Set the JPEG quality (1-100)
			param.setJpegQuality(100);

			// The defaults are stored before setParameters, so they are kept as the saved settings
			// even if the device rejects them.
			if (useFrontFacingCamera) {
				savedFrontCameraSettings = param;
			} else {
				savedRearCameraSettings = param;
			}

			camera.setParameters(param);

		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	private void setHighestFrameRate(Camera.Parameters params) {
		try {
			// Set highest fps frame rate
			List<int[]> fps = params.getSupportedPreviewFpsRange();
			if (fps != null) {
				// The last range in the supported list is taken as the highest.
				int[] maxFps = fps.get(fps.size() - 1);
				params.setPreviewFpsRange(maxFps[0], maxFps[1]);
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	private void setFocusArea(Camera.Parameters param) {
		try {
			// Focus areas use the range (-1000,-1000) to (1000,1000); focus on the middle third of the frame
			if (param.getMaxNumFocusAreas() > 0) {
				List<Camera.Area> focusArea = new ArrayList<>();
				// This spans a third of each axis on the -1000 to 1000 grid, at the maximum weight
				// of 1000.
				Rect area = new Rect(-333, -333, 333, 333);
				focusArea.add(new Camera.Area(area, 1000));
				param.setFocusAreas(focusArea);
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	private int getDisplayOrientation(int cameraId, int degrees) {
		try {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, cameraInfo);
			int result;
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Front camera: add the sensor orientation to the display rotation, then negate to
				// undo mirroring. For example, orientation 270 at 0 degrees gives 270, then 90.
				result = (cameraInfo.orientation + degrees) % 360;
				result = (360 - result) % 360;  // compensate the mirror
			} else { // back-facing
				// Back camera: sensor orientation minus display rotation. For example, 90 - 90
				// gives 0. Adding 360 keeps the result non-negative before the modulo.
				result = (cameraInfo.orientation - degrees + 360) % 360;
			}
			return result;
		} catch (Exception e) {
			HSMLog.e(e);
			return -1;
		}
	}

	private Boolean openFrontFacingCameraIfAvailable() {
		try {
			// The first front-facing camera found is opened, which may differ from the
			// frontFacingCameraIndex chosen by exploreCameraOptions.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					camera = Camera.open(i);
					openCameraIndex = i;
					return true;
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}

		return false;
	}

	private void exploreCameraOptions() {
		try {
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontFacingCameraIndex = i;
				} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					rearFacingCameraIndex = i;
				}
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
}
