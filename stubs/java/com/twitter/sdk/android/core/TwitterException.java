/*
 * Stand-in for Twitter Kit's TwitterException (com.twitter.sdk.android:twitter-core): the error of a
 * failed call. Serializable, so the sign-in page can hand it back in its result ("auth_error").
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException
{
    public TwitterException(String detailMessage)
    {
        super(detailMessage);
    }
}
