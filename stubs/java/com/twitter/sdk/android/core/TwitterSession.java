/*
 * Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android:twitter-core): a signed-in
 * user, with the token the sign-in page gave.
 */
package com.twitter.sdk.android.core;

public class TwitterSession
{
    private final TwitterAuthToken m_AuthToken;
    private final long m_lUserId;
    private final String m_kUserName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName)
    {
        m_AuthToken = authToken;
        m_lUserId = userId;
        m_kUserName = userName;
    }

    public TwitterAuthToken getAuthToken()
    {
        return m_AuthToken;
    }

    public long getId()
    {
        return m_lUserId;
    }

    public long getUserId()
    {
        return m_lUserId;
    }

    public String getUserName()
    {
        return m_kUserName;
    }
}
