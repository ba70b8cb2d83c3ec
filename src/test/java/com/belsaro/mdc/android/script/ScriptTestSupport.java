package com.belsaro.mdc.android.script;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.datacollection.DcTestSupport;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;

/**
 * What the script module tests share, beside the data-collection set-up (DcTestSupport: clean app singletons, the
 * local server replacement, mario logged in with the questionnaires and their scripts synced): the enter-app script
 * of questionnaire 1 ("Visita cliente") in the app's scripts table set to the test's body, the app booted like a
 * device and the data collection started by a tap, so that the app builds its script page, binds the modules and
 * calls q_enter_app.
 */
final class ScriptTestSupport extends DcTestSupport {

    @Override
    public ScriptTestSupport start() throws Exception {
        super.start();
        return this;
    }

    /** The questionnaire's enter-app script (type 2 of idq 1), as a synced script row holds it. */
    void setEnterScript(String body) {
        // Only the synced row (idd 0, idref 0) is changed. If sync left no such row, nothing is
        // written, and the read-back below fails instead of the test running without the body.
        AppDb.getInstance().getSqliteDb().execSQL("UPDATE scripts SET script=? WHERE idq=1 AND idd=0 AND idref=0 AND type=2",
                new Object[]{body});
        // The read-back confirms the app's own database holds the body before the app boots and
        // loads its scripts.
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery("SELECT script FROM scripts WHERE idq=1 AND type=2", null)) {
            assertEquals(true, c.moveToFirst());
            assertEquals(body, c.getString(0));
        }
    }

    /** Adds a questionnaire-level script of questionnaire 1 (type 1 global, 3 exit, ...), as a synced row would. */
    void addScript(int type, String body) {
        // INSERT OR REPLACE lets a test override a row that sync already wrote. A row clashing on
        // a unique key of scripts is replaced rather than failing the insert.
        AppDb.getInstance().getSqliteDb().execSQL("INSERT OR REPLACE INTO scripts(idq,idd,type,idref,script) VALUES(1,0,?,0,?)",
                new Object[]{type, body});
    }

    /** Adds a question-level script of questionnaire 1 (10 enter, 11 exit, 15 message callback, 101 action idref, ...). */
    void addScript(int idd, int type, int idref, String body) {
        AppDb.getInstance().getSqliteDb().execSQL("INSERT OR REPLACE INTO scripts(idq,idd,type,idref,script) VALUES(1,?,?,?,?)",
                new Object[]{idd, type, idref, body});
    }

    /** Boots the app and taps the questionnaire, without waiting for the first question (a script may hold it). */
    void openCollection() throws Exception {
        // Returns right after the tap, so a test can answer a dialog that blocks q_enter_app
        // before the first question can appear.
        boot();
        host.tap("Visita cliente");
    }

    /** Boots the app, taps the questionnaire and waits until the app ran q_enter_app and showed the first question. */
    FrmMdcApp startCollection() throws Exception {
        boot();
        host.tap("Visita cliente");
        // "1 / 12" is the first question's counter. It is shown only once q_enter_app has
        // returned.
        waitFor(() -> host.texts().contains("1 / 12"));
        return (FrmMdcApp) host.current();
    }

    /** A value of the app's param table, or null. */
    static String param(String category, String name) {
        try (Cursor c = AppDb.getInstance().getSqliteDb().rawQuery(
                "SELECT paramvalue FROM paramtable WHERE paramcategory=? AND paramname=?", new String[]{category, name})) {
            // A missing row gives null, not an empty string.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A value the script left with JSMCache.setGlobalValue. */
    static String global(String name) {
        return param("JS_GLOBAL_VAR", name);
    }
}
