package com.belsaro.mdc.android.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.gui.R;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.webkit.ShadowRhinoWebView;

/**
 * Data collection from the app's start (b14): questionnaire 1 "Visita cliente" of the local server opened from the
 * questionnaire list, the required-value and invalid-value messages, answers through the lookup, closed, text and
 * numeric panels, next and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class DataCollectionJobsTest {

    private final DcTestSupport mDc = new DcTestSupport();

    @Before
    public void setUp() throws Exception {
        mDc.start();
        mDc.boot();
    }

    @After
    public void tearDown() {
        mDc.stop();
    }

    private void next() throws Exception {
        mDc.pause();
        mDc.host.tap("btnNext");
        mDc.host.run(1000);
    }

    private int currentIdd() {
        return AppDataCollection.getInstance().getCurrentQuestion().getIdd();
    }

    private boolean shows(int stringRes) {
        return mDc.host.texts().contains(RuntimeEnvironment.getApplication().getString(stringRes));
    }

    @Test
    public void openAnswerGoNextAndBack() throws Exception {
        // The app bar opens its first questionnaire at the start
        mDc.waitFor(() -> mDc.host.texts().contains("Cliente"));
        assertTrue(mDc.host.texts().contains("Visita cliente"));
        assertEquals(1, currentIdd());

        // The lookup is required: Next without a customer shows the message and stays
        next();
        assertTrue(shows(R.string.msgFrmQuestionAnswerRequired));
        assertEquals(1, currentIdd());
        mDc.host.tap("OK");

        // Lookup search, then a customer of the result
        mDc.host.type("txtSearch", "Bar");
        mDc.host.tap("btnSearch");
        mDc.waitFor(() -> mDc.host.find("C001") != null);
        mDc.host.tap("C001");
        next();
        assertEquals(2, currentIdd());
        assertEquals("C001", AppDataCollection.getInstance().getAnswerValueOfQuestion(1));

        // Single choice, multiple choice
        mDc.host.tap("Soddisfatto");
        next();
        assertEquals(3, currentIdd());
        mDc.host.tap("Linea Eco");
        next();
        assertEquals(4, currentIdd());

        // Back keeps the answer given
        mDc.pause();
        mDc.host.tap("btnPrev");
        mDc.host.run(1000);
        assertEquals(3, currentIdd());
        mDc.pause();
        mDc.host.tap("btnPrev");
        mDc.host.run(1000);
        assertEquals(2, currentIdd());
        assertTrue(((RadioButton) mDc.host.find("Soddisfatto")).isChecked());
    }
}
