/*
 * Builds an event query from the stored account ids, the ad ids, the result, the app id and a
 * timestamp. It turns that into an API_EVENT_LOG request and fetches it on a new thread, dropping
 * the response.
 */
package com.dalrovel.sdk;

import android.util.Log;

import java.util.HashMap;

/**
 * Event logs sent to the game server; fire and forget, off the UI thread.
 */
public class XlHttpLog
{
    static final String TAG = "XlHttpLog";

    public static void EventLog_Ads_Call(String adUnitId, String adSessionId)
    {
        SendEventLog("ads_call", adUnitId, adSessionId, "");
    }

    /**
     * result is "1" when the player earned the reward, "0" when the ad closed without it, "-1" when
     * it failed.
     */
    public static void EventLog_Ads_Finish(String adUnitId, String adSessionId, String result)
    {
        SendEventLog("ads_finish", adUnitId, adSessionId, result);
    }

    static void SendEventLog(String event, String adUnitId, String adSessionId, String result)
    {
        HashMap<String, String> kArgMap = new HashMap<String, String>();
        kArgMap.put("event", event);
        // MakeArg maps the key numbers through ARG_NAMES: 0 userid, 10 worldid, 11 charid, 19
        // adunitid, 20 adsession, 21 adresult, 22 appid, 15 timestamp. Null values go as empty
        // text.
        XlAccountAPI.MakeArg(kArgMap, 0, XlAccountAPI.GetUserID());
        XlAccountAPI.MakeArg(kArgMap, 10, XlAccountAPI.GetWorldid());
        XlAccountAPI.MakeArg(kArgMap, 11, XlAccountAPI.GetCharid());
        XlAccountAPI.MakeArg(kArgMap, 19, adUnitId);
        XlAccountAPI.MakeArg(kArgMap, 20, adSessionId);
        XlAccountAPI.MakeArg(kArgMap, 21, result);
        XlAccountAPI.MakeArg(kArgMap, 22, XlAccountAPI.GetAppid());
        XlAccountAPI.MakeArg(kArgMap, 15, XlUtil.getTimeStamp());

        // MakeURL reads XlAccountAPI.m_Inst, which JXLSDKMgr.Init sets, so no event can be sent
        // before that.
        final String strURL = XlAccountAPI.MakeURL(XlAccountAPI.API_EVENT_LOG, kArgMap);
        Log.i(TAG, strURL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                new XlHttpDownloadAsynTask(null).DownloadFile(strURL);
            }
        }).start();
    }
}
