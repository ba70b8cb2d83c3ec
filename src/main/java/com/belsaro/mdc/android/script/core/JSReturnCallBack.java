package com.belsaro.mdc.android.script.core;

/**
 * Interfaccia usata come listener per il ritorno del risultato asyncrono
 * dell'esecuzione di una funzione javascript
 *
 */
public interface JSReturnCallBack {

	/**
	 * The success flag passed by the evaluator is always true.
	 */
	public void onReturn(int result, boolean success);

	/**
	 * Receives the console error text instead of onReturn.
	 */
	public void onError(String error);
}
