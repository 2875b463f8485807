package com.dalrovel.sdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the game server: the player's account state and the requests made of the server,
 * whose address is the setting xlapi_url.
 */
public class XlAccountAPI
{
    static final String TAG = "XlAccountAPI";

    // Request arguments by key number, as the callers pass them to MakeArg.
    static final String[] ARG_NAMES = {
            "userid", null, null, null, null, null, null, null, null, null,
            "worldid", "charid", null, "payment", "charlevel", "timestamp", "productid", "package", "agegroup", "adunitid",
            "adsession", "adresult", "appid", null, null, "payload",
    };

    // Request numbers, as the callers pass them to MakeURL.
    public static final int API_PAY_ORDER = 9;
    public static final int API_EVENT_LOG = 20;

    public static XlAccountAPI m_Inst = null;
    /**
     * Views such as the age picker go into this one when it is set, else into the activity's
     * content.
     */
    public static ViewGroup m_ParentView = null;

    // Set by the game once the player has logged in and chosen a character.
    public static String m_kUserID = "";
    public static String m_kCharID = "";
    public static String m_kWorldID = "";
    public static String m_kCharName = "";

    static int m_nShowAgeList = 0;

    Activity m_MainAC;
    String m_kServerURL = "";
    String m_kAppID = "";
    String m_kCharLevel = "";
    XlWebViewImp m_kWebView = null;

    public XlAccountAPI(Activity ac)
    {
        m_MainAC = ac;
        m_kAppID = ac.getPackageName();
        int rID = XlUtil.GetResourseIdByName(ac, "string", "xlapi_url");
        if (rID != 0)
            m_kServerURL = ac.getResources().getString(rID);
    }

    public static String GetUserID()
    {
        return m_kUserID;
    }

    public static String GetCharid()
    {
        return m_kCharID;
    }

    public static String GetWorldid()
    {
        return m_kWorldID;
    }

    public static String GetCharName()
    {
        return m_kCharName;
    }

    public static String GetAppid()
    {
        return m_Inst != null ? m_Inst.m_kAppID : "";
    }

    public void SetCharLevel(String charLevel)
    {
        m_kCharLevel = charLevel;
    }

    public static String GetCharLevel()
    {
        return m_Inst != null ? m_Inst.m_kCharLevel : "";
    }

    /**
     * 1 when the age picker must be shown before a purchase.
     */
    public static int IsShowAgeList()
    {
        return m_nShowAgeList;
    }

    public static void SetShowAgeList(String showAgeList)
    {
        m_nShowAgeList = "1".equals(showAgeList) ? 1 : 0;
    }

    public static void MakeArg(HashMap<String, String> kArgMap, int nKey, String value)
    {
        String name = nKey < ARG_NAMES.length ? ARG_NAMES[nKey] : null;
        kArgMap.put(name != null ? name : "arg" + nKey, value != null ? value : "");
    }

    /**
     * The server address, the request number and the arguments as a query, each value encoded.
     */
    public static String MakeURL(int nApi, HashMap<String, String> kArgMap)
    {
        Uri.Builder builder = Uri.parse(m_Inst.m_kServerURL + nApi).buildUpon();
        for (Map.Entry<String, String> arg : kArgMap.entrySet())
            builder.appendQueryParameter(arg.getKey(), arg.getValue());
        return builder.build().toString();
    }

    /**
     * Tells the player that the server refused or could not be reached, with its status and
     * message when it sent one.
     */
    public static void showAPIConnectionErrDialog(final Activity ac, String status, JSONObject jObject)
    {
        final String msg = "status: " + status
                + (jObject != null && jObject.has("msg") ? "\n" + jObject.optString("msg") : "");
        Log.e(TAG, "API connection error, " + msg);
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XlUtil.GetDialog(ac, "Connection error", msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Shows the page over the game; only one page at a time, a new one closes the old.
     */
    public static void OpenWebView(String url, XlWebViewImp.EUITYPE eType, boolean bClose)
    {
        if (m_Inst.m_kWebView != null)
            m_Inst.m_kWebView.Close();
        m_Inst.m_kWebView = new XlWebViewImp(m_Inst.m_MainAC, eType);
        m_Inst.m_kWebView.Show(url, bClose);
    }
}
