/*
 * Drives the UI-side script modules end to end: each test stores hook scripts for questionnaire 1
 * through ScriptTestSupport, starts or opens the collection, acts as the user through the harness
 * host (tapping, answering pickers and activity results) and then checks the values the scripts
 * wrote with JSMCache.setGlobalValue, or the app's own state. The harness is started before every
 * test and stopped after it, so globals, questions and the database belong to one test only.
 * Script effects and screen moves run asynchronously, which is why nearly every check polls with
 * waitFor instead of asserting straight after the call. The action buttons the tests tap are
 * questionsactions rows with ida 3, the same 3 each Q_ACTION script is stored with.
 */
package com.belsaro.mdc.android.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.app.AppStatus;
import com.belsaro.mdc.android.app.AppSyncLiveData;
import com.belsaro.mdc.android.advancedfeatures.pdf.PdfField;
import com.belsaro.mdc.android.gui.FrmLogin;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.mdcapp.DlgMdcApp;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.run.AppHost;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubs.media.MediaPickersStandIn;
import stubs.webkit.ShadowRhinoWebView;

/**
 * The UI-side JS modules as the app joins them: JSMDc, JSMUi, JSMUiColor, JSMSystem, JSMSync, JSMSummaryPdf (its
 * script side), and the per-question hooks (q_enter_, q_exit_, q_action_) and callbacks they lead to. A script of
 * questionnaire 1 calls the module; the test acts as the user where the module asks for one and reads the result in
 * the app's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class, ShadowRhinoWebView.class})
public class ScriptUiModulesTest {

    // script types of the scripts table (AppDataCollectionScript.OptimizedScriptLoader)
    private static final int Q_ENTER = 10, Q_EXIT = 11, Q_MESSAGE_CB = 15, Q_SINGLE_FORM_CB = 19, Q_PANEL_CB = 23,
            Q_PICTURE_CB = 24, Q_TIMER_CB = 27, Q_FILES_CB = 41, Q_ACTION = 101;

    // The user whose last sync time on the local server syncStartedByScriptReachesTheServer
    // compares before and after the script's sync.
    private static final String MARIO = "mario.rossi@example.com";

    // Per-test harness; besides starting the collection it holds the host the tests tap through
    // and the local server, and logoutEndsTheSessionAndShowsTheLogin swaps its host for a fresh
    // one.
    private final ScriptTestSupport mApp = new ScriptTestSupport();

    @Before
    public void setUp() throws Exception {
        // Must run before any test adds scripts or rows, since these go into the harness's
        // database.
        mApp.start();
    }

    @After
    public void tearDown() {
        // Ends the harness so the next test starts from fresh app state.
        mApp.stop();
    }

    // Reads a JSMCache global; a name no script has set reads as null, which the tests use both to
    // wait ("!= null") and to check that a blocked script has not gone on yet.
    private static String global(String name) {
        return ScriptTestSupport.global(name);
    }

    // Looks the question up in the current collection by its idd, so the answer and extra values a
    // script set can be read from the model.
    private static Question question(int idd) {
        return AppDataCollection.getInstance().getQuestion(idd);
    }

    // Returns 0 while no question is current, so a wait for a given idd keeps polling instead of
    // failing on null.
    private static int currentIdd() {
        Question q = AppDataCollection.getInstance().getCurrentQuestion();
        return q == null ? 0 : q.getIdd();
    }

    // ------------------------------------------------------------------ JSMDc

    /**
     * Action buttons (q_action_) move the user: JSMUi jumps to a form (goToForm), comes back (prev), and after JSMDc set
     * the required answer goes on (next); the enter and exit hooks see each move.
     */
    @Test
    public void formValueAndNavigationFromActionHooks() throws Exception {
        // Two buttons: "Vai" on form 1 and "Indietro" on form 4, both running their form's
        // Q_ACTION script.
        addActionButton(1, "Vai");
        addActionButton(4, "Indietro");
        // The branch depends on the path so far: the first tap finds no "e1b" and jumps to form 4;
        // once the user has come back to form 1 (which adds "e1b"), the same button sets the
        // value, reads it back from the form's JSON into 'read' and moves on with next.
        mApp.addScript(1, Q_ACTION, 3, "if (JSMCache.getGlobalValue('path').indexOf('e1b') < 0) { JSMUi.goToForm(4, false, true); }\n"
                + "else { JSMDc.setCurrentFormValue(JSON.stringify({value: 'C001', dttime: ''}));\n"
                + "  JSMCache.setGlobalValue('read', JSON.parse(String(JSMDc.getCurrentForm())).value.value);\n"
                + "  JSMUi.refresh();\n  JSMUi.next(); }");
        mApp.addScript(4, Q_ACTION, 3, "JSMUi.prev();");
        // fromBack is true only when form 1 is entered by going back, which turns "e1," into
        // "e1b,".
        mApp.addScript(1, Q_ENTER, 0, "JSMCache.setGlobalValue('path', (JSMCache.getGlobalValue('path') || '') + 'e1' + (fromBack ? 'b,' : ','));");
        mApp.addScript(1, Q_EXIT, 0, "JSMCache.setGlobalValue('path', JSMCache.getGlobalValue('path') + 'x1,');");
        mApp.addScript(4, Q_ENTER, 0, "JSMCache.setGlobalValue('path', JSMCache.getGlobalValue('path') + 'e4,');");
        // From here the path grows as traced: enter 1 "e1,", jump exits 1 "x1,", enter 4 "e4,",
        // prev enters 1 again "e1b," (form 4 has no exit hook, so nothing for leaving it), next
        // exits 1 "x1,".
        mApp.startCollection();
        tapWhenFree("Vai");
        mApp.waitFor(() -> currentIdd() == 4 && mApp.host.find("Indietro") != null);
        tapWhenFree("Indietro");
        mApp.waitFor(() -> currentIdd() == 1 && mApp.host.find("Vai") != null);
        tapWhenFree("Vai");
        // Form 2 becomes current only through the else branch, after the required value was set on
        // form 1.
        mApp.waitFor(() -> currentIdd() == 2);
        assertEquals("C001", global("read"));
        // The value set through JSMDc is the stored answer of form 1, not only what the script
        // read back.
        assertEquals("C001", question(1).getAnswer().getVal());
        assertEquals("e1,x1,e4,e1b,x1,", global("path"));
    }

    // Inserts a SCRIPT action shown as a button (custom4 'BUTTON') on form idd of questionnaire 1;
    // the label is both its description and the text tapTimeWhenFree looks for.
    private static void addActionButton(int idd, String label) {
        AppDb.getInstance().getSqliteDb().execSQL("INSERT INTO questionsactions(idq,idd,ida,action,descrizione,custom4) "
                + "VALUES(1,?,3,'SCRIPT',?,'BUTTON')", new Object[]{idd, label});
    }

    /** Taps once the app is idle (a question shown, no move running), past the double-tap guard. */
    private void tapWhenFree(String label) throws Exception {
        // Waits until no move is running and the button is on screen.
        mApp.waitFor(() -> !AppStatus.isBusy("test") && mApp.host.find(label) != null);
        // The pause lets the double-tap guard pass, so the tap is not dropped as a repeat of an
        // earlier one.
        Thread.sleep(350);
        // Lets the host process whatever is pending before the tap.
        mApp.host.run(100);
        // a live-data sync may show the question again meanwhile
        mApp.waitFor(() -> !AppStatus.isBusy("test") && mApp.host.tap(label));
    }

    @Test
    public void extraAndMediaValuesAreKeptOnTheForm() throws Exception {
        // Both extra values are added to form 4 while form 1 is entered, then read back through
        // getForm's JSON; the assertions below check that the same values sit in form 4's question
        // model.
        mApp.setEnterScript("JSMDc.addFormExtraValue(4, JSON.stringify({keyval: 'tel', val01: '0212345'}));\n"
                + "JSMDc.addFormExtraMediaValue(4, JSON.stringify({localPath: '/sdcard/fronte.jpg', additionalData: 'fronte'}));\n"
                + "var f = JSON.parse(String(JSMDc.getForm(4)));\n"
                + "JSMCache.setGlobalValue('extra', f.listofvaluesextra[0].val01 + ' ' + f.listofvaluesextramedia[0].additionalData);");
        mApp.startCollection();
        assertEquals("0212345 fronte", global("extra"));
        assertEquals("0212345", question(4).getListOfExtraValueAnswersExtra().get(0).getVal01());
        assertEquals("fronte", question(4).getListOfExtraValueAnswersExtraMedia().get(0).getAdditionalData());
    }

    @Test
    public void titleAndFlagsOfTheCurrentForm() throws Exception {
        // Flag 112 is added and then removed, so the stored condition checked below reflects the
        // add, add, remove sequence on question 1.
        mApp.addScript(1, Q_ENTER, 0, "JSMDc.setCurrentFormTitle('Scegli il cliente');\n"
                + "JSMDc.addCurrentFormFlag(121);\nJSMDc.addCurrentFormFlag(112);\nJSMDc.removeCurrentFormFlag(112);");
        FrmMdcApp frm = mApp.startCollection();
        // The title lands on the activity title, which may be set after the enter hook returns,
        // hence the wait.
        mApp.waitFor(() -> "Scegli il cliente".contentEquals(frm.getTitle()));
        assertEquals("|LFI:2|LFO:2|BO|", question(1).getCondizione());
    }

    @Test
    public void timerCallsTheQuestionTimerHookUntilTheScriptStopsIt() throws Exception {
        // The enter script starts a 200 ms timer that calls the Q_TIMER_CB hook of the current
        // question.
        mApp.setEnterScript("JSMDc.startTimer(200);");
        // Each tick counts up in 'n' and writes "count@idd"; on the second tick the hook stops the
        // timer, so 'ticks' should end at "2@1".
        mApp.addScript(1, Q_TIMER_CB, 0, "var t = Number(JSMCache.getGlobalValue('n') || 0) + 1;\n"
                + "JSMCache.setGlobalValue('n', String(t));\nJSMCache.setGlobalValue('ticks', t + '@' + currentIdd);\nif (t >= 2) JSMDc.stopTimer();");
        mApp.startCollection();
        mApp.waitFor(() -> "2@1".equals(global("ticks")));
        // Running 1500 ms more would give about seven further 200 ms ticks if stopTimer had no
        // effect; 'ticks' must stay "2@1".
        mApp.host.run(1500);
        assertEquals("2@1", global("ticks"));
    }

    /** A question action button runs q_action_; there JSMDc counts the questionnaire's stored and unsent collections. */
    @Test
    public void actionButtonHookReadsTheQuestionnaireStatus() throws Exception {
        addActionButton(1, "Stato");
        mApp.addScript(1, Q_ACTION, 3, "JSMCache.setGlobalValue('status', JSMDc.getCurrentStatus());");
        mApp.startCollection();
        // Two unsent groups (sendstatus 0) are inserted after the start but before the tap, so the
        // status the hook reads at the tap counts them: dataToSend 2, draftCount 0.
        for (int idgr : new int[]{9001, 9002}) {
            AppDb.getInstance().getSqliteDb().execSQL("INSERT INTO answersgroups(idq,idgr,sendstatus) VALUES(1,?,0)", new Object[]{idgr});
        }
        tapWhenFree("Stato");
        mApp.waitFor(() -> global("status") != null);
        JsonObject status = JsonParser.parseString(global("status")).getAsJsonObject();
        assertEquals(0, status.get("draftCount").getAsInt());
        assertEquals(2, status.get("dataToSend").getAsInt());
    }

    // ------------------------------------------------------------------ JSMAnalytics

    @Test
    public void analyticsEventOfTheScriptIsLoggedWithItsParams() throws Exception {
        // Clears the events logged by earlier tests so index 0 below is this script's event.
        FirebaseAnalytics.reset();
        mApp.setEnterScript("JSMAnalytics.gaLogEvent('visit_start', JSON.stringify({shop: 'C001', items: 3}));");
        mApp.startCollection();
        mApp.waitFor(() -> !FirebaseAnalytics.getLoggedEvents().isEmpty());
        FirebaseAnalytics.Event event = FirebaseAnalytics.getLoggedEvents().get(0);
        assertEquals("visit_start", event.name);
        assertEquals("C001", event.params.getString("shop"));
        // The JSON number 3 arrives as the Double 3.0, not as an int.
        assertEquals(3.0, (Double) event.params.getSerializable("items"), 0);
    }

    // ------------------------------------------------------------------ JSMUi

    @Test
    public void toastShowsTheScriptText() throws Exception {
        mApp.setEnterScript("JSMUi.showToast('Buona visita');");
        mApp.startCollection();
        mApp.waitFor(() -> "Buona visita".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** showMessage holds the script until the user answers, then returns the button (1 positive). */
    @Test
    public void messageReturnsTheButtonTheUserTapped() throws Exception {
        // showMessage blocks the enter script, so 'btn' is written only after the user answers.
        mApp.setEnterScript("JSMCache.setGlobalValue('btn', String(JSMUi.showMessage('Conferma', 'Iniziare la visita?', 'Inizia|Annulla')));");
        // openCollection, not startCollection: the test must act on the message while the first
        // question is not yet shown.
        mApp.openCollection();
        mApp.waitFor(() -> mApp.host.texts().contains("Iniziare la visita?"));
        assertTrue(mApp.host.texts().containsAll(Arrays.asList("Conferma", "Inizia", "Annulla")));
        assertEquals(null, global("btn"));
        mApp.host.tap("Inizia");
        // "1 / 12" appears once the hook has ended and the first question is shown; by then 'btn'
        // holds "1" for the first button, "Inizia".
        mApp.waitFor(() -> mApp.host.texts().contains("1 / 12"));
        assertEquals("1", global("btn"));
    }

    @Test
    public void messageCallbackReachesTheQuestionHook() throws Exception {
        // The 7 passed here comes back to the callback hook as idRef.
        mApp.addScript(1, Q_ENTER, 0, "JSMUi.showMessageCallback(7, 'Avviso', 'Scegli un cliente', 'Va bene');");
        mApp.addScript(1, Q_MESSAGE_CB, 0, "JSMCache.setGlobalValue('cb', currentIdd + ':' + idRef + ':' + buttonClick);");
        mApp.startCollection();
        mApp.waitFor(() -> mApp.host.texts().contains("Scegli un cliente"));
        mApp.host.tap("Va bene");
        mApp.waitFor(() -> global("cb") != null);
        // "1:7:1" is the current question 1, the idRef 7 and button 1, the only button "Va bene".
        assertEquals("1:7:1", global("cb"));
    }

    /** The panel shows the HTML the script wrote; a link the page follows comes back to q_scriptpanelcallback_. */
    @Test
    public void scriptPanelShowsTheWrittenPageAndItsLinkReachesTheQuestionHook() throws Exception {
        // The Java "\\/" puts "\/" into the HTML, which JavaScript reads as "/", so the page's
        // script closes normally while its text stays inside one Java string; the page's redirect
        // to the mdcpanel link is what reaches the panel hook.
        mApp.addScript(1, Q_ENTER, 0, "JSMUi.writeFormScriptPanel('<html><body><script>location.href = \"mdcpanel://scelto?c=C001\";<\\/script></body></html>');\n"
                + "JSMUi.showFormScriptPanel(50);");
        mApp.addScript(1, Q_PANEL_CB, 0, "JSMCache.setGlobalValue('href', href);");
        FrmMdcApp frm = mApp.startCollection();
        mApp.waitFor(() -> global("href") != null);
        assertEquals("mdcpanel://scelto?c=C001", global("href"));
        // The panel view is still visible after the link, so following it does not close the
        // panel.
        assertEquals(View.VISIBLE, frm.findViewById(R.id.llJSPanel).getVisibility());
    }

    /** An action opens a single form (|SNGL|) as a dialog over the question; its confirm button reaches q_singleformcallback_. */
    @Test
    public void singleFormDialogAnswerReachesTheQuestionHook() throws Exception {
        // Marking form 4 as a single form takes it out of the sequence, so the counter below reads
        // "1 / 11" where the other tests see "1 / 12".
        AppDb.getInstance().getSqliteDb().execSQL("UPDATE questions SET condizione='|SNGL|' WHERE idq=1 AND idd=4");
        addActionButton(1, "Referente");
        mApp.addScript(1, Q_ACTION, 3, "JSMUi.showSingleFormAsDialog(4, 'Conferma', 'Annulla');");
        mApp.addScript(1, Q_SINGLE_FORM_CB, 0, "JSMCache.setGlobalValue('sf', singleFormIdd + ':' + buttonClick);");
        mApp.openCollection();
        mApp.waitFor(() -> mApp.host.texts().contains("1 / 11")); // the single form is not one of the questions to go through
        FrmMdcApp frm = (FrmMdcApp) mApp.host.current();
        tapWhenFree("Referente");
        // The dialog is built asynchronously; both the dialog and its confirm button must exist
        // before the tap.
        mApp.waitFor(() -> frm.getCurrentSingleFormDialog() != null && mApp.host.find("Conferma") != null);
        assertTrue(mApp.host.texts().toString().contains("Referente"));
        mApp.host.tap("Conferma");
        mApp.waitFor(() -> global("sf") != null);
        // The hook gets the idd of the dialog's form and the positive-button constant for
        // "Conferma".
        assertEquals("4:" + DlgMdcApp.CLOSE_FORM_DIALOG_BUTTON_CLICK_POSITIVE_BUTTON, global("sf"));
    }

    /** The gallery picker: the picked image is resized into a JPEG whose path q_picturecallback_ receives. */
    @Test
    public void pickedPictureReachesThePictureHook() throws Exception {
        mApp.addScript(1, Q_ENTER, 0, "JSMUi.captureCameraPicture(3);");
        mApp.addScript(1, Q_PICTURE_CB, 0, "JSMCache.setGlobalValue('pic', picturePath);");
        FrmMdcApp frm = mApp.startCollection();
        // The shadow records the activity the module starts for a result, so the test can answer
        // as the gallery picker.
        ShadowActivity shadow = shadowOf((Activity) frm);
        mApp.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scaffale.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40x30 PNG in the cache dir is the picked image returned as the result's data URI.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        mApp.waitFor(() -> global("pic") != null);
        File jpg = new File(global("pic"));
        // The hook's path is the resized JPEG, not the PNG that was picked.
        assertTrue(jpg.getName().endsWith(".jpg"));
        assertTrue(jpg.length() > 0);
    }

    /** The document picker (its stand-in, answering as the system's picker): the chosen PDF is copied into the app and q_filescallback_ gets its path. */
    @Test
    public void pickedDocumentReachesTheFilesHook() throws Exception {
        mApp.addScript(1, Q_ENTER, 0, "JSMUi.pickDocument(false);");
        mApp.addScript(1, Q_FILES_CB, 0, "JSMCache.setGlobalValue('files', filesPaths.length + ' ' + filesPaths[0]);");
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "listino.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 listino".getBytes(StandardCharsets.US_ASCII));
        MediaPickersStandIn.setDocument(pdf);
        try {
            mApp.startCollection();
            mApp.waitFor(() -> global("files") != null);
        } finally {
            MediaPickersStandIn.setDocument(null);
        }
        // The hook wrote the count, a space and the first path; the limit 2 keeps a path
        // containing spaces whole.
        String[] files = global("files").split(" ", 2);
        assertEquals("1", files[0]);
        // Equal bytes at the hook's path show the PDF was copied there.
        assertEquals("%PDF-1.4 listino", new String(Files.readAllBytes(new File(files[1]).toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void logoutEndsTheSessionAndShowsTheLogin() throws Exception {
        // The enter hook runs at app start, so the test launches a new host instead of calling
        // startCollection.
        mApp.setEnterScript("JSMUi.logout();");
        // the app bar opens the first questionnaire by itself: its enter hook logs out while the app starts
        mApp.host = new AppHost();
        mApp.host.launch(null);
        mApp.waitFor(() -> mApp.host.current() instanceof FrmLogin);
        assertFalse(AppLogin.getInstance().isLogged());
    }

    // ------------------------------------------------------------------ JSMUiColor

    @Test
    public void primaryColorSetByScriptColoursTheToolbar() throws Exception {
        // The script passes the colour without '#'; the check parses it with '#' to get the same
        // ARGB value.
        mApp.setEnterScript("JSMUiColor.setPrimaryColor('1E88E5');");
        FrmMdcApp frm = mApp.startCollection();
        // The customisation holds the colour first; the toolbar is checked only once that has
        // happened.
        mApp.waitFor(() -> AppGuiCustomization.getInstance().getPrimaryColor() == Color.parseColor("#1E88E5"));
        Toolbar toolbar = frm.getToolbar();
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    // ------------------------------------------------------------------ JSMSystem

    @Test
    public void systemWritesAndCopiesFilesAndTellsThePlatform() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File src = new File(dir, "nota.txt"), dst = new File(dir, "nota-copia.txt");
        // The file paths are put into the script as single-quoted JavaScript strings, so a path
        // containing a quote would break the script.
        mApp.setEnterScript("JSMSystem.writeTextFile('" + src + "', 'riga uno');\n"
                + "JSMSystem.copyFile('" + src + "', '" + dst + "');\n"
                + "JSMCache.setGlobalValue('sys', JSMSystem.getPlatform() + ' ' + JSMSystem.isBluetoothAvailable() + ' ' + JSMSystem.isBluetoothEnabled());");
        mApp.startCollection();
        assertEquals("riga uno", new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));
        // Availability must be true, while the enabled flag is compared against the platform
        // adapter's current state rather than a fixed value.
        assertEquals("ANDROID true " + BluetoothAdapter.getDefaultAdapter().isEnabled(), global("sys"));
    }

    /** User topics are subscribed; the app's internal topics are refused to scripts. */
    @Test
    public void systemSubscribesUserTopicsOnly() throws Exception {
        // The two calls' results are joined: "news" is accepted (true) and "interval-60" refused
        // (false).
        mApp.setEnterScript("JSMCache.setGlobalValue('topics', JSMSystem.subscribeToTopic('news') + ' ' + JSMSystem.subscribeToTopic('interval-60'));");
        mApp.startCollection();
        assertEquals("true false", global("topics"));
        // The accepted subscription reaches Firebase Messaging later, hence the wait; the refused
        // one must never appear there.
        mApp.waitFor(() -> ShadowFirebaseMessaging.getSubscribedTopics().contains("news"));
        assertFalse(ShadowFirebaseMessaging.getSubscribedTopics().contains("interval-60"));
    }

    // ------------------------------------------------------------------ JSMSync

    @Test
    public void syncStartedByScriptReachesTheServer() throws Exception {
        // Taken before the sync so the wait below proves this sync, not an earlier one, reached
        // the server.
        long before = mApp.server.getStore().lastSyncTs(MARIO);
        addActionButton(1, "Sincronizza");
        mApp.addScript(1, Q_ACTION, 3, "JSMSync.startSync();");
        mApp.startCollection();
        tapWhenFree("Sincronizza");
        mApp.waitFor(() -> mApp.server.getStore().lastSyncTs(MARIO) > before);
    }

    @Test
    public void liveDataStartedByScriptRunsUntilTheScriptStopsIt() throws Exception {
        // The second start, 120 seconds after the first's 60, is checked below as an interval of
        // 120000 ms.
        mApp.setEnterScript("JSMSync.startLiveData(60);\nJSMSync.startLiveData(120);");
        mApp.addScript(1, Q_ACTION, 3, "JSMSync.stopLiveData();");
        addActionButton(1, "Ferma");
        mApp.startCollection();
        mApp.waitFor(() -> AppSyncLiveData.getInstance().isRunning());
        // the second start changes the period and keeps the screen's callback
        mApp.waitFor(() -> AppSyncLiveData.getInstance().getInterval() == 120000);
        // The callback field is private, so it is read by reflection; it must still be set after
        // the second start.
        Field callback = AppSyncLiveData.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        assertNotNull(callback.get(AppSyncLiveData.getInstance()));
        tapWhenFree("Ferma");
        mApp.waitFor(() -> !AppSyncLiveData.getInstance().isRunning());
    }

    // ------------------------------------------------------------------ JSMSummaryPdf

    @Test
    public void summaryPdfMappingIsKeptForTheSummary() throws Exception {
        mApp.setEnterScript("JSMSummaryPdf.setField('cliente', 'Bar Centrale', 0);\n"
                + "JSMSummaryPdf.setShowPages('1-2');\nJSMSummaryPdf.setProcessAnnotationLink(true);");
        mApp.startCollection();
        // The mapping lives on the script engine's JSMSummaryPdf instance, which is where the
        // summary later reads it.
        List<PdfField> fields = AppDataCollectionScript.getInstance().getJSMSummaryPdf().getFieldList();
        assertEquals(1, fields.size());
        assertEquals("cliente=Bar Centrale", fields.get(0).getFieldName() + "=" + fields.get(0).getFieldValueAsString());
        assertEquals("1-2", AppDataCollectionScript.getInstance().getJSMSummaryPdf().getShowPages());
        assertTrue(AppDataCollectionScript.getInstance().getJSMSummaryPdf().isProcessAnnotationLink());
    }

    // ------------------------------------------------------------------ JSMTest (HTML panel only)

    /** In an HTML panel (question type 19) JSMTest.message shows a dialog; its OK calls the page's MDCCallback. */
    @Test
    public void testModuleMessageCallsThePanelPageBack() throws Exception {
        // Question 1 becomes an HTML panel (type 19) with its conditions cleared, so nothing else
        // changes how it shows.
        AppDb.getInstance().getSqliteDb().execSQL("UPDATE questions SET tipo=19, condizione='', condizionep1='' WHERE idq=1 AND idd=1");
        // data01 holds the page and data03 the script that defines MDCCallback and calls
        // JSMTest.message with the uid "cb7".
        AppDb.getInstance().getSqliteDb().execSQL("INSERT OR REPLACE INTO questionsext(idq,idd,type,data01,data03) VALUES(1,1,0,?,?)",
                new Object[]{"<p>Pannello</p>", "function MDCCallback(uid, idd, a, b) { JSMCache.setGlobalValue('mdccb', uid + ':' + idd + ':' + a + ':' + b); }\n"
                        + "JSMTest.message('Prova dal pannello', 'cb7');"});
        mApp.openCollection();
        mApp.waitFor(() -> mApp.host.texts().contains("Prova dal pannello"));
        // Tapping "ok" calls MDCCallback with the uid and idd 1; the last two values are what the
        // app passes for that OK, giving "cb7:1:1:2".
        mApp.host.tap("ok");
        mApp.waitFor(() -> global("mdccb") != null);
        assertEquals("cb7:1:1:2", global("mdccb"));
    }
}
