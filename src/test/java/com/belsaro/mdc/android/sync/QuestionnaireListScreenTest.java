package com.belsaro.mdc.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belsaro.mdc.android.gui.FrmDataCollectionChoice;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.model.eventbus.CloseAppEvent;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.maps.ShadowMapView;
import stubs.server.LocalServer;
import stubs.webkit.ShadowRhinoWebView;

/**
 * After the activation by token from the first screen (as scripts/actions/activation.txt does), the app bar of
 * FrgDataCollectionChoice shows the server's questionnaires and the toolbar's drawer button opens the navigation
 * drawer with its menu; with the app bar off, the sync of FrmDataCollectionChoice's menu shows the sync report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class, ShadowMapView.class})
public class QuestionnaireListScreenTest {

    @Test
    public void afterActivationTheAppBarListsTheQuestionnairesAndTheDrawerOpens() throws Exception {
        LocalServer server = LocalServer.fromSettings().start();
        try {
            AppHost host = new AppHost();
            // The URL has to be set before launch so that activation and sync reach the local
            // server rather than the configured one.
            AppConfig.getInstance().setValue("redirecturl", server.getBaseUrl());
            host.launch(null);
            // This gives the first screen three seconds to settle before the activation fields are
            // filled in.
            host.run(3000);
            assertTrue(host.type("txtActivationCode", "ACT-UNUSED-0001"));
            assertTrue(host.tap("chkPrivacyAndTerms"));
            assertTrue(host.tap("btnActivationCode"));
            // The loop runs the app one second at a time, for up to 60 seconds, until the
            // activation dialog's OK appears. It stops as soon as the dialog shows.
            for (int i = 0; i < 60 && host.find("OK") == null; i++) host.run(1000); // activation and sync, however slow the machine
            assertTrue(host.tap("OK"));
            for (int i = 0; i < 30 && !host.texts().contains("Visita cliente"); i++) host.run(1000);

            List<String> screen = host.texts();
            // The visible texts are printed so that a failed assertion can be matched against what
            // was on screen.
            System.out.println("screen: " + screen);
            assertEquals(FrmMdcApp.class, host.current().getClass());
            assertTrue(screen.toString(), screen.contains("Visita cliente")); // the first questionnaire is open
            // the app bar: one button per questionnaire, in tab order (its label is set, then hidden: icon-only buttons)
            ViewGroup appBar = host.current().findViewById(R.id.llAppBarContent);
            List<String> buttons = new ArrayList<>();
            for (int i = 0; i < appBar.getChildCount(); i++) {
                View button = appBar.getChildAt(i);
                // Hidden children are skipped, so only the buttons the bar actually shows are
                // compared, in child order.
                if (button.getVisibility() == View.VISIBLE) buttons.add(((TextView) button.findViewById(R.id.txtApp)).getText().toString());
            }
            assertTrue(appBar.isShown());
            assertEquals(Arrays.asList("Visita cliente", "Inventario magazzino"), buttons);

            DrawerLayout drawer = host.current().findViewById(R.id.drawer_layout);
            assertTrue(host.tap("Open the menu"));
            // The drawer only reports open once its slide animation has run through drawn frames.
            host.drawFrames(20); // the drawer slides in as frames are drawn
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            List<String> menu = host.texts();
            System.out.println("drawer: " + menu);
            assertTrue(menu.toString(), menu.containsAll(Arrays.asList("Visita cliente", "Inventario magazzino", "Synchronize", "Notifications", "Settings", "About", "Logout")));
            // The drawer shows Logout and not Login only while a user is logged in.
            assertFalse(menu.contains("Login")); // the activated user is logged in

            // without the app bar the list is FrmDataCollectionChoice: its sync shows the sync report too
            AppConfig.getInstance().setValue("guicustomenableappbar", false);
            EventBus.getDefault().post(new CloseAppEvent()); // as the administrator's "apprestart" does
            host.run(2000);
            host.launch(null);
            // The relaunch can land on another screen first, so the loop waits up to 30 seconds
            // for FrmDataCollectionChoice.
            for (int i = 0; i < 30 && !(host.current() instanceof FrmDataCollectionChoice); i++) host.run(1000);
            assertTrue(host.tap("Synchronize"));
            for (int i = 0; i < 60 && host.find("Data collections sent") == null; i++) host.run(1000);
            assertTrue(host.texts().toString(), host.texts().contains("Data collections sent"));
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave its port
            // bound.
            server.stop();
        }
    }
}
