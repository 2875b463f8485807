/*
 * Stand-in for AIHelp's ConversationIntent (net.aihelp:android-aihelp): whether a conversation
 * starts with the bot or with a person.
 */
package net.aihelp.config.enums;

public enum ConversationIntent
{
    BOT_SUPPORT, HUMAN_SUPPORT
}
