/*
 * Stand-in for Twitter Kit's TwitterAuthToken (com.twitter.sdk.android:twitter-core): the user's
 * OAuth token and secret. Serializable, so the composer's Intent can carry it.
 */
package com.twitter.sdk.android.core;

import java.io.Serializable;

public class TwitterAuthToken implements Serializable
{
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret)
    {
        this.token = token;
        this.secret = secret;
    }
}
