package com.belsaro.mdc.android.gui.panel.support;

/**
 * Base for objects exposed to WebView pages. Each subclass supplies its own namespace.
 */
public abstract class WebviewJsInterface {

	/**
	 * Restituisce il nome di riferimento che le pagine web possono utilizzare per 
	 * riferirsi a quest'interfaccia. 
	 * 
	 */
	public abstract String getJsInterfaceNameSpace();	
	
}
