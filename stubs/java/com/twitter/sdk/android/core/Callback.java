/*
 * Stand-in for Twitter Kit's Callback (com.twitter.sdk.android:twitter-core): the answer of an
 * asynchronous call, a success with its Result or a failure with its TwitterException.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T>
{
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
