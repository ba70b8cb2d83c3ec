/*
 * Keeps the app's stored licenses behind one process-wide instance and offers blocking and
 * listener-based ways to list them, find one by promo code, require a new one and recover an
 * existing one. A listing goes through fetchLicenses, then loadStoredLicenses (which parses each
 * stored JSON record or migrates a legacy one), then filterLicenses (the brand rule), then
 * recoverLicenses. The require and recover paths share the recoveryInProgress flag so that
 * overlapping requests are turned away. Text built from int arrays is produced at run time by
 * decodeString from a static key table.
 */
package com.dalnedor.android.namirialfea.license.multilicense;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalnedor.android.namirialfea.license.CharBlockCipher;
import com.dalnedor.android.namirialfea.license.LicenseEngine;
import com.dalnedor.android.namirialfea.license.LicenseServiceProvider;
import com.dalnedor.android.namirialfea.license.SerialProvider;
import com.dalnedor.android.utils.LicensePurchaseUtils;
import com.dalnedor.android.utils.Network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class LicenseManager {

    /**
     * Eager singleton created at class load; with the private constructor, getInstance always
     * hands back this same object, so the settings below are shared by every caller.
     */
    private static LicenseManager instance = new LicenseManager();

    /**
     * Raised while a require or recovery request runs; entry points check it and refuse a second
     * request (the blocking requireLicense returns null, the others report ERROR_PENDING_REQUEST).
     */
    private boolean recoveryInProgress = false;

    /**
     * Promo code that getSelectedLicense looks up among the licenses with a case-insensitive
     * match.
     */
    private String currentPromoCode = "";
    /**
     * Passed as forceLoad by the getLicense lookups; when true, filterLicenses keeps licenses of
     * the brand it otherwise drops.
     */
    private boolean testMode = false;
    /**
     * When true, getLicense(Context, listener) refuses to pick a single license and throws
     * IllegalStateException.
     */
    private boolean multiLicense = false;

    public boolean isMultiLicense() {
        return multiLicense;
    }

    public void setMultiLicense(boolean multiLicense) {
        this.multiLicense = multiLicense;
    }

    /**
     * default constructor
     */
    private LicenseManager() {}

    // --------------------------------------------------------------------------------------------
    //   PUBLIC STATIC
    // --------------------------------------------------------------------------------------------

    /**
     * get license manager instance
     */
    public static LicenseManager getInstance() {
        return instance;
    }

    public String getCurrentPromocode() {
        return currentPromoCode;
    }

    public void setCurrentPromocode(String promocode) {
        currentPromoCode = promocode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * Callback form: the listener gets the license whose promo code matches currentPromoCode, or
     * null when none does.
     */
    public void getSelectedLicense(Context context, final OnReadLicenseEndListener onEnd) {
        getLicense(context, currentPromoCode, onEnd);
    }

    public License getSelectedLicense(Context context) {
        return getLicense(context, currentPromoCode);
    }

    /**
     * get user licenses
     */
    public List<License> getLicenses(Context context) {
        return readLicenses(context, false, false, null);
    }

    /**
     * get user licenses async
     */
    public void getLicenses(Context context, OnReadLicensesEndListener onEnd) {
        readLicenses(context, false, false, onEnd);
    }

    /**
     * check if user have a present license
     */
    public boolean licensesAvailable(Context context) {
        // One-element array lets the anonymous listener write back; readLicenses with a listener
        // loads on a separate thread, so this returns whatever the array holds when readLicenses
        // returns.
        final boolean[] dataAvailable = {false};
        readLicenses(context, true, false, new OnReadLicensesEndListener() {
            @Override
            public void onEnd(List<License> response) {
                dataAvailable[0] = (response.size() > 0);
            }
        });
        return dataAvailable[0];
    }

    /**
     * get a list of licenses
     */
    private List<License> readLicenses(final Context context,
                                       final boolean forceLoad,
                                       final boolean selected,
                                       final OnReadLicensesEndListener onEnd) {

        // Null listener means a blocking read whose filtered list is returned; otherwise loading
        // moves to a worker thread and results arrive only through onEnd.
        if (onEnd == null) {

            List<License> list = filterLicenses(forceLoad, selected, fetchLicenses(context, null));

            // recover licenses that need recovery
            recoverLicenses(context, list, null);

            return list;
        }
        else {

            fetchLicenses(context, new OnReadLicensesEndListener() {
                @Override
                public void onEnd(List<License> response) {

                    List<License> list = filterLicenses(forceLoad, selected, response);

                    // recover licenses that need recovery
                    recoverLicenses(context, list, null);

                    if (onEnd != null)
                        onEnd.onEnd(list);

                }
            });

            // Empty placeholder; callers that passed a listener get their licenses only in the
            // callback.
            return new ArrayList<>();
        }
    }

    /**
     * recover licenses that need recovery
     */
    private LicenseTaskEndStatus recoverLicenses(Context context, List<License> list,
                                                 OnLicenseTaskEndListener onEnd) {

        // Starts as OK so that a list with no license needing recovery reports OK; a non-null
        // listener is also told OK after the loop in that case.
        LicenseTaskEndStatus status = LicenseTaskEndStatus.OK;

        // Licenses not needing recovery are skipped; handling stops at the first license that
        // needs it, either by return (blocking) or break (listener).
        for (Iterator<License> it = list.iterator(); it.hasNext(); ) {

            final License license = it.next();

            if (!license.needsRecovery())
                continue;

            // In listener mode the callback re-runs recovery on the same license while it still
            // needs recovery, and calls onEnd with OK once it no longer does.
            OnLicenseTaskEndListener listener = (onEnd == null) ? null :
                    new OnLicenseTaskEndListener() {

                        @Override
                        public void onEnd(LicenseTaskEndStatus response) {
                            if (license.needsRecovery()) {
                                license.recovery(context, this);
                                return;
                            }

                            LicenseTaskEndStatus status = LicenseTaskEndStatus.OK;

                            // notify event listener
                            if (onEnd != null)
                                onEnd.onEnd(status);

                        }
                    };

            // Blocking recovery yields the real status; the listener form starts recovery and
            // records OK at once.
            if (license.needsRecovery()) {
                if (listener == null)
                    status = license.recovery(context);
                else {
                    license.recovery(context, listener);
                    status = LicenseTaskEndStatus.OK;
                }

            } else {
                status = LicenseTaskEndStatus.OK;
            }

            if (onEnd == null) {

                // A license reported as not found is deleted from storage and dropped from the
                // list through the iterator, which avoids a ConcurrentModificationException during
                // the loop.
                if (status == LicenseTaskEndStatus.ERROR_LICENSE_NOT_FOUND) {
                    license.remove(context);
                    it.remove();
                }

                // Returning here means one call handles at most one license needing recovery;
                // later ones are handled on a later read.
                return status;
            }

            break;
        }

        // Reached after break or when no license needed recovery; the listener gets the status set
        // in the loop.
        if (onEnd != null)
            onEnd.onEnd(status);

        return status;
    }

    /**
     * filter licenses
     */
    private List<License> filterLicenses(boolean forceLoad, boolean selected, List<License> list) {
        // Builds a new list. Example: testMode and forceLoad false keeps every license whose brand
        // differs, ignoring case, from the decoded 3-character string; forceLoad true with
        // selected false keeps all; forceLoad true with selected true keeps only that brand.
        List<License> response = new ArrayList<>();
        for (Iterator<License> it = list.iterator(); it.hasNext(); ) {

            License license = it.next();

            if (testMode || forceLoad) {

                if (selected) {

                    if (license.getBrand().equalsIgnoreCase(decodeString(new int[]
                            {353988993, -1446925691}, 3).intern())) {
                        response.add(license);
                    }

                } else {
                    response.add(license);
                }

            } else {
                if (!license.getBrand().equalsIgnoreCase(decodeString(new int[]
                        {353988993, -1446925691}, 3).intern())) {
                    response.add(license);
                }

            }

        }

        return response;
    }

    /**
     * get test licenses
     */
    public void getTestLicenses(Context context, OnReadLicensesEndListener onEnd) {
        // forceLoad and selected both true, so only the brand compared in filterLicenses is kept,
        // whatever testMode says.
        readLicenses(context, true, true, onEnd);
    }

    /**
     * get selected license
     */
    public void getLicense(Context context, final OnReadLicenseEndListener onEnd) {

        // Guard first: in multi-license mode the caller must pick a license by promo code instead.
        if (isMultiLicense())
            throw new IllegalStateException(decodeString(new int[]
                    {-1429986884, -159273489, -1317237769, 741183823, -1616206354, -218597632, 1958332612,
                            1050350633, -2075082113, -302425255, -1896105852, 2125603481, 1471479831,
                            -471064035, 1561901425, -1497457481, 530908111, 922560096, 1357085753,
                            1588804085, 1815798461, 902212855, 1996927855, -427471609, -859516133,
                            -1003909521, 744122156, -1393050633, -926199158, 270111718, -1362851643,
                            -772797127, -1257407443, -114707593, -1152658524, -1673562649}, 69).intern());

        // testMode as forceLoad keeps the test brand in test mode; the listener gets the first
        // remaining license, or null for an empty list.
        readLicenses(context, testMode, false, new OnReadLicensesEndListener() {
            @Override
            public void onEnd(List<License> licenses) {
                onEnd.onEnd(licenses.isEmpty() ? null : licenses.get(0));
            }
        });

    }

    /**
     * get license by promo code
     */
    public License getLicense(Context context, String promoCode) {
        // Blocking lookup returning the first case-insensitive promo code match, e.g. a stored
        // "abc" matches "ABC"; null when nothing matches.
        License response = null;
        List<License> list = readLicenses(context, testMode, false, null);
        for (Iterator<License> it = list.iterator(); it.hasNext(); ) {
            License license = it.next();
            if (license.getPromoCode().equalsIgnoreCase(promoCode)) {
                response = license;
                break;
            }
        }

        return response;
    }

    /**
     * get license by promo code async
     */
    public void getLicense(Context context, String promoCode,
                           final OnReadLicenseEndListener onEnd) {

        // Same matching as the blocking form, but it runs and calls onEnd on the worker thread
        // started by fetchLicenses, not on the UI thread.
        readLicenses(context, testMode, false, new OnReadLicensesEndListener() {
            @Override
            public void onEnd(List<License> licenses) {

                License response = null;

                for (Iterator<License> it = licenses.iterator(); it.hasNext(); ) {
                    License license = it.next();
                    if (license.getPromoCode().equalsIgnoreCase(promoCode)) {
                        response = license;
                        break;
                    }
                }

                onEnd.onEnd(response);
            }
        });

    }

    /**
     * require a license
     *
     * @param data license data
     */
    public LicenseTaskEndStatus requireLicense(Context context, LicenseData data) {
        // The application context is handed to LicenseEngine, the network check and recovery
        // instead of the caller's context.
        Context ctx = context.getApplicationContext();

        // Callers must handle null here, which means another request is running.
        if (recoveryInProgress)
            return null;

        LicenseEngine.activate(ctx);

        if (!data.isDataValid())
            return LicenseTaskEndStatus.ERROR_LICENSE_DATA_NOT_VALID;

        if (!Network.isNetworkAvailable(ctx))
            return LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;

        // Raised before recovery; every path after this point clears it again at the end of the
        // method.
        recoveryInProgress = true;

        LicenseTaskEndStatus status = recoveryLicense(ctx, data.getPromoCode());

        // A recovered license is returned as is; the three failure codes lead to a fresh
        // data.require when the network is up, otherwise to ERROR_NO_INTERNET_CONNECTION; any
        // other status passes through unchanged.
        switch (status) {

            case LICENSE_RECOVERED:
                status = LicenseTaskEndStatus.LICENSE_RECOVERED;
                break;

            case ERROR_NOT_ACTIVATED:
            case ERROR_FAILED_GET_KEY_VERIFICATION:
            case ERROR_LICENSE_NOT_FOUND:

                if (!Network.isNetworkAvailable(ctx))
                    status = LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
                else
                    status = data.require(ctx, data);
                break;
        }

        recoveryInProgress = false;

        return status;
    }

    /**
     * require a license async
     */
    public void requireLicense(Context context,
                               LicenseData data,
                               final OnLicenseTaskEndListener onEnd) {

        // Unlike the blocking form, this method does not raise the flag itself; the
        // recoveryLicense call below raises it and its callback clears it.
        Context ctx = context.getApplicationContext();

        if (!recoveryInProgress) {

            LicenseEngine.activate(ctx);

            if (!data.isDataValid()) {
                // The flag was false on entry to this branch, so these early exits leave it false
                // and report the reason through onEnd.
                recoveryInProgress = false;
                onEnd.onEnd(LicenseTaskEndStatus.ERROR_LICENSE_DATA_NOT_VALID);
                return;
            }

            if (!Network.isNetworkAvailable(ctx)) {
                recoveryInProgress = false;
                onEnd.onEnd(LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION);
                return;
            }

            // The callback maps statuses like the blocking form, then clears the flag before
            // calling onEnd so the listener may start a new request.
            recoveryLicense(ctx, data.getPromoCode(),
                    new OnLicenseTaskEndListener() {
                        @Override
                        public void onEnd(LicenseTaskEndStatus status) {

                            switch (status) {

                                case LICENSE_RECOVERED:
                                    status = LicenseTaskEndStatus.LICENSE_RECOVERED;
                                    break;

                                case ERROR_NOT_ACTIVATED:
                                case ERROR_FAILED_GET_KEY_VERIFICATION:
                                case ERROR_LICENSE_NOT_FOUND:

                                    // data.require runs inside the callback and returns a status
                                    // directly, so onEnd fires only after it finishes.
                                    if (!Network.isNetworkAvailable(ctx))
                                        status = LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;
                                    else
                                        status = data.require(ctx, data);
                                    break;
                            }

                            recoveryInProgress = false;
                            onEnd.onEnd(status);
                        }
                    });

            return;
        }

        // Reached only when the flag was already raised on entry.
        onEnd.onEnd(LicenseTaskEndStatus.ERROR_PENDING_REQUEST);
    }

    /**
     * recover a license
     */
    public void recoveryLicense(Context context, String promoCode,
                                OnLicenseTaskEndListener onEnd) {

        // A new License carrying only the promo code is enough for the recovery request.
        License license = new License();
        license.applyPromoCode(promoCode);
        recoveryLicense(context, license, onEnd);
    }

    /**
     * recover a license
     */
    public void recoveryLicense(Context context, License license, final OnLicenseTaskEndListener onEnd) {

        final Context ctx = context.getApplicationContext();

        // A running request is reported through the listener without activating LicenseEngine.
        if (recoveryInProgress)
            onEnd.onEnd(LicenseTaskEndStatus.ERROR_PENDING_REQUEST);
        else {

            LicenseEngine.activate(ctx);

            if (!Network.isNetworkAvailable(ctx)) {
                recoveryInProgress = false;
                onEnd.onEnd(LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION);
            } else {
                // Flag raised before the asynchronous recovery starts and cleared in its callback
                // before the status is forwarded.
                recoveryInProgress = true;
                license.recovery(ctx, new OnLicenseTaskEndListener() {
                    public void onEnd(LicenseTaskEndStatus status) {
                        recoveryInProgress = false;
                        onEnd.onEnd(status);
                    }
                });
            }
        }
    }

    /**
     * recover a license
     */
    public LicenseTaskEndStatus recoveryLicense(Context context, String promoCode) {

        // Blocking counterpart built the same way, with a License carrying only the promo code.
        License license = new License();
        license.applyPromoCode(promoCode);
        return recoveryLicense(context, license);
    }

    /**
     * recover a license
     */
    public LicenseTaskEndStatus recoveryLicense(Context context, License license) {

        Context ctx = context.getApplicationContext();

        // (auto) recover current license
        if (recoveryInProgress)
            return LicenseTaskEndStatus.ERROR_PENDING_REQUEST;

        LicenseEngine.activate(ctx);

        if (!Network.isNetworkAvailable(ctx))
            return LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION;

        recoveryInProgress = true;
        // License.recovery(ctx) returns its status directly and it is handed back unchanged.
        LicenseTaskEndStatus status = license.recovery(ctx);

        return status;
    }

    /**
     * get a list of stored licenses
     */
    private List<License> fetchLicenses(Context context, OnReadLicensesEndListener onEnd) {

        // The engine is activated before any stored data is read, in both modes.
        LicenseEngine.activate(context);

        List<License> response = new ArrayList<>();
        // Null listener loads on the calling thread; otherwise a plain Thread loads, this method
        // returns the empty list at once, and the listener runs on that thread.
        if (onEnd == null)
            response = loadStoredLicenses(context);
        else {
            Thread t = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            onEnd.onEnd(loadStoredLicenses(context));
                        }
                    }
            );
            t.start();
        }

        return response;
    }

    /**
     * load licenses from the system
     */
    private List<License> loadStoredLicenses(Context context) {
        List<License> response = new ArrayList<>();

        // One License is produced per stored code by reading and parsing that code's record.
        String[] stored_licenses = LicenseEngine.getMultiLicenseCodes(context);

        for (String promoCode : stored_licenses) {

            License license = new License();
            String multilicense_data = LicenseEngine.getMultiLicense(context, promoCode);
            // A record that fails to parse is treated as legacy and migrated; finally adds one
            // entry per code, so with no escaping exception the result has as many entries as
            // there are stored codes.
            try {
                license = new License(multilicense_data);
            } catch (JSONException e) {
                // JSONException means an old serial license exists (String)
                license = migrateLicense(context, promoCode);
            } finally {
                response.add(license);
            }
        }

        return response;
    }

    /**
     * migrate license
     */
    private License migrateLicense(Context context, String promoCode) {
        // No legacy record yields an empty License; otherwise the promo code comes from the legacy
        // license, or from its machine ID when that code is empty.
        License response = null;

        License license = loadLegacyLicense(context, promoCode);

        if (license != null) {
            if (license.getPromoCode().isEmpty())
                promoCode = LicensePurchaseUtils.getPurchasePromoCodeFromMachineID(license.getMachineID());
            else
                promoCode = license.getPromoCode();

            // listener instance is created but not handed to the migration task
            new OnReadLicenseEndListener() {

                @Override
                public void onEnd(final License license) {
                }
            };

            try {
                // get() blocks the calling thread until the migration task on the thread pool
                // finishes, and its status decides the result in applyMachineId; an interrupted or
                // failed task yields an empty License.
                response = applyMachineId(context, license, promoCode,
                        new LicenseMigrationAndroidIDAsyncTask(context, promoCode,
                                license.getLicenseCode(),
                                LicenseServiceProvider.getService(context), null)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                                .get(),
                        null);
            } catch (ExecutionException e) {
                e.printStackTrace();
                response = new License();
            } catch (InterruptedException e) {
                e.printStackTrace();
                response = new License();
            }

        } else {
            response = new License();
        }

        return response;
    }

    /**
     * Status decides the result: OK sets the machine ID stored for the promo code;
     * ERROR_MIGRATION_NEW_ID_ALREADY_PRESENT and ERROR_NO_INTERNET_CONNECTION keep the license and
     * force the old serial; any other status gives an empty License. A non-null onEnd also
     * receives the result.
     */
    private License applyMachineId(Context context, License license, String promoCode, LicenseTaskEndStatus status, final OnReadLicenseEndListener onEnd) {
        final Context ctx = context;

        License response = license;

        // get old device ID
        String oldMachineID = LicenseEngine.getMachineId(
                context,
                promoCode);

        if (status == LicenseTaskEndStatus.OK) {
            response.setMachineID(oldMachineID);
            if (onEnd != null) onEnd.onEnd(response);
        } else if (status != LicenseTaskEndStatus.ERROR_NO_INTERNET_CONNECTION) {
            if (status == LicenseTaskEndStatus.ERROR_MIGRATION_NEW_ID_ALREADY_PRESENT) {
                String errorMsg = decodeString(new int[]
                        {-325051059, -1284728523, 1794436247, -2053838356, -1718317574, -1004341347,
                                380754899, -596318972, 1647399751, -472068477, -420585545, 1697764601,
                                1798738392, 1712039917, -138162339, 1160765586, 1215258273, 28256286,
                                1892258743, -1258770581, -2068717599, -1347331808, -1223536756,
                                -762712587, -1449621302, 360427088, 201970785, -361095429, -878891463,
                                370026425, -1040601234, -98917670, -935634598, 1326317721, 1235546178,
                                -844201872, -733657520, 322271347}, 74).intern() + oldMachineID;
                // Toasts must be shown on the UI thread, which only an Activity context reaches
                // here; other contexts get only the log entry below.
                if (ctx instanceof Activity) {
                    ((Activity) ctx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ctx,
                                    errorMsg,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }

                // Thrown and caught at once so the message and a stack trace reach the log.
                try {
                    throw new Exception(errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stored through LicenseEngine so later license reads use the old serial.
                LicenseEngine.setForceUsingOldSerial(context, true);
                if (onEnd != null) onEnd.onEnd(response);
            } else {
                if (onEnd != null) onEnd.onEnd(new License());
                response = new License();
            }
        } else {
            LicenseEngine.setForceUsingOldSerial(context, true);
            if (onEnd != null) onEnd.onEnd(response);
        }

        return response;
    }

    /**
     * Reads the record stored under the serial from SerialProvider.getOldSerial; a parse failure
     * returns null, which migrateLicense treats as no legacy license.
     */
    private static License loadLegacyLicense(Context context, String promoCode) {
        License response = null;
        String serial = LicenseEngine.getMultiLicenseWithSerial(
                context,
                promoCode,
                SerialProvider.getOldSerial(context));
        try {
            response = new License(serial);
        } catch (JSONException e) {
            // invalid data: no legacy license
        }
        return response;
    }

    private static void initDecodeKeys() {
        decodeKeys = new int[]{985406743, -1667149340, 1671619556, 154286958, 1187803719, 793320544, -2047799807,
                1283307319, 102734038, 1333236511, -1501478393, -1822838867, -1863090067, -2033820274, 1837032331,
                -1797267526, -1533973249, -206572486};
        return;
    }

    private static int[] decodeKeys = null;

    static {
        // Runs after the null initializer of decodeKeys above, since static initializers run in
        // textual order; placing this block before that field would let the null overwrite the
        // table.
        initDecodeKeys();
    }

    /**
     * Input length must be even, since pairs are read, and length at most twice the input length.
     * Each int gives two chars, its high and low 16 bits, e.g. 0x12345678 gives 0x1234 and 0x5678;
     * each four-char block is transformed and written to the buffer, which is cut to length.
     */
    private static String decodeString(int[] input, int length) {
        char[] buffer = new char[input.length << 1];
        char[] block = new char[4];

        // A fresh copy of the keys per call, so every string starts from the same key state
        // whatever encryptBlock does to the array it is given.
        int[] decodeKeysState = (int[]) decodeKeys.clone();
        for (int i = 0; i < input.length; i += 2) {
            block[0] = (char) (input[i] >> 16);
            block[1] = (char) (input[i]);
            block[2] = (char) (input[i + 1] >> 16);
            block[3] = (char) (input[i + 1]);

            CharBlockCipher.encryptBlock(block, decodeKeysState, false);

            int index = i << 1;
            buffer[index] = block[0];
            buffer[index + 1] = block[1];
            buffer[index + 2] = block[2];
            buffer[index + 3] = block[3];
        }

        // Only the first length chars are kept, e.g. two ints with length 3 fill four chars and
        // return three.
        String result = new String(buffer, 0, length);
        return result;
    }

}
