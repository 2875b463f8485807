/*
 * Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android:twitter-core): starts the kit once
 * per process; as in the kit, a later initialize keeps the first configuration.
 */
package com.twitter.sdk.android.core;

public class Twitter
{
    static TwitterConfig s_Config;

    public static synchronized void initialize(TwitterConfig config)
    {
        if (s_Config == null)
            s_Config = config;
    }
}
