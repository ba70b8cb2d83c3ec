/*
 * Launches payments through an external POS app and records its reply, following the same order as
 * the older class: checkApp, then getIntent, then parseActivityResul on the returned extras, then
 * the getters. Availability is judged by whether any activity in the target package resolves the
 * pay action, rather than by a package lookup. Intent building is layered: buildIntent sets the
 * action, the explicit package and CLEAR_TOP, and buildPaymentIntent adds the amount and function
 * extras. The public key and code constants let callers read single fields from the stored extras
 * map.
 */
package com.belsaro.mdc.android.advancedfeatures.payment.setefipos.v2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.belsaro.mdc.android.log.Logger;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Launches the Setefi POS app for payments and collects its result.
 */
public class MdcSetefiMPos {

    /**
     * Only RESULT_KEY is read here; the other keys are for callers that look up fields in
     * getPaymentResultExtrasList.
     */
    public static final String RESULT_KEY = "result";
    public static final String AMOUNT_KEY = "com.setefi.pos.external.pay.amount";
    public static final String PAY_FUNCTION_KEY = "com.setefi.pos.external.pay.function";
    public static final String REVERSAL_FUNCTION_KEY = "com.setefi.pos.external.reversal.function";
    public static final String TIMESTAMP_KEY = "com.setefi.pos.external.pay.timestamp";
    public static final String EXPIRATION_KEY = "com.setefi.pos.external.pay.exp";
    public static final String TERMINAL_ID_KEY = "com.setefi.pos.external.pay.termid";
    public static final String CARDTYPE_CVM_KEY = "com.setefi.pos.external.pay.cvm";
    public static final String PAN_KEY = "com.setefi.pos.external.pay.pan";
    public static final String MERCHANT_ID_KEY = "com.setefi.pos.external.pay.merchant_id";
    public static final String STAN_KEY = "com.setefi.pos.external.pay.stan";
    public static final String AUTHORITATION_KEY = "com.setefi.pos.external.pay.authoritation_number";
    public static final String TRANSACTION_TYPE_KEY = "com.setefi.pos.external.pay.trans_type";
    public static final String OPERATION_NUMBER_KEY = "com.setefi.pos.external.pay.operation_number";
    public static final String ACQUIRER_ID_KEY = "com.setefi.pos.external.pay.acquirer_id";
    public static final String BARCODE_KEY = "barcode";
    public static final String SIGNATURE_REQUIRED_KEY = "com.setefi.pos.external.pay.signature_required";
    public static final String EXPRESS_KEY = "com.setefi.pos.external.express";

    public static final int SETEFI_REQUEST_CODE = 31244;

    /**
     * Four codes share the value 20, so refused and annulled outcomes of payment and reversal
     * cannot be told apart by code. Two of them also cannot both be case labels in one switch.
     */
    public static final int EXTERNAL_RETURN_CODE_PAYMENT_REFUSED_WITH_TICKET = 20;

    public static final int EXTERNAL_RETURN_CODE_PAYMENT_ANNULLED_NO_TICKET = 20;

    public static final int PAYMENT_RESULT_CODE_OK = 190;

    /**
     * Sentinel kept until a bundle is parsed; it differs from the -1 stored when a bundle has no
     * result.
     */
    public static final int PAYMENT_RESULT_CODE_UNSET = -1638;

    public static final int EXTERNAL_RETURN_CODE_REVERSAL_OK = 180;

    public static final int EXTERNAL_RETURN_CODE_REVERSAL_REFUSED_WITH_TICKET = 20;

    public static final int EXTERNAL_RETURN_CODE_REVERSAL_ANNULLED_NO_TICKET = 20;

    public static final int EXTERNAL_RETURN_CODE_INCORRECT_PARAMETERS = 1;

    public static final int EXTERNAL_RETURN_CODE_POS_ISSUE = 130;

    public static final int EXTERNAL_RETURN_CODE_CONNECTION_ISSUE = 159;

    public static final int EXTERNAL_RETURN_CODE_MERCHANT_ISSUE = 250;

