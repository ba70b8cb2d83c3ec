package com.belsaro.mdc.android.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belsaro.mdc.android.app.AppDataCollection;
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
 * The JS modules as the app joins them: questionnaire 1's enter-app script (q_enter_app, built into the page by
 * AppDataCollectionScript when a data collection starts) calls a module; the test reads the result in the app's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class ScriptModulesTest {

    private final ScriptTestSupport mApp = new ScriptTestSupport();

    @Before
    public void setUp() throws Exception {
        mApp.start();
    }

    @After
    public void tearDown() {
        mApp.stop();
    }

    @Test
    public void enterAppHookBelowOneAbortsTheCollection() throws Exception {
        mApp.setEnterScript("JSMCache.setGlobalValue('entered', 'yes');\nreturn 0;");
        mApp.host = new com.belsaro.mdc.android.run.AppHost();
        mApp.host.launch(null);
        mApp.waitFor(() -> mApp.host.current() instanceof com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp);
        mApp.host.run(1500);
        mApp.host.tap("Visita cliente");
        mApp.waitFor(() -> "yes".equals(ScriptTestSupport.global("entered")));
        mApp.host.run(2000);
        assertFalse(mApp.host.texts().toString(), mApp.host.texts().contains("1 / 12"));
    }

    @Test
    public void cacheValuesAreStoredInTheParamTable() throws Exception {
        mApp.setEnterScript("JSMCache.setValue('color', 'red');\n"
                + "JSMCache.setGlobalValue('echo', JSMCache.getValue('color') + '!');");
        mApp.startCollection();
        int idgr = AppDataCollection.getInstance().getCurrentIdgr();
        assertEquals("red", ScriptTestSupport.param("JS_LOCAL_VAR_" + idgr, "color"));
        assertEquals("red!", ScriptTestSupport.global("echo"));
    }
}
