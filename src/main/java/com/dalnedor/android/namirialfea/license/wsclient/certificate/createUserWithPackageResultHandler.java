/*
 * Routes a service reply to a String callback: the final onServiceResult casts the inherited
 * __result and calls onResult, which subclasses override since its default body is empty.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.ResultHandler;
import com.dalnedor.android.connection.SoapWebService;

public class createUserWithPackageResultHandler
	extends ResultHandler
{
	final SoapWebService webService;

	//////////////////////////////////////////

	public createUserWithPackageResultHandler(SoapWebService service)
	{
		super();
		webService = service;
	}
	
	//////////////////////////////////////////

	@Override
	protected final void onServiceResult()
	{
		// A null result passes the cast as null, and a result of any other type raises
		// ClassCastException.
		onResult((String)__result);
	}
	
	//////////////////////////////////////////

	protected void onResult(String result)
	{
	}

	//////////////////////////////////////////

}
