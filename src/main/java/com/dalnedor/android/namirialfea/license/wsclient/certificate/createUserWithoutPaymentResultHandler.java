/*
 * Passes the service reply on as a String: onServiceResult is final and only casts __result before
 * calling onResult, an empty default that subclasses fill in.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.ResultHandler;
import com.dalnedor.android.connection.SoapWebService;

public class createUserWithoutPaymentResultHandler
	extends ResultHandler
{
	final SoapWebService webService;

	//////////////////////////////////////////

	public createUserWithoutPaymentResultHandler(SoapWebService service)
	{
		super();
		webService = service;
	}
	
	//////////////////////////////////////////

	@Override
	protected final void onServiceResult()
	{
		// Null survives the cast, but a value that is not a String throws ClassCastException
		// before onResult runs.
		onResult((String)__result);
	}
	
	//////////////////////////////////////////

	protected void onResult(String result)
	{
	}

	//////////////////////////////////////////

}
