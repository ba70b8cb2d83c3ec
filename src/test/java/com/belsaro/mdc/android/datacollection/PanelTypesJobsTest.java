package com.belsaro.mdc.android.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmLookupDragSort;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.messaging.ShadowFirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.webkit.ShadowRhinoWebView;

/**
 * The panel types that questionnaire 1 doesn't use, each from the app's start: the questionnaires 30-34 of
 * the local server replacement opened from the navigation drawer (date, time, date-time and numeric grid; exploded
 * lookup with its manual sort, and lookup grids; calendar; lookup acquisition and acquisition; HTML form and lookup cards),
 * answered and stored into the tables the sync sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class PanelTypesJobsTest {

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

    /** Opens a questionnaire from the navigation drawer (its menu lists the questionnaires with a menu order). */
    static void openFromDrawer(DcTestSupport dc, String name) throws Exception {
        dc.waitFor(() -> dc.host.find("Open the menu") != null);
        dc.host.tap("Open the menu");
        // Stops as soon as the name is on screen, or after 20 frames.
        for (int i = 0; i < 20 && dc.host.find(name) == null; i++) { // the drawer slides in as frames are drawn
            dc.host.drawFrames(1);
        }
        // The pause lets the guard release before the questionnaire is tapped.
        dc.pause();
        assertTrue(dc.host.tap(name));
        // Waits for the questionnaire with that description and the "1 / " position text of its
        // first question.
        dc.waitFor(() -> AppDataCollection.getInstance().getCurrentQuestionnaire() != null
                && AppDataCollection.getInstance().getCurrentQuestionnaire().getDesc().equals(name)
                && dc.host.texts().stream().anyMatch(t -> t.startsWith("1 / ")));
    }

    static void next(DcTestSupport dc) throws Exception {
        dc.pause();
        dc.host.tap("btnNext");
        dc.host.run(1000);
    }

    /** Next on the last question, then Yes to the store question. */
    static void store(DcTestSupport dc) throws Exception {
        next(dc);
        dc.waitFor(() -> dc.host.find("Yes") != null);
        dc.host.tap("Yes");
        dc.host.run(2000);
    }

    // Collects views depth-first and skips hidden subtrees whole. That makes fields() return only
    // what is on screen, in layout order, which the tests' cell indexes rely on.
    static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (!root.isShown()) return found;
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        return found;
    }

    private List<EditText> fields() {
        return views(mDc.host.current().getWindow().getDecorView(), EditText.class, new ArrayList<>());
    }

    private int idd() {
        return AppDataCollection.getInstance().getCurrentQuestion().getIdd();
    }

    // Returns the first column of the first row, or null when there is no row.
    static String value(String sql, String... args) {
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The stored lookup key and first value of a question's extended answer. */
    static String ext(int idq, int idd) {
        // In SQLite, a NULL in either column makes the whole result null.
        return value("SELECT keyval || ' ' || val01 FROM answersext WHERE idq = ? AND idd = ?", String.valueOf(idq), String.valueOf(idd));
    }

    private boolean shows(String text) {
        return mDc.host.texts().contains(text);
    }

    @Test
    public void dateTimeAndGridAnswersAreStored_positionFollowsBack() throws Exception {
        openFromDrawer(mDc, "Consegna: date e griglie");
        ((DatePicker) mDc.host.find("dtInput")).updateDate(2027, 2, 15);
        next(mDc);
        TimePicker time = (TimePicker) mDc.host.find("tmInput");
        time.setHour(9);
        time.setMinute(30);
        next(mDc);
        ((DatePicker) mDc.host.find("dtInput")).updateDate(2027, 2, 16);
        ((TimePicker) mDc.host.find("tmInput")).setHour(17);
        ((TimePicker) mDc.host.find("tmInput")).setMinute(5);
        next(mDc);
        assertEquals(4, idd());
        assertTrue(shows("4 / 4"));

        // Back shows the position of the question on screen, next again the furthest
        mDc.pause();
        mDc.host.tap("btnPrev");
        mDc.host.run(1000);
        assertEquals(3, idd());
        assertTrue(mDc.host.texts().toString(), shows("3 / 4"));
        next(mDc);
        assertTrue(shows("4 / 4"));

        List<EditText> cells = fields();
        assertEquals(3, cells.size()); // one cell a shelf
        cells.get(0).setText("5");
        cells.get(1).setText("7");
        AppDataCollection dc = AppDataCollection.getInstance();
        // Dates read dd/MM/yyyy and times HH:mm. The date-time answer joins the two with "|".
        assertEquals("15/03/2027", dc.getAnswerValueOfQuestion(1));
        assertEquals("09:30", dc.getAnswerValueOfQuestion(2));
        assertEquals("16/03/2027|17:05", dc.getAnswerValueOfQuestion(3));
        store(mDc);
        assertEquals(4, DcTestSupport.count("answers", "idq = 30"));
        assertEquals("3-1{5}|2{7}|", value("SELECT val FROM answers WHERE idq = 30 AND idd = 4")); // answer items of idri 3 with their values
    }

    @Test
    public void explodedLookupManualSortAndLookupGrids() throws Exception {
        openFromDrawer(mDc, "Listino: ricerche e griglie");
        // the manual sort of the lookup, from the toolbar (|LSE:title|)
        mDc.pause();
        assertTrue(mDc.host.tap("Ordina clienti"));
        mDc.waitFor(() -> mDc.host.current() instanceof FrmLookupDragSort);
        ((FrmLookupDragSort) mDc.host.current()).save();
        mDc.waitFor(() -> mDc.host.current() instanceof com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp);
        // The saved order writes its rows for question 1 of questionnaire 31.
        assertEquals(8, DcTestSupport.count("tabgen_local_sortorder", "ls_idq = 31 AND ls_idd = 1"));

        mDc.host.tap("C003");
        next(mDc);
        assertEquals(2, idd());
        List<EditText> cells = fields();
        assertEquals(6, cells.size()); // one a product
        cells.get(0).setText("4");
        next(mDc);
        assertEquals(3, idd());
        mDc.host.type("txtSearch", "Caff");
        mDc.host.tap("btnSearch");
        mDc.waitFor(() -> shows("P001"));
        cells = fields();
        // The last field is in the row the search found, P001.
        cells.get(cells.size() - 1).setText("2");
        store(mDc);
        // The trailing space means val01 is empty: a plain lookup answer stores only its key.
        assertEquals("|CLIENTI|-|C003| ", ext(31, 1));
        assertEquals("|PRODOTTI|-|P001| 4", ext(31, 2));
        assertEquals("|PRODOTTI|-|P001| 2", ext(31, 3));
    }

    /**
     * The calendar shows the month planner. Lookup events (|W:OL|): without the required customer the (i) button shows
     * nothing and Create is refused with a message, the dialog staying; the visit, ending on that day of next month, is
     * listed with its dates and then updated twice; a delete not confirmed keeps both.
     */
    @Test
    public void calendarLookupEventNeedsItsCustomer_thenIsCreatedAndUpdated() throws Exception {
        openFromDrawer(mDc, "Agenda visite");
        assertTrue(AppDataCollection.getInstance().getCurrentQuestion().getTipo() == 18);
        // The month label uses the default locale and the current date, so it matches the
        // planner's title.
        String month = new java.text.SimpleDateFormat("MMM yyyy", java.util.Locale.getDefault()).format(new java.util.Date());
        assertTrue(mDc.host.texts().toString(), shows(month) && shows("28") && shows("Mon"));
        mDc.host.tap("add event");
        mDc.host.run(500);
        mDc.host.tap("btnSelectItem1");
        mDc.host.run(500);
        mDc.host.tap("OK"); // no customer chosen
        assertTrue(mDc.host.tap("btnSelectedItemDetail1"));
        mDc.host.tap("Create");
        mDc.host.run(500);
        // Create without a customer shows a toast, and the dialog stays open.
        assertEquals(mDc.host.current().getString(R.string.dlg_planner_msg_check), ShadowToast.getTextOfLatestToast());
        assertTrue(shows("Create"));

        mDc.host.tap("btnSelectItem1");
        mDc.host.run(500);
        mDc.host.tap("C001");
        mDc.host.tap("OK");
        mDc.host.tap("btnEndDate");
        Calendar end = Calendar.getInstance();
        // Calendar clamps the day at the month's end: from 31 January, the end date is the last
        // day of February.
        end.add(Calendar.MONTH, 1);
        // The first DatePicker in the latest dialog, the end-date picker.
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class, new ArrayList<>()).get(0)
                .updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        mDc.host.tap("OK");
        mDc.host.tap("Create");
        mDc.waitFor(() -> DcTestSupport.count("calendarevents", "idq = 32") == 1 && mDc.host.find("btnEditEvent") != null);
        String time = ((TextView) mDc.host.find("time")).getText().toString();
        // The expected format is "dd MMM HH:mm - dd MMM HH:mm", the month as a word in the default
        // locale.
        assertTrue(time, time.matches("\\d\\d \\S+ \\d\\d:\\d\\d - \\d\\d \\S+ \\d\\d:\\d\\d"));

        for (int i = 0; i < 2; i++) {
            // Each edit tap waits out the double-click guard; otherwise the second round's tap
            // would be dropped.
            mDc.pause();
            mDc.host.tap("btnEditEvent");
            mDc.host.run(500);
            mDc.host.tap("Save");
            mDc.host.run(500);
        }
        // After two saves, progressivo reads "2".
        assertEquals("2", value("SELECT progressivo FROM calendarevents WHERE idq = ?", "32"));

        mDc.host.tap("btnEditEvent"); // a delete not confirmed leaves the event and its dialog
        mDc.host.run(500);
        mDc.host.tap("Delete");
        mDc.host.run(500);
        mDc.host.tap("Cancel");
        mDc.host.run(500);
        assertTrue(shows("Save"));
        assertEquals(1, DcTestSupport.count("calendarevents", "idq = 32"));
    }

    @Test
    public void lookupAcquisitionAndAcquisition() throws Exception {
        openFromDrawer(mDc, "Rilevazione prodotti");
        // a row a product of the lookup, each with the fields of the acquisition group 1 (quantity, note)
        mDc.waitFor(() -> shows("P006"));
        List<EditText> cells = fields();
        // 12 fields: six product rows with two fields each, quantity and note.
        assertEquals(12, cells.size());
        cells.get(0).setText("3");
        cells.get(1).setText("scaffale basso");
        next(mDc);
        assertEquals(2, idd());
        // the free acquisition: the same fields once
        cells = fields();
        // The free acquisition shows the two fields of the group once.
        assertEquals(2, cells.size());
        cells.get(0).setText("9");
        store(mDc);
        assertEquals(3, DcTestSupport.count("answersext", "idq = 33"));
        assertEquals("3", value("SELECT val01 FROM answersext WHERE idq = 33 AND idd = 1 AND keyval = '|PRODOTTI|-|P001|-|a|-|1|-|1|'"));
        assertEquals("scaffale basso", value("SELECT val01 FROM answersext WHERE idq = 33 AND idd = 1 AND progressivo = 2"));
        assertEquals("9", value("SELECT val01 FROM answersext WHERE idq = 33 AND idd = 2"));
    }

    /** Runs code in the page of the HTML panel on screen (as its input events would) and gives back the result. */
    private String inPage(String code) throws Exception {
        android.webkit.WebView web = ((com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerHtml)
                ((com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp) mDc.host.current()).getCurrentPanelQuestion()).getWebView();
        java.util.concurrent.atomic.AtomicReference<String> result = new java.util.concurrent.atomic.AtomicReference<>();
        // The result arrives through the callback. waitFor() runs the host until it has been set.
        web.evaluateJavascript(code, result::set);
        mDc.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void htmlFormAndLookupCards() throws Exception {
        openFromDrawer(mDc, "Moduli HTML");
        // the form's template rendered by ejs into the body; its input's change stores the value
        ShadowRhinoWebView.settle(5000);
        assertTrue(inPage("document.body.innerHTML").contains("<h3>Contatto</h3>"));
        inPage("mdcContactSave('mario@example.com')");
        next(mDc);
        assertEquals(2, idd());
        // a card a customer, the tap on one picks it
        ShadowRhinoWebView.settle(5000);
        // The same settle is needed once the second page is on screen.
        String cards = inPage("document.body.innerHTML");
        assertTrue(cards, cards.contains("<b>Bar Centrale</b> <i>Milano</i>") && cards.contains("<b>Garage Nord</b>"));
        inPage("mdcPick('C003', 'Alimentari Bruno')");
        store(mDc);
        assertEquals("mario@example.com", value("SELECT val01 FROM answersextra WHERE idq = 34 AND idd = 1 AND keyval = 'email'"));
        assertEquals("Alimentari Bruno", value("SELECT val01 FROM answersextra WHERE idq = 34 AND idd = 2 AND keyval = 'C003'"));
    }
}
