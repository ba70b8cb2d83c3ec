package com.belsaro.mdc.android.script.util;

import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.gui.R;
import com.belsaro.mdc.android.gui.dialog.progressdialog.ProgressDialog;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.os.MUiThread;

/**
 * Helpers of the script bridge: arguments written into a JavaScript call (JSEvaluator joins them as source text),
 * and the report of script errors to the user.
 */
public final class JSUtils {

    private static final String TAG = "JS_UTILS";

    private JSUtils() {
    }

    /**
     * Shows a script error (exception of a hook, console error) in a dialog on the form and keeps it in the script
     * log. The waiting dialog, if any, is closed so that the error is visible.
     */
    public static void catchJsError(final FrmModel frmModel, final String error) {
        // A null error is shown and logged as an empty message.
        final String message = error != null ? error : "";
        Logger.e(TAG, "JS error: " + message);
        // A failure while writing the script log is only logged, so the dialog is still shown.
        try {
            AppDataCollectionScript.getInstance().addJsLogMessage("ERROR: " + message);
        } catch (Exception e) {
            Logger.e(e);
        }
        // Nothing is shown for a missing or finishing form; the error was logged above.
        if (frmModel == null || frmModel.isFinishing()) {
            return;
        }
        // Dialog work runs on the main thread, whatever thread reports the error.
        MUiThread.runOnMainThread(() -> {
            ProgressDialog.dismissWaitingDialog();
            frmModel.showDialog("Script error", message, frmModel.getString(R.string.ok));
        });
    }

    /** The script libraries of the questionnaire could not be downloaded: the script runs without them. */
    public static void catchJsDownloadResourcesError(final FrmModel frmModel) {
        Logger.e(TAG, "JS resources download error");
        if (frmModel == null || frmModel.isFinishing()) {
            return;
        }
        MUiThread.runOnMainThread(() -> {
            ProgressDialog.dismissWaitingDialog();
            frmModel.showToast(frmModel.getString(R.string.msgUnableToDownloadFile));
        });
    }

    /**
     * A JSON text passed as an argument (a JavaScript object literal): the line separators U+2028/U+2029, valid in
     * JSON strings but not in JavaScript source before ES2019, are written as escapes.
     */
    public static String escapeJsonParameter(String json) {
        if (json == null) {
            // Unquoted null, so the script receives null, not an empty object.
            return "null";
        }
        // Everything else is passed unchanged; the text must already be valid JSON.
        return json.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /** Text to put between single quotes in a JavaScript call: backslash, quotes and line breaks escaped. */
    public static String quoteParameter(String value) {
        if (value == null) {
            // Null gives an empty string, so the script receives '' rather than null, unlike
            // escapeJsonParameter.
            return "";
        }
        // 16 extra chars of room for escapes before the builder grows.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                // Double quotes are escaped too, so the result also fits between double quotes.
                // For example, it's "x" becomes it\'s \"x\".
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
