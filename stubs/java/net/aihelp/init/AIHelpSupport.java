/*
 * Stand-in for AIHelp's AIHelpSupport (net.aihelp:android-aihelp), the support SDK's entry.
 * init keeps the app key, domain and app id and, as the SDK does once its server answered, calls
 * the initialized callback later on the main looper; a callback set after that is called at once
 * (posted to the main looper as well). updateUserInfo keeps the user config.
 * showAllFAQSections opens the SDK's FAQ screen (net.aihelp.ui.HostActivity, a page of the SDK
 * that is not here) from the context given to init, with the user config and the FAQ config it
 * was given as extras; before init it opens nothing.
 */
package net.aihelp.init;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.aihelp.config.ConversationConfig;
import net.aihelp.config.FaqConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class AIHelpSupport
{
    static final String TAG = "AIHelp";
    public static final String FAQ_SCREEN = "net.aihelp.ui.HostActivity";

    private static Context s_Context;
    private static String s_kAppKey, s_kDomain, s_kAppId;
    private static boolean s_bInit;
    private static OnAIHelpInitializedCallback s_InitCallback;
    private static UserConfig s_UserConfig = new UserConfig.Builder().build();

    public static String getSDKVersion()
    {
        return "4.3.0";
    }

    public static void enableLogging(boolean enable)
    {
    }

    public static synchronized void init(Context context, String appKey, String domain, String appId)
    {
        s_Context = context;
        s_kAppKey = appKey;
        s_kDomain = domain;
        s_kAppId = appId;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                OnAIHelpInitializedCallback callback;
                synchronized (AIHelpSupport.class)
                {
                    s_bInit = true;
                    callback = s_InitCallback;
                }
                if (callback != null)
                    callback.onAIHelpInitialized();
            }
        });
    }

    public static void setOnAIHelpInitializedCallback(final OnAIHelpInitializedCallback callback)
    {
        synchronized (AIHelpSupport.class)
        {
            s_InitCallback = callback;
            if (!s_bInit)
                return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onAIHelpInitialized());
    }

    public static void updateUserInfo(UserConfig config)
    {
        s_UserConfig = config;
    }

    public static synchronized void showAllFAQSections(FaqConfig config)
    {
        if (!s_bInit)
        {
            Log.e(TAG, "AIHelp is not initialized");
            return;
        }
        ConversationConfig conv = config.getConversationConfig();
        s_Context.startActivity(new Intent().setClassName(s_Context, FAQ_SCREEN)
                .putExtra("appId", s_kAppId)
                .putExtra("userId", s_UserConfig.getUserId())
                .putExtra("userName", s_UserConfig.getUserName())
                .putExtra("userTags", s_UserConfig.getUserTags())
                .putExtra("showConversationMoment", config.getShowConversationMoment())
                .putExtra("conversationIntent", conv.getConversationIntent())
                .putExtra("alwaysShowHumanSupportButtonInBotPage", conv.isAlwaysShowHumanSupportButtonInBotPage()));
    }
}
