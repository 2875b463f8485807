/*
 * Stand-in for Twitter Kit's DefaultLogger (com.twitter.sdk.android:twitter-core): the kit's log
 * level; the stand-in writes no log of its own.
 */
package com.twitter.sdk.android.core;

public class DefaultLogger
{
    public DefaultLogger(int logLevel)
    {
    }
}
