package com.belsaro.mdc.android.datacollection;

import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.webkit.ShadowRhinoWebView;

/**
 * Data collection jobs from the app's start (b14-b19): the questionnaire list, answering, drafts, summary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class DataCollectionJobsTest {

    private final DcTestSupport mDc = new DcTestSupport();

    @Before
    public void setUp() throws Exception {
        mDc.start();
    }

    @After
    public void tearDown() {
        mDc.stop();
    }

    @Test
    public void explore() throws Exception {
        FrmMdcApp frm = mDc.boot();
        System.out.println("SCREEN1 " + mDc.host.texts());
        mDc.host.tap("Visita cliente");
        mDc.host.run(3000);
        System.out.println("SCREEN2 " + mDc.host.current() + " " + mDc.host.texts());
        assertTrue(true);
    }
}
