/*
 * Gives subclasses the reply as a String: onServiceResult casts the inherited __result and calls
 * onResult, which does nothing until a subclass overrides it.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.ResultHandler;
import com.dalnedor.android.connection.SoapWebService;

public class cryptResultHandler
	extends ResultHandler
{
	final SoapWebService webService;

	//////////////////////////////////////////

	public cryptResultHandler(SoapWebService service)
	{
		super();
		webService = service;
	}
	
	//////////////////////////////////////////

	@Override
	protected final void onServiceResult()
	{
		// A null __result arrives as null, and a non-String one throws ClassCastException here.
		onResult((String)__result);
	}
	
	//////////////////////////////////////////

	protected void onResult(String result)
	{
	}

	//////////////////////////////////////////

}