    private static final String SETEFI_PREFIX = "com.setefi.pos.external";
    public static final String PAY_ACTION = "com.setefi.pos.external.pay";
    public static final String REVERSAL_ACTION = "com.setefi.pos.external.reversal";
    /**
     * Used as the explicit package of every built intent and as the process name that isAppRunning
     * looks for.
     */
    public static final  String APP_PROCESS_NAME = "com.ingenico.setefi"; //process name
    public static final int EXTERNAL_FUNC_PAYMENT = 500;
    public static final int EXTERNAL_FUNC_REVERSAL = 550;

    private Context context;
    private int lastPaymentResultCode;
    private String lastPaymentResultExtras;
    private HashMap<String, String> lastPaymentResultExtrasList;

    public MdcSetefiMPos(Context context) {
        this.context = context;
        lastPaymentResultCode =PAYMENT_RESULT_CODE_UNSET;
        lastPaymentResultExtras = "";
        lastPaymentResultExtrasList = new HashMap<String, String>();
    }

    /**
     * True only if an activity in that package answers the pay action, so an installed app without
     * that action still counts as absent.
     */
    public boolean checkApp() {
        return isAppInstalled(buildIntent(PAY_ACTION));
    }

    public Intent getIntent(double paymentAmount) {
        // Same format as the older class: two decimals, no grouping and the default-locale
        // separator, so 7 gives "7.00".
        DecimalFormat df = new DecimalFormat("###.00");
        String amountAsString = df.format(paymentAmount);
        Logger.d("Importo double: " + paymentAmount + " string: " + amountAsString);
        return buildPaymentIntent(amountAsString);
    }

    public void parseActivityResul(Bundle bundle) {

        // A null bundle leaves earlier results as they are; otherwise the code becomes the int
        // under RESULT_KEY, or -1 if it is absent.
        if (bundle != null) {
            Object akey = null;
            String akeyval = "";

            //Get the return code
            lastPaymentResultCode = bundle.getInt(RESULT_KEY, -1);

            for (String key : bundle.keySet()) {
                akey = bundle.get(key);
                akeyval = "";
                if (akey != null) {
                    akeyval = akey.toString();
                }
                Logger.d(key + ":" + akeyval);
                lastPaymentResultExtrasList.put(key, akeyval);
                // Results build up across calls. The text gets a comma before every entry except
                // the first one ever stored, and a repeated key is overwritten in the map but
                // repeated in the text.
                lastPaymentResultExtras = lastPaymentResultExtras +
                        (lastPaymentResultExtras.length()==0?"":",") +
                        key + ":" + akeyval ;
            }
        }
    }

    public int getPaymentResultCode(){
        return lastPaymentResultCode;
    }

    public String getPaymentResultExtras(){
        return lastPaymentResultExtras;
    }

    public HashMap<String, String> getPaymentResultExtrasList(){
        return lastPaymentResultExtrasList;
    }

    /**
     * The amount travels as formatted text and the function as the int EXTERNAL_FUNC_PAYMENT
     * (500).
     */
    private Intent buildPaymentIntent(String amountAsString) {
        Intent intent = buildIntent(PAY_ACTION);
        intent.putExtra(AMOUNT_KEY, amountAsString);
        intent.putExtra(PAY_FUNCTION_KEY, EXTERNAL_FUNC_PAYMENT);

        return intent;
    }

    /**
     * Shared base for the availability check and the payment intent, so checkApp resolves exactly
     * the action and package that getIntent will launch.
     */
    private Intent buildIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(APP_PROCESS_NAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    private boolean isAppInstalled(Intent actionIntent) {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = false;
        // Flags of 0 ask for every matching activity; a null or empty list means nothing can
        // handle the intent.
        List<ResolveInfo> infos = pm.queryIntentActivities(actionIntent, 0);

        if (infos != null && infos.size() > 0) {
            isInstalled = true;
        }

        return isInstalled;
    }

    /**
     * Scans the running processes and stops at the first one whose name equals APP_PROCESS_NAME
     * exactly.
     */
    private boolean isAppRunning() {
        String PROCESS_NAME = APP_PROCESS_NAME;
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (PROCESS_NAME.equals(info.processName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
