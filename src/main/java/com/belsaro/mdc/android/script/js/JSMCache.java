/*
 * Stores script variables as ParamTable rows through the DAO, using the row category as the scope.
 * GLOBAL rows share one fixed category. APP rows use the local prefix plus "_" plus the current
 * idgr read from AppDataCollection at call time. The JavaScript methods report failures to the
 * script console and logcat, while the static helpers are for native callers and log to logcat
 * only. Getters return "" when a row is missing or a read fails.
 */
package com.belsaro.mdc.android.script.js;

import android.webkit.JavascriptInterface;

import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.ParamTable;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;

public class JSMCache extends AJSM {

    /**
     * Per-app category example: idgr 12 gives "JS_LOCAL_VAR_12"; clearLocalCache, _setValue and
     * getValue must all build it the same way.
     */
    private static final String PARAM_CATEGORY_LOCAL_VAR = "JS_LOCAL_VAR";
    private static final String PARAM_CATEGORY_GLOBAL_VAR = "JS_GLOBAL_VAR";

    /**
     * Scope of the variable
     */
    public enum Scope {
        /**
         * GLOBAL values are visible to every app, while APP values are isolated per idgr.
         */
        GLOBAL, APP
    }

    public JSMCache(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener listener) {
        super(jsEvaluator, frmMdcApp, listener);
    }

    /**
     * Takes an explicit idgr, so native code can clear an app other than the current one; failures
     * are logged and swallowed.
     */
    public static void clearLocalCache(int idgr) {
            try {
                String category = PARAM_CATEGORY_LOCAL_VAR + "_" + idgr;
                // Only the category is passed, with no variable name.
                AppDb.getInstance().getDAOFactory().getDAOParamTable().deleteRecord(category);
            } catch (Exception ex) {
                Logger.e(ex);
            }
    }

    public static void clearGlobalCache() {
        try {
            AppDb.getInstance().getDAOFactory().getDAOParamTable().deleteRecord(PARAM_CATEGORY_GLOBAL_VAR);
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }


    /**
     * Throws to the caller so each entry point can choose where to report; a null scope matches
     * neither branch and writes nothing.
     */
    private static void _setValue(Scope scope, String name, String value) throws Exception {
        if (scope == Scope.GLOBAL) {
            ParamTable paramTable = new ParamTable();
            paramTable.setParamcategory(PARAM_CATEGORY_GLOBAL_VAR);
            paramTable.setParamname(name);
            paramTable.setParamvalue(value);
            AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(paramTable, true);
        } else if (scope == Scope.APP) {
            // The idgr is read when the write happens, so the same name written while two
            // different apps are current lands in two separate rows.
            String category = PARAM_CATEGORY_LOCAL_VAR + "_" + AppDataCollection.getInstance().getCurrentIdgr();
            ParamTable paramTable = new ParamTable();
            paramTable.setParamcategory(category);
            paramTable.setParamname(name);
            paramTable.setParamvalue(value);
            AppDb.getInstance().getDAOFactory().getDAOParamTable().massiveInsertOrReplaceRecord(paramTable, true);
        }
    }


    /**
     * Native-side variant: errors go to logcat only, never to the script console.
     */
    public static void setValue(Scope scope, String name, String value) {
        try {
            _setValue(scope, name, value);
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }


    @JavascriptInterface
    public void setGlobalValue(String name, String value) {
        try {
            _setValue(Scope.GLOBAL, name, value);
        } catch (Exception ex) {
            // Script-side variant: the exception also reaches the script console, under this
            // class's name.
            printJsException(getName(), "setGlobalValue(String name, String value)", ex);
            Logger.e(ex);
        }
    }


    @JavascriptInterface
    public String getGlobalValue(String name) {
        // A missing name, a null row and an exception all return "", so scripts cannot tell an
        // unset value from an empty one.
        String result = "";
        try {
            ParamTable paramTable = AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(PARAM_CATEGORY_GLOBAL_VAR, name);
            if (paramTable != null) {
                result = StringUtils.trim(paramTable.getParamvalue());
            }
        } catch (Exception ex) {
            printJsException(getName(), "getGlobalValue(String name)", ex);
            Logger.e(ex);
        }
        return result;
    }


    @JavascriptInterface
    public void setValue(String name, String value) {
        try {
            _setValue(Scope.APP, name, value);
        } catch (Exception ex) {
            printJsException(getName(), "setValue(String name, String value)", ex);
            Logger.e(ex);
        }
    }


    @JavascriptInterface
    public String getValue(String name) {
        String result = "";
        try {
            // Uses the same category formula as _setValue; if the two drift apart, reads miss
            // earlier writes.
            String category = PARAM_CATEGORY_LOCAL_VAR + "_" + AppDataCollection.getInstance().getCurrentIdgr();
            ParamTable paramTable = AppDb.getInstance().getDAOFactory().getDAOParamTable().getRecord(category, name);
            if (paramTable != null) {
                result = StringUtils.trim(paramTable.getParamvalue());
            }
        } catch (Exception ex) {
            printJsException(getName(), "getValue(String name)", ex);
            Logger.e(ex);
        }
        return result;
    }

    /**
     * Return the script main js class name
     *
     * @return script main js class name
     */
    public final static String getName() {
        // Class name used in the console messages written by this class.
        return "JSMCache";
    }

}
