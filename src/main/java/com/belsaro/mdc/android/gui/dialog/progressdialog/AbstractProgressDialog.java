package com.belsaro.mdc.android.gui.dialog.progressdialog;

import android.content.Context;

/**
 * Base type that lets ProgressDialog track mixed dialog kinds in one list. getContext() is
 * expected to return an Activity, because dismissal casts it.
 */
public abstract class AbstractProgressDialog
{

    /**
     * Metodo utilizzato per istanziare e mostrare la finestra di dialogo nell'ui thread
     */
    abstract void show();

    /**
     * Metodo utilizzato per dismettere la finestra di dialogo nell'ui thread
     */
    abstract void dismiss();

    /**
     * Restituisce il contesto della finestra di dialogo
     */
    abstract Context getContext();

}
