/*
 * Builds and shows an About dialog for a FrmModel host: version, device id, user name, a
 * privacy-and-terms panel and an optional reactivation link. Two hidden tap counters sit on it.
 * Five taps on the version text open a data-usage dialog with the database file size and the count
 * and total size of every file under the download folder. Five taps on the device id start the
 * debug database server, but only on a debuggable build. The counters are fields, so taps add up
 * across repeated show calls on the same instance. The link's visibility is read when show runs,
 * so setReActivationLinkVisible must be called first.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialog;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.debugdb.DebugDB;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppResources;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.gui.helper.PrivacyAndTerms;
import com.belsaro.mdc.android.log.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public class AboutDialog {

	/**
	 * Tapping the version text this many times opens the data-usage dialog.
	 */
	private static final int CLICK_COUNT_TO_SHOW_INFO = 5;
	/**
	 * Tapping the device id this many times starts the debug database server on debuggable builds.
	 */
	private static final int CLICK_COUNT_TO_ENABLE_DEBUG_DB = 5;

	private FrmModel frmModel;
	private LayoutInflater inflater = null;
	private CustomDialog mDialog = null;
	private boolean mActivationButtonVisible = true;
	/**
	 * Both counters go back to 0 when they reach their limit, so the next round needs another full
	 * five taps.
	 */
	private int mAndroidIdClickCountToEnableDebugDb = 0;
	private int mAndroidVerClickCountToShowInfo 	= 0;

	public AboutDialog(FrmModel frmModel) {
		this.frmModel = frmModel;

		inflater = (LayoutInflater) frmModel.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only read inside show, so it has no effect on a dialog already shown.
	 */
	public void setReActivationLinkVisible(boolean visible) {
		mActivationButtonVisible = visible; 
	}

	public void show() {
		String title = "";

		View view = inflater.inflate(R.layout.dialog_about, null);

		TextView txtVersion = view.findViewById(R.id.txtVersion);
		txtVersion.setText("Ver. 6.1.1.22954 - API Level 20");
		txtVersion.setOnClickListener(v -> {
			mAndroidVerClickCountToShowInfo++;
			// The fifth tap brings the count to 5, resets it and opens the detail dialog; the
			// sixth tap starts over at 1.
			if (mAndroidVerClickCountToShowInfo >= CLICK_COUNT_TO_SHOW_INFO) {
				mAndroidVerClickCountToShowInfo = 0;
				showDetailDialog();
			}
		});
		TextView txtDeviceId = view.findViewById(R.id.txtDeviceId);
		txtDeviceId.setText("Device ID: " + App.getInstance().getDeviceIdAsString());
		txtDeviceId.setOnClickListener(v -> {
			mAndroidIdClickCountToEnableDebugDb++;
			if (mAndroidIdClickCountToEnableDebugDb >= CLICK_COUNT_TO_ENABLE_DEBUG_DB) {
				mAndroidIdClickCountToEnableDebugDb = 0;

				// On a non-debuggable build the counter still resets, but nothing starts and no
				// toast appears.
				if ((frmModel.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					DebugDB.start();
					frmModel.showToast("Debug DB started");
				}
			}
		});

		TextView txtBuild = view.findViewById(R.id.txtBuild);
		txtBuild.setText("");

		AppLogin.UserParams userParams = AppLogin.getInstance().getUserParams();
		String username = userParams.getEmail();
		// An empty email falls back to the server user name.
		if (username.length() == 0) {
			username = userParams.getServerUser();
		}

		TextView txtUsername = view.findViewById(R.id.txtUsername);
		txtUsername.setText(username);

		TextView txtReActivate = view.findViewById(R.id.txtLinkReactivate);
		txtReActivate.setVisibility(mActivationButtonVisible ? View.VISIBLE : View.GONE);

		PrivacyAndTerms.setPrivacyAndTermsPanel(frmModel, view, PrivacyAndTerms.Type.ABOUT, null);

		// If the customization lookup throws, the title stays the empty string.
		try {
			title = AppGuiCustomization.getInstance().getActionBarTitle();
		} catch (Exception e) {}

		// Any failure while building or showing is only logged and leaves mDialog null.
		try {
			CustomDialogBuilder builder = new CustomDialogBuilder(frmModel);

			builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
			builder.setTitle(title);
			builder.setView(view);
			builder.setCancelable(true);
			builder.setPositiveButton(frmModel.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.cancel();
					dialog.dismiss();
				}
			});

			mDialog = builder.show();
		} catch (Exception e) {
			Logger.e(e);
		}

		// Set after show so it can use mDialog; if the dialog failed to build, taps on the link do
		// nothing. The About dialog is closed before the activation dialog opens.
		txtReActivate.setOnClickListener(v -> {
			if (mDialog != null) {
				mDialog.dismiss();
				new ActivationDialog(frmModel).show();
			}
		});
	}

	private void showDetailDialog() {
		// Groups digits in threes, so 1234567 prints as "1,234,567" with the locale's group
		// separator.
		DecimalFormat formatter = new DecimalFormat("###,###,###,###");
		StringBuilder message = new StringBuilder();
		long fileSize = 0;
		int numFiles = 0;


		// Database size
		File file = frmModel.getDatabasePath(AppDb.getInstance().getDatabaseName());
		message.append("Database file size: " +  humanReadableByteCount(FileUtils.sizeOf(file), true) + "<br/><br/>");


		// Files
		file = new File(AppResources.getDownloadFolder());
		// A missing download folder leaves both the count and the total at 0.
		if(file.exists() && file.isDirectory()) {
			// With null extensions and recursion on, commons-io lists files of every type in all
			// subfolders, and the isFile check keeps only regular files.
			Iterator<File> filesIterator = FileUtils.listFiles(file, null, true).iterator(); 
			while (filesIterator.hasNext()) {
				File fileCursor = filesIterator.next();
				if(fileCursor.isFile()) {
					numFiles++;
					fileSize+=FileUtils.sizeOf(fileCursor);
				}
			}
		}
		message.append("Files count: " + formatter.format(numFiles) + "<br/>");
		message.append("Total size: " + humanReadableByteCount(fileSize, true) + "<br/>\n");

		// Show
		frmModel.showDialog("Data occupation", message.toString(), frmModel.getResources().getString(R.string.ok));
	}

	/**
	 * With si, 999 gives "999 B" and 1500 gives exp 1, prefix "k" and "1.5 kB". Without si, 2048
	 * gives exp 1, prefix "Ki" and "2.0 KiB".
	 */
	private String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		// The ratio of the logs is the power of the unit that fits below bytes, rounded down by
		// the cast.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
