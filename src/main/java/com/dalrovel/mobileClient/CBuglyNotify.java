/*
 * Logs a debug message when the Bugly SDK reports that its initialization finished.
 */
package com.dalrovel.mobileClient;

import android.util.Log;

import com.dalrovel.sdk.ibridge.BuglySDK;

class CBuglyNotify implements BuglySDK.IBuglySDKCallBack
{
	
	private static final String TAG = "CBuglyNotify";

	@Override
	public void InitCB()
	{
		Log.d(TAG, "InitCB");
		
	}
}
