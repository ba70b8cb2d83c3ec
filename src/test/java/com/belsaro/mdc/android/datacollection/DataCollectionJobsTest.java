package com.belsaro.mdc.android.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.QuestionnaireDraft;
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
 * Data collection from the app's start: questionnaire 1 "Visita cliente" of the local server opened from the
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

    // The pause comes first so the double-click guard lets the tap through. The 1000 ms run lets
    // the panel change before the test reads the current idd.
    private void next() throws Exception {
        mDc.pause();
        mDc.host.tap("btnNext");
        mDc.host.run(1000);
    }

    private int currentIdd() {
        return AppDataCollection.getInstance().getCurrentQuestion().getIdd();
    }

    // Matches on the start of the text, so a message that carries more text after the resource
    // string still counts.
    private boolean shows(int stringRes) {
        String text = RuntimeEnvironment.getApplication().getString(stringRes);
        return mDc.host.texts().stream().anyMatch(t -> t.startsWith(text));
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
        // Going back to question 2 shows the choice made there, not an empty panel.
        assertTrue(((RadioButton) mDc.host.find("Soddisfatto")).isChecked());
    }

    /** Answers questions 1-4 (customer, satisfaction, product line, contact). */
    private void answerUpToQuestion5() throws Exception {
        mDc.waitFor(() -> mDc.host.texts().contains("Cliente"));
        mDc.host.type("txtSearch", "Bar");
        mDc.host.tap("btnSearch");
        mDc.waitFor(() -> mDc.host.find("C001") != null);
        mDc.host.tap("C001");
        next();
        mDc.host.tap("Soddisfatto");
        next();
        mDc.host.tap("Linea Eco");
        next();
        mDc.host.type("txtInput", "Mario Bianchi");
        next();
        assertEquals(5, currentIdd());
    }

    @Test
    public void invalidNumberIsRefused_andADraftRestoresTheCollection() throws Exception {
        answerUpToQuestion5();

        // Numeric range 0..10000: a value out of range shows the invalid-value message and stays
        mDc.host.type("txtInput", "20000");
        next();
        // If the assertion fails, its message is the screen's texts, showing what appeared
        // instead.
        assertTrue(mDc.host.texts().toString(), shows(R.string.msgFrmQuestionAnswerInvalidValue));
        assertEquals(5, currentIdd());
        mDc.host.tap("OK");
        mDc.host.type("txtInput", "12");
        next();
        assertEquals(6, currentIdd());

        // The collection stored as draft and restored where it was, with its answers
        AppDataCollection dc = AppDataCollection.getInstance();
        dc.storeDraftDataCollection("half way");
        // Storing the draft writes one row for questionnaire 1.
        assertEquals(1, DcTestSupport.count("questionnairesdrafts", "idq = 1"));
        QuestionnaireDraft draft = (QuestionnaireDraft) AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts().getRecord().get(0);
        dc.abortDataCollection();
        dc.startDraftDataCollection(draft);
        assertEquals(6, currentIdd());
        assertEquals("C001", dc.getAnswerValueOfQuestion(1));
        assertEquals("Mario Bianchi", dc.getAnswerValueOfQuestion(4));
        // Restoring the draft removes it, so the drafts table is empty again.
        assertEquals(0, DcTestSupport.count("questionnairesdrafts", null));

        // Deleting all drafts of the questionnaire
        dc.storeDraftDataCollection("again");
        // The argument is the idq whose drafts are deleted.
        dc.deleteAllDraft(1);
        assertEquals(0, DcTestSupport.count("questionnairesdrafts", null));
    }
}
