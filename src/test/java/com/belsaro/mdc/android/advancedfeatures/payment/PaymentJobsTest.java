package com.belsaro.mdc.android.advancedfeatures.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;
import android.os.Looper;

import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.datacollection.DcTestSupport;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.gui.FrmPaymentStripe;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import stubs.server.LocalServer;
import stubs.setefi.SetefiPosAppStandIn;
import stubs.stripe.StripeConfirmStandIn;
import stubs.webkit.ShadowRhinoWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The POS payment through the external POS app (stand-in: unpaid unless the test sets it paid) and the
 * Stripe form's exits (aborted by the user, customer refused by the payments server). From the app's start: the POS
 * payment panels (63, 134) of questionnaire 53 through the external POS app, and a question script's
 * JSMPayment.payWithStripe whose outcome comes back to its q_paymentcallback_ (the Stripe confirm step is a stand-in:
 * declined unless the test sets it paid).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class PaymentJobsTest {

    @Test
    public void stripeFormExits() throws Exception {
        new AppHost(); // the device's part: its id and key store, which the app's requests carry
        LocalServer server = LocalServer.fromSettings().start();
        try {
            AppConfig.getInstance().setValue("goal_paymentsurl", server.getBaseUrl());
            AppConfig.getInstance().setValue("goal_paymentsstripepublickey", "pk_test_standin");

            // no session: the payments server refuses the customer
            FrmPaymentStripe form = start();
            // The form finishes by itself only after the payments server's refusal comes back on
            // network threads. This loop sleeps 10 ms and runs the main looper so those callbacks
            // land, for at most 500 rounds (about 5 s). If the form is still open after that,
            // resultCode fails on its isFinishing check.
            for (int i = 0; i < 500 && !form.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Payment.RES_CODE_CREATE_CUSTOMER_FAILED, resultCode(form));

            // the user leaves the form before paying (here: before a payments server that keeps silent answers)
            try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                // Port 0 takes any free port. The socket takes the connection (backlog 1) but
                // never answers, so the form keeps waiting and the back press is what ends it.
                AppConfig.getInstance().setValue("goal_paymentsurl", "http://127.0.0.1:" + silent.getLocalPort());
                form = start();
                form.onBackPressed();
                assertEquals(Payment.RES_CODE_EXIT, resultCode(form));
            }

            // payments not configured
            AppConfig.getInstance().setValue("goal_paymentsurl", "");
            // With an empty payments URL the form finishes during setup, so no looper idling is
            // needed.
            form = start();
            assertEquals(Payment.RES_CODE_CONFIGURATION, resultCode(form));
        } finally {
            // This stops the server even after a failed assertion.
            server.stop();
        }
    }

    private static FrmPaymentStripe start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmPaymentStripe.class);
        // 1250 cents is 12.50 in the currency given below.
        intent.putExtra(Payment.FRM_IN_KEY_AMOUNT_CENT, 1250L);
        intent.putExtra(Payment.FRM_IN_KEY_CURRENCY, "EUR");
        intent.putExtra(Payment.FRM_IN_KEY_CUSTOMER_EMAIL, "mario.rossi@example.com");
        return Robolectric.buildActivity(FrmPaymentStripe.class, intent).setup().get();
    }

    private static int resultCode(Activity form) {
        // Only a finished form has a result intent to read. -1 marks a missing result extra.
        assertTrue(form.isFinishing());
        return shadowOf(form).getResultIntent().getIntExtra(Payment.FRM_OUT_PAYMENT_RESULT_CODE, -1);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the panel's pay button and lets the POS app stand-in answer the payment it was asked for. */
    private static void payOnPos(DcTestSupport dc, FrmMdcApp form, SetefiPosAppStandIn pos) throws Exception {
        Thread.sleep(350);
        assertTrue(dc.host.tap("btnPayment"));
        Intent answer = null;
        for (int i = 0; i < 5 && answer == null; i++) answer = pos.answer(form);
        assertTrue(answer != null);
        // This lets the panel handle the POS result before the caller reads what it shows.
        dc.host.run(500);
    }

    /** The POS questionnaire: the document picked in question 1, then its payment panel (63). */
    private static FrmMdcApp openDocumentPayment(DcTestSupport dc) throws Exception {
        FrmMdcApp form = dc.openFromMenu("Incasso POS", "Documento da incassare");
        dc.host.type("txtSearch", "Fattura");
        dc.host.tap("btnSearch");
        dc.waitFor(() -> dc.host.find("Fattura 2024/15") != null);
        dc.host.tap("Fattura 2024/15");
        Thread.sleep(350);
        dc.host.tap("btnNext");
        dc.waitFor(() -> dc.host.texts().contains("Incasso del documento"));
        return form;
    }

    private static String shown(DcTestSupport dc) {
        return ((TextView) dc.host.find("itemValue")).getText().toString();
    }

    @Test
    public void posPaymentPanelsThroughTheApp() throws Exception {
        DcTestSupport dc = new DcTestSupport().start();
        try {
            FrmMdcApp form = openDocumentPayment(dc);
            // panel 63: the amount of the document picked in question 1
            assertEquals(string(R.string.msgPosPaymentToDo) + " 12.50", shown(dc));

            // no POS app on the device
            Thread.sleep(350);
            dc.host.tap("btnPayment");
            dc.waitFor(() -> string(R.string.msgPosPaymentSetefiAppNotFound).equals(ShadowToast.getTextOfLatestToast()));

            // the POS app refuses unless paid; the question wants the payment done (|POK|)
            SetefiPosAppStandIn pos = SetefiPosAppStandIn.install(form);
            payOnPos(dc, form, pos);
            assertTrue(dc.host.texts().contains(string(R.string.msgPosPaymentTransactionAborted)));
            // Once the abort message is closed, Next is refused because the question wants the
            // payment done. The refusal shows msgPosPaymentOkRequired.
            dc.host.tap(string(R.string.ok));
            Thread.sleep(350);
            dc.host.tap("btnNext");
            dc.host.run(500);
            assertTrue(dc.host.texts().contains(string(R.string.msgPosPaymentOkRequired)));
            dc.host.tap(string(R.string.ok));

            pos.setPaid(true);
            payOnPos(dc, form, pos);
            assertEquals(string(R.string.msgPosPaymentDone) + " 12.50", shown(dc));
            Thread.sleep(350);
            dc.host.tap("btnNext");
            dc.waitFor(() -> dc.host.texts().contains("Incasso dal lookup"));

            // panel 134: the first record of the lookup and its amount
            assertEquals("Fattura 2024/15\n" + string(R.string.msgPosPaymentToDo) + " 12.50", shown(dc));
            payOnPos(dc, form, pos);
            assertEquals("Fattura 2024/15\n" + string(R.string.msgPosPaymentDone) + " 12.50", shown(dc));
        } finally {
            dc.stop();
        }
    }

    /** The user backs out of the POS app: the result comes back with no data and the panel says the payment was aborted. */
    @Test
    public void posPaymentBackedOutShowsItAborted() throws Exception {
        DcTestSupport dc = new DcTestSupport().start();
        try {
            FrmMdcApp form = openDocumentPayment(dc);

            SetefiPosAppStandIn.install(form);
            Thread.sleep(350);
            assertTrue(dc.host.tap("btnPayment"));
            Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
            shadowOf(form).receiveResult(request, Activity.RESULT_CANCELED, null);
            dc.host.run(500);
            assertTrue(dc.host.texts().contains(string(R.string.msgPosPaymentTransactionAborted)));
        } finally {
            dc.stop();
        }
    }

    @Test
    public void stripePaymentFromTheScriptReachesItsCallback() throws Exception {
        DcTestSupport dc = new DcTestSupport().start();
        try {
            AppConfig.getInstance().setValue("goal_paymentsurl", dc.server.getBaseUrl());
            // the question's enter script asks for 12.50 EUR: the Stripe form opens
            dc.openFromMenu("Pagamento online", null);
            // The card is typed only once this form is current and Pay is enabled.
            dc.waitFor(() -> dc.host.current() instanceof FrmPaymentStripe && dc.host.find("btnPay").isEnabled());
            card(dc);
            // the form's result goes back to the form that asked for it (AppHost, as the system does)
            // the confirm step declines (the stand-in's default): the script gets the Stripe failure
            dc.waitFor(() -> global("payment") != null);
            // The script's callback stores the gateway and the result code, joined by a colon, in
            // the JS global "payment".
            assertEquals(Payment.GATEWAY_STRIPE + ":" + Payment.RES_CODE_PAYMENT_FAILED, global("payment"));
            assertTrue(dc.host.current() instanceof FrmMdcApp);

            // the test's own call makes it paid
            StripeConfirmStandIn.setPaid(true);
            // This form is started by the test itself, not by the script. Its result is read from
            // the form, not from a script global.
            FrmPaymentStripe stripe = start();
            for (int i = 0; i < 500 && !stripe.findViewById(R.id.btnPay).isEnabled(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ((TextView) stripe.findViewById(R.id.txtCardNumber)).setText("4242 4242 4242 4242");
            ((TextView) stripe.findViewById(R.id.txtCardExpMonth)).setText("12");
            ((TextView) stripe.findViewById(R.id.txtCardExpYear)).setText("30");
            ((TextView) stripe.findViewById(R.id.txtCardCvc)).setText("123");
            stripe.findViewById(R.id.btnPay).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Both the result extra and the activity's own result code must report success.
            assertEquals(Payment.RES_CODE_SUCCEDED, resultCode(stripe));
            assertEquals(Activity.RESULT_OK, shadowOf(stripe).getResultCode());
        } finally {
            StripeConfirmStandIn.setPaid(false);
            dc.stop();
        }
    }

    private static void card(DcTestSupport dc) throws Exception {
        dc.host.type("txtCardNumber", "4242 4242 4242 4242");
        dc.host.type("txtCardExpMonth", "12");
        dc.host.type("txtCardExpYear", "30");
        dc.host.type("txtCardCvc", "123");
        dc.host.tap("btnPay");
    }

    private static String global(String name) {
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery(
                "SELECT paramvalue FROM paramtable WHERE paramcategory='JS_GLOBAL_VAR' AND paramname=?", new String[]{name})) {
            // This is null until the script sets the variable, and the wait above relies on that.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
