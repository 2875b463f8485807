/*
 * Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android:twitter-core): the app's
 * consumer key and secret.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig
{
    private final String m_kConsumerKey, m_kConsumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret)
    {
        m_kConsumerKey = consumerKey;
        m_kConsumerSecret = consumerSecret;
    }

    public String getConsumerKey()
    {
        return m_kConsumerKey;
    }
}
