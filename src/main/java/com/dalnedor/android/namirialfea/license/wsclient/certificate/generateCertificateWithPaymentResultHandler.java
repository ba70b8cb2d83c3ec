/*
 * Forwards the service reply as a String: the final onServiceResult casts the inherited __result
 * and hands it to onResult, which stays empty unless a subclass overrides it.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.ResultHandler;
import com.dalnedor.android.connection.SoapWebService;

public class generateCertificateWithPaymentResultHandler
	extends ResultHandler
{
	final SoapWebService webService;

	//////////////////////////////////////////

	public generateCertificateWithPaymentResultHandler(SoapWebService service)
	{
		super();
		webService = service;
	}
	
	//////////////////////////////////////////

	@Override
	protected final void onServiceResult()
	{
		// Null passes the cast and reaches onResult as null, while any non-String result throws
		// ClassCastException.
		onResult((String)__result);
	}
	
	//////////////////////////////////////////

	protected void onResult(String result)
	{
	}

	//////////////////////////////////////////

}
