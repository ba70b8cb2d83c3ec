/*
 * Converts the stored __result into a String and delivers it through onResult, an empty method
 * that subclasses replace to act on the reply.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.ResultHandler;
import com.dalnedor.android.connection.SoapWebService;

public class createUserResultHandler
	extends ResultHandler
{
	final SoapWebService webService;

	//////////////////////////////////////////

	public createUserResultHandler(SoapWebService service)
	{
		super();
		webService = service;
	}
	
	//////////////////////////////////////////

	@Override
	protected final void onServiceResult()
	{
		// Casting here means null arrives at onResult as null and a non-String result throws
		// ClassCastException.
		onResult((String)__result);
	}
	
	//////////////////////////////////////////

	protected void onResult(String result)
	{
	}

	//////////////////////////////////////////

}
