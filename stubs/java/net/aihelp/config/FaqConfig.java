/*
 * Stand-in for AIHelp's FaqConfig (net.aihelp:android-aihelp): how the FAQ screen shows.
 */
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

public class FaqConfig
{
    private final ShowConversationMoment m_Moment;
    private final ConversationConfig m_ConversationConfig;

    FaqConfig(ShowConversationMoment moment, ConversationConfig conversationConfig)
    {
        m_Moment = moment;
        m_ConversationConfig = conversationConfig;
    }

    public ShowConversationMoment getShowConversationMoment()
    {
        return m_Moment;
    }

    public ConversationConfig getConversationConfig()
    {
        return m_ConversationConfig;
    }

    public static class Builder
    {
        private ShowConversationMoment m_Moment = ShowConversationMoment.NEVER;
        private ConversationConfig m_ConversationConfig = new ConversationConfig.Builder().build();

        public Builder setShowConversationMoment(ShowConversationMoment moment)
        {
            m_Moment = moment;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig conversationConfig)
        {
            m_ConversationConfig = conversationConfig;
            return this;
        }

        public FaqConfig build()
        {
            return new FaqConfig(m_Moment, m_ConversationConfig);
        }
    }
}
