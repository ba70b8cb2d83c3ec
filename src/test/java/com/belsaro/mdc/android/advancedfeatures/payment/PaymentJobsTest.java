package com.belsaro.mdc.android.advancedfeatures.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belsaro.mdc.android.advancedfeatures.payment.setefipos.v2.MdcSetefiMPos;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.gui.FrmPaymentStripe;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import stubs.server.LocalServer;
import stubs.setefi.SetefiPosAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * b23: the POS payment through the external POS app (stand-in: unpaid unless the test sets it paid) and the
 * Stripe form's exits (aborted by the user, customer refused by the payments server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class PaymentJobsTest {

    @Test
    public void posPaymentIsAbortedUnlessPaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(new MdcSetefiMPos(activity).checkApp());

        SetefiPosAppStandIn pos = SetefiPosAppStandIn.install(activity);
        assertEquals(MdcSetefiMPos.EXTERNAL_RETURN_CODE_PAYMENT_ANNULLED_NO_TICKET, pay(activity, pos));
        pos.setPaid(true);
        assertEquals(MdcSetefiMPos.PAYMENT_RESULT_CODE_OK, pay(activity, pos));
    }

    private static int pay(Activity activity, SetefiPosAppStandIn pos) {
        MdcSetefiMPos smp = new MdcSetefiMPos(activity);
        assertTrue(smp.checkApp());
        activity.startActivityForResult(smp.getIntent(12.5), MdcSetefiMPos.SETEFI_REQUEST_CODE);
        Intent answer = pos.answer(activity);
        smp.parseActivityResul(answer.getExtras());
        return smp.getPaymentResultCode();
    }

    @Test
    public void stripeFormExits() throws Exception {
        new AppHost(); // the device's part: its id and key store, which the app's requests carry
        LocalServer server = LocalServer.fromSettings().start();
        try {
            AppConfig.getInstance().setValue("goal_paymentsurl", server.getBaseUrl());
            AppConfig.getInstance().setValue("goal_paymentsstripepublickey", "pk_test_standin");

            // no session: the payments server refuses the customer
            FrmPaymentStripe form = start();
            for (int i = 0; i < 500 && !form.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Payment.RES_CODE_CREATE_CUSTOMER_FAILED, resultCode(form));

            // the user leaves the form before paying (here: before a payments server that keeps silent answers)
            try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                AppConfig.getInstance().setValue("goal_paymentsurl", "http://127.0.0.1:" + silent.getLocalPort());
                form = start();
                form.onBackPressed();
                assertEquals(Payment.RES_CODE_EXIT, resultCode(form));
            }

            // payments not configured
            AppConfig.getInstance().setValue("goal_paymentsurl", "");
            form = start();
            assertEquals(Payment.RES_CODE_CONFIGURATION, resultCode(form));
        } finally {
            server.stop();
        }
    }

    private static FrmPaymentStripe start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmPaymentStripe.class);
        intent.putExtra(Payment.FRM_IN_KEY_AMOUNT_CENT, 1250L);
        intent.putExtra(Payment.FRM_IN_KEY_CURRENCY, "EUR");
        intent.putExtra(Payment.FRM_IN_KEY_CUSTOMER_EMAIL, "mario.rossi@example.com");
        return Robolectric.buildActivity(FrmPaymentStripe.class, intent).setup().get();
    }

    private static int resultCode(Activity form) {
        assertTrue(form.isFinishing());
        return shadowOf(form).getResultIntent().getIntExtra(Payment.FRM_OUT_PAYMENT_RESULT_CODE, -1);
    }
}
