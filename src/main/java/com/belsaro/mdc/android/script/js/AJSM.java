package com.belsaro.mdc.android.script.js;

import android.content.Context;
import android.content.res.Resources;

import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.gui.mdcapp.FrmMdcApp;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.script.core.JSEvaluator;
import com.belsaro.mdc.android.script.event.JSMEventListener;
import com.belsaro.mdc.android.script.event.JSMEventSynchronizeUICallback;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base for the objects exposed to page scripts: holds the evaluator, the host screen and an
 * optional event listener, and routes script-facing errors to the script console through
 * AppDataCollectionScript.
 */
public abstract class AJSM {

    /**
     * Constants
     */
    private static final String TAG = "AJSM";

    /**
     * Class variables
     */
    private JSEvaluator mJsEvaluator;
    private FrmMdcApp mFrmMdcApp;
    /**
     * May be null; fireJSMEvent then drops events silently.
     */
    private JSMEventListener mListener;

    /**
     * Constructor
     *
     * @param jsEvaluator
     */
    public AJSM(JSEvaluator jsEvaluator, FrmMdcApp frmMdcApp, JSMEventListener listener) {
        mJsEvaluator = jsEvaluator;
        mFrmMdcApp = frmMdcApp;
        mListener = listener;
    }

    /**
     * Class Getters
     */
    JSEvaluator getEvaluator() {
        return mJsEvaluator;
    }

    FrmMdcApp getFrmMdcApp() {
        return mFrmMdcApp;
    }

    /**
     * Null when no host screen was given, so callers must check before use.
     */
    Resources getResources() {
        if (mFrmMdcApp != null) {
            return mFrmMdcApp.getResources();
        } else {
            return null;
        }
    } // end getResources

    /**
     * Get current context
     *
     * @return context or null if there's not a valid context
     */
    Context getContext() {
        // The host screen itself serves as the context; null means no screen is attached.
        if (mFrmMdcApp != null) {
            return mFrmMdcApp;
        } else {
            return null;
        }
    } // end getContext


    Context getApplicationContext() {
        Context context = getContext();
        if (context != null) {
            return context.getApplicationContext();
        }
        return null;
    }

    /**
     * This method return a Questio Object by id
     *
     * @param id id of the question to get
     * @return the question object or null if the question isn't found
     */
    Question _getQuestion(int id) {
        // Ids of zero or below never reach the data store and yield null directly.
        return (id > 0) ? AppDataCollection.getInstance().getRawQuestion(id) : null;
    }

    /**
     * Return current form idd, or -1 if there isn't the current form
     *
     * @return-1 if error, otherwise idd
     */
    int getCurrentFormIdd() {
        Question question = AppDataCollection.getInstance().getCurrentQuestion();
        if (question == null) {
            // Reported to the script console, not thrown, so a script call without an open form
            // gets -1 back instead of failing.
            printJsError(TAG, "getCurrentFormIdd()", "Current form is null");
            return -1;
        }

        return question.getIdd();
    } // end getCurrentFormIdd

    /**
     * Send an event to the listener, this listener is defined by the constructor
     *
     * @param eventType
     * @param eventData
     */
    void fireJSMEvent(int eventType, JSMEventSynchronizeUICallback callback, Object... eventData) {
        // With no listener the event and its callback are ignored, and the callback is never
        // invoked.
        if(mListener != null) {
            mListener.onJSMEvent(eventType, callback, eventData);
        }
    } // end fireJSMEvent

    /**
     * Print in script3 console a message if there is an exception
     * @param methodName
     * @param e
     */
    void printJsException(String className, String methodName, Throwable e) {
        StringWriter sw = new StringWriter();
        // The writer is built with autoflush on, so the whole trace is in the buffer before it is
        // read.
        e.printStackTrace(new PrintWriter(sw, true));
        String stackTrace = sw.getBuffer().toString();

        AppDataCollectionScript.getInstance().addJsLogMessage("EXCEPTION - " + className + "." + methodName + "\n" + stackTrace);
    }

    /**
     * Print in script3 console a message
     * @param className
     * @param methodName
     * @param message
     */
    void printJsError(String className, String methodName, String message) {
        AppDataCollectionScript.getInstance().addJsLogMessage("ERROR - " + className + "." + methodName + "\n" + message);
    }

    /**
     * Print in script3 console a message
     * @param className
     * @param methodName
     * @param message
     */
    void printJsWarning(String className, String methodName, String message) {
        AppDataCollectionScript.getInstance().addJsLogMessage("WARNING - " + className + "." + methodName + "\n" + message);
    }

    /**
     * Print deprecated method
     * @param className
     * @param methodName
     */
    void printJsDeprecated(String className, String methodName) {
        // Also written to the app log, unlike the error and warning variants, which go only to the
        // script console.
        AppDataCollectionScript.getInstance().addJsLogMessage("WARNING - Deprecated method: " + className + "." + methodName);
        Logger.w(TAG, "Used deprecated method: " + className + "." + methodName);
    }

    /**
     * Debug time spent for a method
     * @param methodName
     * @param startTime to calculate the time spent, you must set the value using  'long startTime = System.currentTimeMillis();'
     */
    void printTimeSpent(String className, String methodName, long startTime) {
        // Only meaningful when startTime came from System.currentTimeMillis(); a value from
        // another clock gives a meaningless difference.
        long time = System.currentTimeMillis() - startTime;
        Logger.d(TAG, className.toUpperCase() + "." + methodName + " time spent: " + time + " ms");
    } // end printTimeSpent

} // end AJSM
