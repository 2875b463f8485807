/*
 * Stand-in for Twitter Kit's SessionManager (com.twitter.sdk.android:twitter-core): keeps the active
 * session (in memory here, for the life of the process).
 */
package com.twitter.sdk.android.core;

public class SessionManager<T>
{
    private T m_ActiveSession;

    public T getActiveSession()
    {
        return m_ActiveSession;
    }

    public void setActiveSession(T session)
    {
        m_ActiveSession = session;
    }

    public void clearActiveSession()
    {
        m_ActiveSession = null;
    }
}
