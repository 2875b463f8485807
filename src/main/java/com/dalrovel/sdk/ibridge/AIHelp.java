/*
 * Loads the AIHelp domain, app ID, app key and a debug switch from the activity's string
 * resources, starts the AIHelp SDK on a background thread, and later opens the FAQ sections with
 * options taken from a caller-supplied map. The SDK's initialized callback is the only place that
 * sets the shared init flag to true. Before opening the FAQs, ShowFAQs pushes the current user ID,
 * character name and any tags to AIHelp. setPushToken is static and needs no instance, so it can
 * register a Firebase push token whether or not Init has run.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;

import java.util.HashMap;
import java.util.List;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class AIHelp {

    static final String TAG = "AIHelpMgr";

    /**
     * Static and set by the constructor, so every method uses the activity that was passed to the
     * first getInstance call.
     */
    private static Activity m_MainAC;

    private static AIHelp m_Inst;

    private String m_AppKey = "";
    private String m_DomainName = "";
    private String m_AppID = "";

    /**
     * Set to true only by the SDK callback in Init, and set to false when a credential is missing;
     * ShowFAQs only logs when it is false and then continues.
     */
    private static boolean m_bInit = false;

    AIHelp(Activity activity){
        this.m_MainAC = activity;
    }

    /**
     * Lazy singleton: the activity given on later calls is ignored once the instance exists.
     */
    public static AIHelp getInstance(Activity activity){
        if (m_Inst == null){
            m_Inst = new AIHelp(activity);
        }
        return m_Inst;
    }

    public void Init(){
        Log.i(TAG, "Init AIHelp. Version: " + AIHelpSupport.getSDKVersion());
        // Each resource is optional: an ID of 0 means the string is absent, and the matching field
        // keeps its empty default.
        int res = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_domain");
        if (res != 0){
            m_DomainName = m_MainAC.getResources().getString(res);
        }
        res = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_appid");
        if (res != 0){
            m_AppID = m_MainAC.getResources().getString(res);
        }
        res = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_appkey");
        if (res != 0){
            m_AppKey = m_MainAC.getResources().getString(res);
        }
        res = XlUtil.GetResourseIdByName(m_MainAC, "string", "aihelp_debug");
        if (res != 0){
            String debug = m_MainAC.getResources().getString(res);
            // Verbose SDK logging is enabled only when the resource value is exactly "1".
            if (debug.equals("1")) {
                AIHelpSupport.enableLogging(true);
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // All three credentials are required; if any one is empty, the SDK is never
                // initialized and the flag stays false.
                if (m_DomainName.isEmpty() || m_AppID.isEmpty() || m_AppKey.isEmpty()){
                    Log.i(TAG, "AIHelp Init fail.");
                    m_bInit = false;
                    return ;
                }
                AIHelpSupport.init(m_MainAC, m_AppKey, m_DomainName, m_AppID);
                // The listener is registered after init on the worker thread, and m_bInit flips to
                // true when the SDK reports completion.
                AIHelpSupport.setOnAIHelpInitializedCallback(new OnAIHelpInitializedCallback() {
                    @Override
                    public void onAIHelpInitialized() {
                        Log.i(TAG, "AIHelp Init Done!");
                        m_bInit = true;
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Each flag takes effect only when the value's toString() is exactly "1". For example, an
     * Integer 1 gives "1" and enables the flag, while a Boolean true gives "true" and does not.
     */
    public void ShowFAQs(HashMap<String, Object> config){
        if (!m_bInit){
            Log.i(TAG, "AIHelp not Init.");
        }

        String tagsStr = "";
        String contactFlag = "";
        String convDirFlag = "";
        String convBtnFlag = "";
        FaqConfig.Builder faqConfigBuilder = new FaqConfig.Builder();
        ConversationConfig.Builder convConfigBuilder = new ConversationConfig.Builder();

        if (config != null){
            Log.i(TAG, "config: " + config.toString());
            if (config.get("showContactButtonFlag") != null){
                contactFlag = config.get("showContactButtonFlag").toString();
            }
            if (config.get("directConversation") != null){
                convDirFlag = config.get("directConversation").toString();
            }
            if (config.get("showConversationFlag") != null){
                convBtnFlag = config.get("showConversationFlag").toString();
            }
            // The metadata must be a HashMap and its tags a List<String>; the tags are joined with
            // commas, so ["vip","pay"] becomes "vip,pay" and an empty list gives "".
            HashMap<String, Object> metadata = (HashMap<String, Object>)config.get("elva-custom-metadata");
            if (metadata != null){
                Log.i(TAG, "metadata: " + metadata.toString());
                List<String> tags = (List<String>)metadata.get("elva-tags");
                if (tags != null) {
                    Log.i(TAG, "elva-tags: " + tags.toString());
                    for (int i=0; i<tags.size(); i++) {
                        tagsStr = tagsStr.concat(tags.get(i));
                        if (i < tags.size() - 1) {
                            tagsStr = tagsStr.concat(",");
                        }
                    }
                    Log.i(TAG, "setUserTags: " + tagsStr);
                }
            }
        }

        // User info is sent on every call; the tag string stays empty when no config, metadata or
        // tags were supplied.
        UserConfig userConfig = new UserConfig.Builder()
                    .setUserId(XlAccountAPI.GetUserID())
                    .setUserName(XlAccountAPI.GetCharName())
                    .setUserTags(tagsStr)
                    .build();
        AIHelpSupport.updateUserInfo(userConfig);

        if (contactFlag != null && contactFlag.equals("1")) {
            faqConfigBuilder.setShowConversationMoment(ShowConversationMoment.ALWAYS);
        }
        if (convDirFlag != null && convDirFlag.equals("1")) {
            convConfigBuilder.setConversationIntent(ConversationIntent.HUMAN_SUPPORT);
        }
        if (convBtnFlag != null && convBtnFlag.equals("1")) {
            convConfigBuilder.setAlwaysShowHumanSupportButtonInBotPage(true);
        }

        // The conversation options are nested inside the FAQ config, so the direct-conversation
        // and support-button flags apply to conversations opened from the FAQ page.
        faqConfigBuilder.setConversationConfig(convConfigBuilder.build());
        AIHelpSupport.showAllFAQSections(faqConfigBuilder.build());
    }

    public static void setPushToken(String token){
        Log.i(TAG, "setPushToken: " + token);
        UserConfig userConfig = new UserConfig.Builder()
                .setPushToken(token)
                .setPushPlatform(PushPlatform.FIREBASE)
                .build();
        AIHelpSupport.updateUserInfo(userConfig);
    }

}
