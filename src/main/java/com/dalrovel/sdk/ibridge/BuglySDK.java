package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.dalrovel.sdk.XlUtil;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Starts Bugly's crash report with the app id from the bugly_appid setting.
 */
public class BuglySDK
{
    static final String TAG = "BuglySDK";

    public interface IBuglySDKCallBack
    {
        void InitCB();
    }

    /**
     * A missing setting starts Bugly with an empty app id. The callback comes once Bugly is started.
     */
    public static void Init(Activity activity, IBuglySDKCallBack callBack)
    {
        int res = XlUtil.GetResourseIdByName(activity, "string", "bugly_appid");
        String appId = res != 0 ? activity.getResources().getString(res) : "";
        Log.d(TAG, "Init Bugly. appid: " + appId);
        CrashReport.initCrashReport(activity.getApplicationContext(), appId, false);
        callBack.InitCB();
    }
}
