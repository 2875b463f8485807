/*
 * Stand-in for Twitter Kit's ComposerActivity (com.twitter.sdk.android:tweet-composer), the tweet
 * composer page. Its Builder makes the Intent that opens it, carrying the session's token, the text
 * and the image; the page itself does nothing here.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity
{
    public static final String EXTRA_USER_TOKEN = "EXTRA_USER_TOKEN";
    public static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    public static final String EXTRA_TEXT = "EXTRA_TEXT";

    public static class Builder
    {
        private final Context m_Context;
        private TwitterSession m_Session;
        private String m_kText;
        private Uri m_ImageUri;

        public Builder(Context context)
        {
            m_Context = context;
        }

        public Builder session(TwitterSession session)
        {
            m_Session = session;
            return this;
        }

        public Builder text(String text)
        {
            m_kText = text;
            return this;
        }

        public Builder image(Uri imageUri)
        {
            m_ImageUri = imageUri;
            return this;
        }

        public Intent createIntent()
        {
            return new Intent(m_Context, ComposerActivity.class)
                    .putExtra(EXTRA_USER_TOKEN, m_Session.getAuthToken())
                    .putExtra(EXTRA_IMAGE_URI, m_ImageUri)
                    .putExtra(EXTRA_TEXT, m_kText);
        }
    }
}
