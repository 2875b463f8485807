/*
 * Init must come first, because most other methods use fields it sets, and those stay null before
 * it runs. The life-cycle calls fan out by kind: start and stop go to GooglePlusHandler, pause and
 * resume to AdMob and Play Games, and destroy to AdMob and RecaptchaMgr. Activity results go to
 * three handlers and permission results to two.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.os.LocaleList;
import android.util.Log;

import com.dalrovel.mobileClient.GAMEActivity;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlPermissionCheck;
import com.dalrovel.sdk.XlPhoto;
import com.dalrovel.sdk.XlUtil;

/**
 * The game activity's way into the SDK bridges. Init keeps the activity and creates the objects
 * that need the activity's calls, which the game reaches here; each life-cycle call is handed on
 * to the classes that ask for it.
 */
public class JXLSDKMgr {
    static final String TAG = "JXLSDKMgr";

    public static Activity m_MainAC = null;
    public static GooglePlusHandler m_GooglePlusHandler = null;
    public static PlayGamesServicesMgr m_PlayGamesServicesMgr = null;
    public static TwitterSDK m_TwitterSDK = null;
    public static XlPermissionCheck m_PermissionCheck = null;
    public static XlPhoto m_Photo = null;

    public static void Init(Activity ac) {
        m_MainAC = ac;
        // XlAccountAPI.m_Inst is set here; MakeURL, OpenWebView and the XlHttpLog event logs all
        // read it.
        XlAccountAPI.m_Inst = new XlAccountAPI(ac);
        m_GooglePlusHandler = new GooglePlusHandler(ac);
        m_PlayGamesServicesMgr = new PlayGamesServicesMgr(ac);
        m_TwitterSDK = new TwitterSDK(ac);
        m_PermissionCheck = XlPermissionCheck.getInstance(ac);
        m_Photo = XlPhoto.getInstance(ac);
        Log.d(TAG, "Init");
    }

    public static void SetLanguage(String language) {
        // XlUtil.setLanguage ignores a null or empty tag, which keeps the device's locale; any
        // other tag is saved and applied at once.
        XlUtil.setLanguage(m_MainAC, language);
    }

    /**
     * The language tag (such as "en-US") of the device's nIndex-th preferred locale; 0 is the
     * first choice.
     */
    public static String GetDeviceLanguage(int nIndex) {
        // On a device whose preferences are English (US) then Chinese (Taiwan), index 0 gives
        // "en-US" and 1 gives "zh-TW".
        return LocaleList.getDefault().get(nIndex).toLanguageTag();
    }

    public static void PermissionStartup() {
        m_PermissionCheck.StartupPermission();
    }

    public static String getDeviceID() {
        return GAMEActivity.GetDeviceID_inner(m_MainAC);
    }

    public static void onStart() {
        m_GooglePlusHandler.onStart();
    }

    public static void onStop() {
        m_GooglePlusHandler.onStop();
    }

    public static void onPause() {
        AdMob.onPause();
    }

    public static void onResume() {
        m_PlayGamesServicesMgr.onResume();
        AdMob.onResume();
    }

    public static void onDestroy(Activity ac) {
        AdMob.onDestroy();
        RecaptchaMgr.getInstance(ac).onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all three handlers in this order, and none is kept from reaching
        // the next.
        m_GooglePlusHandler.onActivityResult(requestCode, resultCode, data);
        m_PlayGamesServicesMgr.onActivityResult(requestCode, resultCode, data);
        m_TwitterSDK.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_PermissionCheck.onRequestPermissionsResult(requestCode, permissions, grantResults);
        m_Photo.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
