/*
 * Stand-in for AIHelp's ConversationConfig (net.aihelp:android-aihelp): how a conversation opens
 * from the FAQ screen.
 */
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public class ConversationConfig
{
    private final ConversationIntent m_Intent;
    private final boolean m_bAlwaysShowHumanSupportButton;

    ConversationConfig(ConversationIntent intent, boolean alwaysShowHumanSupportButton)
    {
        m_Intent = intent;
        m_bAlwaysShowHumanSupportButton = alwaysShowHumanSupportButton;
    }

    public ConversationIntent getConversationIntent()
    {
        return m_Intent;
    }

    public boolean isAlwaysShowHumanSupportButtonInBotPage()
    {
        return m_bAlwaysShowHumanSupportButton;
    }

    public static class Builder
    {
        private ConversationIntent m_Intent = ConversationIntent.BOT_SUPPORT;
        private boolean m_bAlwaysShowHumanSupportButton;

        public Builder setConversationIntent(ConversationIntent intent)
        {
            m_Intent = intent;
            return this;
        }

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean always)
        {
            m_bAlwaysShowHumanSupportButton = always;
            return this;
        }

        public ConversationConfig build()
        {
            return new ConversationConfig(m_Intent, m_bAlwaysShowHumanSupportButton);
        }
    }
}
