/*
 * Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android:twitter-core). authorize
 * starts the kit's sign-in page (OAuthActivity) for result with the app's consumer key; the
 * activity hands the result back through onActivityResult. RESULT_OK with the page's extras
 * (tk, ts, user_id, screen_name) makes the session, which becomes the active one; anything else is
 * a failure with the page's auth_error, or "Authorize failed." when it gave none. requestEmail
 * answers later on the main looper with the email the page gave for that user, if any.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.HashMap;
import java.util.Map;

public class TwitterAuthClient
{
    static final int REQUEST_CODE = 140;
    static final String PAGE = "com.twitter.sdk.android.core.identity.OAuthActivity";

    private final TwitterCore m_Core = TwitterCore.getInstance();
    private final Map<Long, String> m_Emails = new HashMap<>();
    private Callback<TwitterSession> m_Callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback)
    {
        m_Callback = callback;
        Intent intent = new Intent().setClassName(activity, PAGE)
                .putExtra("auth_config", m_Core.getAuthConfig().getConsumerKey());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Callback<TwitterSession> callback = m_Callback;
        if (requestCode != REQUEST_CODE || callback == null)
            return;
        m_Callback = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("tk"))
        {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")),
                    data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"));
            m_Emails.put(session.getUserId(), data.getStringExtra("email"));
            m_Core.getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
            return;
        }
        TwitterException error = data != null ? (TwitterException) data.getSerializableExtra("auth_error") : null;
        callback.failure(error != null ? error : new TwitterException("Authorize failed."));
    }

    public void requestEmail(final TwitterSession session, final Callback<String> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                String email = session != null ? m_Emails.get(session.getUserId()) : null;
                if (email != null)
                    callback.success(new Result<>(email));
                else
                    callback.failure(new TwitterException(session == null ? "Session must not be null."
                            : "Your application may not have access to email addresses or the user may not have an email address."));
            }
        });
    }
}
