/*
 * Stand-in for AIHelp's ShowConversationMoment (net.aihelp:android-aihelp): when the FAQ screen
 * shows its contact button.
 */
package net.aihelp.config.enums;

public enum ShowConversationMoment
{
    NEVER, ALWAYS
}
