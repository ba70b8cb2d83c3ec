/*
 * Fills every settings row once in onCreate and afterwards updates only the printer and reader
 * rows as their pickers return. The connection fields are read inside a try, so a failure there is
 * logged and leaves those rows with their layout text while the rest still fill. Every value goes
 * through setText, which shows "-" for a blank value.
 */
package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.belsaro.mdc.android.advancedfeatures.barcode.kdcbarcode.KdcBarcodeManager;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.dialog.BluetoothKDCPickerDialog;
import com.belsaro.mdc.android.gui.dialog.BluetoothPickerDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings screen (navigation menu "config"): the connection the device works with (user, sync
 * server, area, device id, last sync) and the Bluetooth devices the user chooses among the paired
 * ones: the printer (printerid, "Name [MAC]", as the print jobs read it) and the KDC reader
 * (kdcbtaddress, through KdcBarcodeManager.selectBtDevice). A choice is saved at once in the
 * configuration table; a picker cancelled changes nothing.
 */
public class FrmConfig extends FrmModel {

	private static final String TAG = "FRM_CONFIG";

	private static final String KEY_PRINTER = "printerid";
	private static final String KEY_KDC_READER = "kdcbtaddress";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_config);
		setTitle(R.string.titleConfig);

		AppConfig config = AppConfig.getInstance();
		try {
			AppLogin appLogin = AppLogin.getInstance();
			AppLogin.ConnectionParams connParams = appLogin.getConnectionParams();
			setText(R.id.txtConfigUser, appLogin.getUserParams().getServerUser());
			setText(R.id.txtConfigServer, connParams.getServerBaseUrl());
			setText(R.id.txtConfigArea, connParams.getServerArea());
		} catch (Exception e) {
			Logger.e(e);
		}
		setText(R.id.txtDeviceId, App.getInstance().getDeviceIdAsString());
		// The last sync time is shown formatted; when there has been no sync, formatTimestamp
		// returns an empty string, which setText shows as "-".
		setText(R.id.txtConfigLastSync, formatTimestamp(config.getStringValue("lastsyncdatedone")));

		setText(R.id.txtConfigPrinter, config.getStringValue(KEY_PRINTER));
		setText(R.id.txtConfigKdcReader, config.getStringValue(KEY_KDC_READER));

		findViewById(R.id.rowConfigPrinter).setOnClickListener(v ->
				new BluetoothPickerDialog(this, this::onPrinterSelected, AppConfig.getInstance().getStringValue(KEY_PRINTER)).show());
		findViewById(R.id.rowConfigKdcReader).setOnClickListener(v ->
				new BluetoothKDCPickerDialog(this, AppConfig.getInstance().getStringValue(KEY_KDC_READER), false, this::onKdcReaderSelected).show());
	}

	private void onPrinterSelected(String printer) {
		// A null or empty result is a cancelled picker, and the configuration is left unchanged.
		if (printer == null || printer.isEmpty()) return;
		Logger.d(TAG, KEY_PRINTER + "=" + printer);
		AppConfig.getInstance().setValue(KEY_PRINTER, printer);
		setText(R.id.txtConfigPrinter, printer);
	}

	private void onKdcReaderSelected(String reader) {
		// The choice goes to KdcBarcodeManager, and the row then re-reads kdcbtaddress, so it
		// shows what was stored rather than what was picked.
		KdcBarcodeManager.INSTANCE.selectBtDevice(reader);
		setText(R.id.txtConfigKdcReader, AppConfig.getInstance().getStringValue(KEY_KDC_READER));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	private void setText(int id, String value) {
		TextView view = findViewById(id);
		// Values are shown trimmed; null, empty or whitespace-only values show as "-".
		view.setText(value == null || value.trim().isEmpty() ? "-" : value.trim());
	}

	/** The sync time is stored as yyyyMMddHHmmss (DateTimeUtil.getTimeStampFromDate). */
	private static String formatTimestamp(String ts) {
		try {
			// Empty and "0" both mean no sync has happened yet.
			if (ts == null || ts.trim().isEmpty() || ts.trim().equals("0")) {
				return "";
			}
			// The stored text is parsed with Locale.US and then shown in the device's short date
			// and time style.
			Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(ts.trim());
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
		} catch (Exception e) {
			// A value that does not parse is shown as stored.
			return ts;
		}
	}
}
