/*
 * Hands a web-service reply to subclasses as a String: onServiceResult, which cannot be
 * overridden, casts __result and forwards it to onResult, whose default does nothing.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.ResultHandler;
import com.dalnedor.android.connection.SoapWebService;

public class createUserEndTimeResultHandler
	extends ResultHandler
{
	final SoapWebService webService;

	//////////////////////////////////////////

	public createUserEndTimeResultHandler(SoapWebService service)
	{
		super();
		webService = service;
	}
	
	//////////////////////////////////////////

	@Override
	protected final void onServiceResult()
	{
		// The cast lets null through unchanged, but any other type that is not a String fails with
		// ClassCastException.
		onResult((String)__result);
	}
	
	//////////////////////////////////////////

	protected void onResult(String result)
	{
	}

	//////////////////////////////////////////

}
