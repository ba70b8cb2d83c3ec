package com.belsaro.mdc.android.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.gui.FrmStartSplash;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app starts as the manifest joins it: the launcher splash runs the app's start-up, then the main form,
 * which asks a device with no user for its activation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
public class AppStartTest {

    @Test
    public void launcherStartsTheMainFormAskingForActivation() throws Exception {
        AppHost host = new AppHost();
        // No intent starts the launcher as the app's icon would, and the first activity must be
        // the splash.
        assertEquals(FrmStartSplash.class, host.launch(null).getClass());
        // Three seconds let the splash run the start-up and hand over to the main form.
        host.run(3000);
        assertEquals(FrmMdcApp.class, host.current().getClass());
        // The screen's texts are the failure message, so a failed run shows what was on screen
        // instead.
        assertTrue(host.texts().toString(), host.texts().contains("Enter the activation code you received"));
    }
}
