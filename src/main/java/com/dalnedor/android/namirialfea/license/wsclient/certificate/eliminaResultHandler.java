/*
 * Delivers a service reply as a WSObject rather than a String: the final onServiceResult casts
 * __result and calls onResult, an empty hook for subclasses to override.
 */
package com.dalnedor.android.namirialfea.license.wsclient.certificate;

import com.dalnedor.android.connection.ResultHandler;
import com.dalnedor.android.connection.SoapWebService;
import com.dalnedor.android.connection.WSObject;

public class eliminaResultHandler
	extends ResultHandler
{
	final SoapWebService webService;

	//////////////////////////////////////////

	public eliminaResultHandler(SoapWebService service)
	{
		super();
		webService = service;
	}
	
	//////////////////////////////////////////

	@Override
	protected final void onServiceResult()
	{
		// The cast lets null through, but a result that is not a WSObject throws
		// ClassCastException before onResult is reached.
		onResult((WSObject)__result);
	}
	
	//////////////////////////////////////////

	protected void onResult(WSObject result)
	{
	}

	//////////////////////////////////////////

}
