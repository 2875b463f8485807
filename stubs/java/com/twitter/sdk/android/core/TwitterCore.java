/*
 * Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android:twitter-core): the kit's single
 * core with its session manager; as in the kit, it needs Twitter.initialize first.
 */
package com.twitter.sdk.android.core;

public class TwitterCore
{
    private static TwitterCore s_Inst;

    private final TwitterAuthConfig m_AuthConfig;
    private final SessionManager<TwitterSession> m_SessionManager = new SessionManager<>();

    TwitterCore(TwitterAuthConfig authConfig)
    {
        m_AuthConfig = authConfig;
    }

    public static synchronized TwitterCore getInstance()
    {
        if (Twitter.s_Config == null)
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        if (s_Inst == null)
            s_Inst = new TwitterCore(Twitter.s_Config.m_AuthConfig);
        return s_Inst;
    }

    public String getVersion()
    {
        return "3.3.0";
    }

    public TwitterAuthConfig getAuthConfig()
    {
        return m_AuthConfig;
    }

    public SessionManager<TwitterSession> getSessionManager()
    {
        return m_SessionManager;
    }
}
