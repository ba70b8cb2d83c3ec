package com.belsaro.mdc.android.app;

import android.content.Intent;
import android.net.Uri;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;

/**
 * Tells the user when a newer version of the app is published. The sync server announces it in the
 * configuration table: "appupdateversion" (dotted version, e.g. 6.1.2.23010) and "appupdateurl"
 * (where to download it). When the announced version is newer than this one, checkUpdate asks once
 * per run whether to download it and opens the URL.
 */
public class AppUpdater {

    private static final String TAG = "APP_UPDATER";
    /**
     * Compared against "appupdateversion"; must change with each release, or an older announced
     * version looks new.
     */
    public static final String APP_VERSION = "6.1.1.22954";
    private static final String CONFIG_VERSION = "appupdateversion";
    private static final String CONFIG_URL = "appupdateurl";

    private static AppUpdater instance;

    /**
     * Held in memory only, so the question comes back on the next run of the app.
     */
    private String mAskedForVersion = "";

    private AppUpdater() {
    }

    public static synchronized AppUpdater getInstance() {
        if (instance == null) instance = new AppUpdater();
        return instance;
    }

    /** @return the announced newer version, or "" when there is none */
    public String getAvailableUpdate() {
        AppConfig appConfig = AppConfig.getInstance();
        String version = StringUtils.trim(appConfig.getStringValue(CONFIG_VERSION));
        String url = StringUtils.trim(appConfig.getStringValue(CONFIG_URL));
        // No URL means no update, even when a newer version is announced.
        if (version.isEmpty() || url.isEmpty() || compareVersions(version, APP_VERSION) <= 0) return "";
        return version;
    }

    /** Asks the user to download an announced newer version (once per version and run). */
    public void checkUpdate(final FrmModel frmModel) {
        try {
            final String version = getAvailableUpdate();
            if (version.isEmpty() || version.equals(mAskedForVersion)) return;
            // Set before the dialog, so answering no still suppresses the question for this
            // version in this run.
            mAskedForVersion = version;
            // Read again because getAvailableUpdate returns only the version.
            final String url = StringUtils.trim(AppConfig.getInstance().getStringValue(CONFIG_URL));
            Logger.d(TAG, "checkUpdate: version " + version + " available at " + url);
            frmModel.showDialog(frmModel.getString(R.string.msgAppUpdateAvailable, version),
                    frmModel.getString(R.string.yes), frmModel.getString(R.string.no),
                    new MessageDialog.DialogCallback() {
                        @Override
                        public void onPositiveButton(String inputValue) {
                            try {
                                // Throws when no app can open the URL; the toast below covers that
                                // case.
                                frmModel.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                Logger.e(TAG, "checkUpdate open " + url, e);
                                frmModel.showToast(frmModel.getString(R.string.msgChooserAppNotFound));
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.e(TAG, "checkUpdate", e);
        }
    }

    /** Compares dotted versions number by number (missing parts count as 0, non-numbers as 0). */
    static int compareVersions(String a, String b) {
        // Splits on '.' or '_'. Example: "6.1.2.23010" against "6.1.1.22954" gives 1 at the third
        // part (2 > 1). "6.1" equals "6.1.0", and "6.1.beta" equals "6.1.0".
        String[] pa = a.split("[._]"), pb = b.split("[._]");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? parse(pa[i]) : 0, vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) return va < vb ? -1 : 1;
        }
        return 0;
    }

    /**
     * Long, not int, so five-digit or longer build numbers parse; a non-number counts as 0 instead
     * of throwing.
     */
    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
