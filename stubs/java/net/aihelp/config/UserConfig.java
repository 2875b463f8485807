/*
 * Stand-in for AIHelp's UserConfig (net.aihelp:android-aihelp): the player as the support service
 * sees them.
 */
package net.aihelp.config;

import net.aihelp.config.enums.PushPlatform;

public class UserConfig
{
    private final String m_kUserId, m_kUserName, m_kUserTags, m_kPushToken;
    private final PushPlatform m_PushPlatform;

    UserConfig(Builder b)
    {
        m_kUserId = b.m_kUserId;
        m_kUserName = b.m_kUserName;
        m_kUserTags = b.m_kUserTags;
        m_kPushToken = b.m_kPushToken;
        m_PushPlatform = b.m_PushPlatform;
    }

    public String getUserId()
    {
        return m_kUserId;
    }

    public String getUserName()
    {
        return m_kUserName;
    }

    public String getUserTags()
    {
        return m_kUserTags;
    }

    public static class Builder
    {
        private String m_kUserId = "", m_kUserName = "", m_kUserTags = "", m_kPushToken = "";
        private PushPlatform m_PushPlatform;

        public Builder setUserId(String userId)
        {
            m_kUserId = userId;
            return this;
        }

        public Builder setUserName(String userName)
        {
            m_kUserName = userName;
            return this;
        }

        public Builder setUserTags(String userTags)
        {
            m_kUserTags = userTags;
            return this;
        }

        public Builder setPushToken(String pushToken)
        {
            m_kPushToken = pushToken;
            return this;
        }

        public Builder setPushPlatform(PushPlatform pushPlatform)
        {
            m_PushPlatform = pushPlatform;
            return this;
        }

        public UserConfig build()
        {
            return new UserConfig(this);
        }
    }
}
