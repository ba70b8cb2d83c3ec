package stubs.setefi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowActivity;

/**
 * STAND-IN for the Setefi POS app (package com.ingenico.setefi) that the payment panels start with the
 * intent "com.setefi.pos.external.pay" and whose answer comes back as the activity result. Installed, it
 * resolves that intent; answer() gives the result of the payment the app asked for: refused/annulled
 * (result 20) unless the test itself called setPaid(true) (result 190, with the card data of a receipt).
 */
public final class SetefiPosAppStandIn {

    public static final String PACKAGE = "com.ingenico.setefi";
    public static final String PAY_ACTION = "com.setefi.pos.external.pay";
    private static final ComponentName ACTIVITY = new ComponentName(PACKAGE, PACKAGE + ".ExternalPayActivity");

    private boolean paid;

    private SetefiPosAppStandIn() {
    }

    /** Makes the POS app present on the device. */
    public static SetefiPosAppStandIn install(Context context) throws Exception {
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(ACTIVITY);
        IntentFilter filter = new IntentFilter(PAY_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(ACTIVITY, filter);
        return new SetefiPosAppStandIn();
    }

    /** The test's own call: the next payments go through. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * Answers the payment intent the activity started last.
     *
     * @return the answer given to the activity (its extras are what the app parses), or null if no payment was asked
     */
    public Intent answer(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : answer(activity, started.intent);
    }

    /**
     * Answers the intent the activity started, if it asks for a payment.
     *
     * @return the answer given to the activity (its extras are what the app parses), or null if it asked no payment
     */
    public Intent answer(Activity activity, Intent request) {
        if (!PAY_ACTION.equals(request.getAction())) {
            return null;
        }
        String amount = request.getStringExtra("com.setefi.pos.external.pay.amount");
        Intent result = new Intent();
        if (paid) {
            result.putExtra("result", 190);
            result.putExtra("com.setefi.pos.external.pay.amount", amount);
            result.putExtra("com.setefi.pos.external.pay.pan", "************0019");
            result.putExtra("com.setefi.pos.external.pay.stan", "000123");
            result.putExtra("com.setefi.pos.external.pay.authoritation_number", "A1B2C3");
        } else {
            result.putExtra("result", 20);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        return result;
    }
}
