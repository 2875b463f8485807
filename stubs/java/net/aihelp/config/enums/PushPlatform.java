/*
 * Stand-in for AIHelp's PushPlatform (net.aihelp:android-aihelp): the service a push token is for.
 */
package net.aihelp.config.enums;

public enum PushPlatform
{
    FIREBASE
}
