/*
 * Stand-in for Twitter Kit's TwitterConfig (com.twitter.sdk.android:twitter-core): what
 * Twitter.initialize starts the kit with; of the builder's settings only the app's keys matter here.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig
{
    final TwitterAuthConfig m_AuthConfig;

    TwitterConfig(TwitterAuthConfig authConfig)
    {
        m_AuthConfig = authConfig;
    }

    public static class Builder
    {
        private TwitterAuthConfig m_AuthConfig;

        public Builder(Context context)
        {
        }

        public Builder logger(DefaultLogger logger)
        {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig)
        {
            m_AuthConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug)
        {
            return this;
        }

        public TwitterConfig build()
        {
            return new TwitterConfig(m_AuthConfig);
        }
    }
}
