package com.belsaro.mdc.android.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.LoginTestSupport;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.standin.LanriLorAgentStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.maps.ShadowMapView;
import stubs.server.LocalServer;
import stubs.webkit.ShadowRhinoWebView;

/**
 * Auto activation: the activation dialog shown at the app's start reads the activation code from the
 * device-management agent (SDKManager, the agent stand-in holding the managed configuration an administrator
 * pushed), activates with it without a tap and syncs; a blank code starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class, ShadowMapView.class})
public class AutoActivationTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private LocalServer mServer;
    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        mServer = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        SDKManager.deinit();
        mServer.stop();
    }

    private void startWithAgentCode(String code) throws Exception {
        LanriLorAgentStandIn.install(mApp, LanriLorAgentStandIn.agentSignature());
        LanriLorAgentStandIn.setApplicationConfig(Collections.singletonMap("activationcode", code));
        mHost = new AppHost();
        mHost.launch(null);
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Each pass runs the host for 100 ms, which is two 50 ms looper steps, until the condition
        // holds.
        long end = System.currentTimeMillis() + 60000; // a loaded machine: the activation and the full sync run on real threads
        while (!condition.getAsBoolean()) {
            // The failure lists the texts on screen, top window first, to show where the flow
            // stopped.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen: " + mHost.texts());
            mHost.run(100);
        }
    }

    @Test
    public void codeFromTheAgentActivatesAndSyncs() throws Exception {
        // The code has spaces around it and still has to activate.
        startWithAgentCode(" ACT-UNUSED-0001 ");
        String restart = mApp.getString(R.string.msgActivationRestart);
        waitFor(() -> mHost.texts().contains(restart));

        assertEquals(mApp.getPackageName(), LanriLorAgentStandIn.getClientPackage());
        assertEquals("anna.verdi@example.com", AppLogin.getInstance().getUserParams().getServerUser());
        assertTrue(mHost.tap("OK"));
        waitFor(() -> mHost.current() instanceof FrmMdcApp && mHost.texts().contains("Visita cliente"));
    }

    @Test
    public void blankCodeFromTheAgentStartsNothing() throws Exception {
        startWithAgentCode("  ");
        // A non-null client package means the app has asked the agent. The following 3000 ms (60
        // steps) give any activation time to show up before the checks.
        waitFor(() -> LanriLorAgentStandIn.getClientPackage() != null);
        mHost.run(3000);

        // The field is looked up by its id name, so it is found even though it shows no text.
        EditText code = (EditText) mHost.find("txtActivationCode");
        assertEquals("", code.getText().toString());
        assertTrue(code.isEnabled());
        assertFalse(mHost.texts().contains(mApp.getString(R.string.msgActivationRestart)));
        assertEquals("", AppLogin.getInstance().getUserParams().getServerUser());
    }
}
