package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings screen (navigation menu "config"): the connection the device works with (user, sync
 * server, area, device id, last sync) and the user's own choices: sync when the app comes back to
 * the foreground (synconresume) and show the report at the end of a sync (guicustomshowsyncreport).
 * A choice is saved at once in the configuration table; a later sync may bring the server's value.
 */
public class FrmConfig extends FrmModel {

	private static final String TAG = "FRM_CONFIG";

	static final String KEY_SYNC_ON_RESUME = "synconresume";
	static final String KEY_SHOW_SYNC_REPORT = "guicustomshowsyncreport";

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
		setText(R.id.txtConfigLastSync, formatTimestamp(config.getStringValue("lastsyncdatedone")));

		bindSwitch(R.id.swConfigSyncOnResume, KEY_SYNC_ON_RESUME);
		bindSwitch(R.id.swConfigShowSyncReport, KEY_SHOW_SYNC_REPORT);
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
		view.setText(value == null || value.trim().isEmpty() ? "-" : value.trim());
	}

	private void bindSwitch(int id, final String key) {
		CompoundButton view = findViewById(id);
		view.setChecked(AppConfig.getInstance().getBooleanValue(key));
		view.setOnCheckedChangeListener((button, checked) -> {
			Logger.d(TAG, key + "=" + checked);
			AppConfig config = AppConfig.getInstance();
			config.setValue(key, checked);
			config.notifyChange();
		});
	}

	/** The sync time is stored as yyyyMMddHHmmss (DateTimeUtil.getTimeStampFromDate). */
	private static String formatTimestamp(String ts) {
		try {
			if (ts == null || ts.trim().isEmpty() || ts.trim().equals("0")) {
				return "";
			}
			Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(ts.trim());
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
		} catch (Exception e) {
			return ts;
		}
	}
}
