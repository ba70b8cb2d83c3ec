/*
 * Rewrites the enter-app script of questionnaire 1 in the database so it calls
 * JSMDc.abortApplication(true), launches the app again, confirms the abort prompt and checks that
 * nothing of the collection survives as a draft. The DcTestSupport field is shared with tearDown,
 * which stops it even when an assertion fails.
 */
package com.belsaro.mdc.android.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.webkit.ShadowRhinoWebView;

/**
 * A questionnaire whose enter-app script aborts the collection (JSMDc.abortApplication): once the user confirms, the
 * collection is closed without a draft; the app-bar restart finds no questionnaire to store and leaves no orphan
 * draft file behind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class DataCollectionAbortTest {

    private final DcTestSupport mDc = new DcTestSupport();

    @After
    public void tearDown() {
        mDc.stop();
    }

    @Test
    public void enterScriptAbortLeavesNoDraft() throws Exception {
        mDc.start();
        // The row is rewritten after start() and before a new AppHost launches, so the launch runs
        // the replaced script instead of the one already loaded.
        AppDb.getInstance().getSqliteDb().execSQL("UPDATE scripts SET script=? WHERE idq=1 AND idd=0 AND idref=0 AND type=2",
                new Object[]{"JSMDc.abortApplication(true);\nreturn 0;"});
        mDc.host = new AppHost();
        mDc.host.launch(null);
        mDc.waitFor(() -> mDc.host.find("Yes") != null);
        assertTrue(mDc.host.texts().get(0).startsWith("Abort the data collection of Visita cliente?"));
        mDc.host.tap("Yes");
        // Gives the confirmed abort time to close the collection and return to the app form.
        mDc.host.run(3000);

        assertTrue(mDc.host.current() instanceof FrmMdcApp);
        // Checks both places a draft could remain: a .draft file in the app's files folder and a
        // row in questionnairesdrafts.
        String[] drafts = App.getInstance().getFilesDir().list((dir, name) -> name.endsWith(".draft"));
        assertEquals(0, drafts.length);
        assertEquals(0, DcTestSupport.count("questionnairesdrafts", null));
    }
}
