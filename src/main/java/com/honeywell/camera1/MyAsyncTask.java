package com.honeywell.camera1;

import android.os.AsyncTask;

import com.honeywell.misc.HSMLog;

/**
 * Runs one auto-focus cycle on a background thread so the preview callback is not blocked.
 */
class MyAsyncTask extends AsyncTask<Void, Void, Void> 
{
	
	private Camera_1_Manager cameraMgr;
	
	/*
	 * Constructor for taking the singleton copy of camera and passing it to a background thread
	 * 
	 * @param: cmgr 	The camera manager whose camera needs to auto focus
	 */
	public MyAsyncTask(Camera_1_Manager cmgr)
	{
		this.cameraMgr = cmgr;
	}
	
	/*
	 * Under a background thread, perform an auto-focus command
	 */
	@Override
	protected Void doInBackground(Void... params) 
	{
		try 
		{	
			// Any focus in progress is cancelled first, with a short pause, before a new one is
			// started without a callback.
			cameraMgr.getCamera_1_Manager().cancelAutoFocus();
			Thread.sleep(10);
			cameraMgr.getCamera_1_Manager().autoFocus(null);
		} 
		catch (Exception e) 
		{
			HSMLog.e(e);
		}	
		return null;
	}
}
