package it.custom.printer.api.android;

import android.bluetooth.BluetoothDevice;

import it.custom.printer.api.android.connection.BluetoothConnection;
import it.custom.printer.api.android.logging.Logger2;
import it.custom.printer.api.android.models.PrinterFactory;

/**
 * Entry point of the Custom printer API: opens the link to a printer, asks it for its model id
 * and hands back the matching model driver (PrinterFactory).
 */
public class CustomAndroidAPI {

	/** Switches the API's own log (tag "CUSTOM") on or off. */
	public static void EnableLogAPI(boolean enable) {
		Logger2.setEnabled(enable);
	}

	public static String getAPIVersion() {
		return it.custom.printer.api.android.version.ApiVersion.VERSION;
	}

	/**
	 * Connects to a paired Bluetooth printer and returns its driver.
	 *
	 * @throws CustomException 3 when the link can't be opened, 4 when the printer doesn't answer,
	 *                         9 when its model is not supported
	 */
	public CustomPrinter getPrinterDriverBT(BluetoothDevice device) throws CustomException {
		// Code 2 is raised before any connection is opened.
		if (device == null) throw new CustomException(2L, "No Bluetooth device");
		BluetoothConnection connection = new BluetoothConnection();
		int modelId = connection.openBluetooth(device);
		return driverFor(modelId, connection);
	}

	private CustomPrinter driverFor(int modelId, it.custom.printer.api.android.connection.PrinterConnection connection) throws CustomException {
		// Logged before the check, so unsupported ids appear in the log too.
		Logger2.info("Printer model id: " + modelId);
		// A negative id never reaches the factory; it ends as code 9 like an unknown model.
		CustomPrinter printer = modelId < 0 ? null : PrinterFactory.createPrinter(modelId, connection);
		if (printer == null) {
			// The link is closed before throwing, and a failing close is ignored so the caller
			// sees code 9.
			try { connection.close2(); } catch (CustomException e) { }
			throw new CustomException(9L, "Printer not Recognized or Supported (id " + modelId + ")");
		}
		return printer;
	}
}
