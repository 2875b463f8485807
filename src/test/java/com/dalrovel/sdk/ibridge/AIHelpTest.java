/*
 * Tests AIHelp's initialization from the package's settings and the extras it puts on the FAQ
 * screen it starts. AIHelp keeps static state (m_Inst and m_bInit), which the tests reach by
 * reflection; newProcess clears both before each test. Init finishes on another thread and through
 * a callback, so awaitInit polls the flag while draining the main looper. ShowFAQs is checked
 * through the next started activity the shadow records, read as a list by faqScreen.
 */
package com.dalrovel.sdk.ibridge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrovel.sdk.XlAccountAPI;

import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.config.enums.ShowConversationMoment;
import net.aihelp.init.AIHelpSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AIHelpTest
{
    /** An activity of a package that has none of the aihelp_* settings. */
    public static class NoSettingsActivity extends Activity
    {
        @Override
        public String getPackageName()
        {
            return "com.dalrovel.nosettings";
        }
    }

    /**
     * Looks up a declared field of AIHelp and makes it accessible, so private static fields can be
     * read or set with a null target.
     */
    private static Field field(String name) throws Exception
    {
        Field f = AIHelp.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Waits for Init's thread and the SDK's callback to leave m_bInit as expected. */
    private static void awaitInit(boolean expected) throws Exception
    {
        // Up to 200 rounds of a 10 ms sleep plus a main-looper idle, about two seconds, stopping
        // early once the flag matches. The assert after the loop fails if it never does.
        for (int i = 0; i < 200 && field("m_bInit").getBoolean(null) != expected; i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, field("m_bInit").getBoolean(null));
    }

    /** The FAQ screen opened last: user id, name, tags, contact button moment, conversation intent, human button. */
    private static List<Object> faqScreen(Activity activity)
    {
        // getNextStartedActivity consumes the recorded intent, so consecutive calls see
        // consecutive FAQ screens.
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIHelpSupport.FAQ_SCREEN, faq.getComponent().getClassName());
        // The order matches the expected lists in the tests. The human-button extra reads false
        // when it is absent.
        return asList(faq.getStringExtra("userId"), faq.getStringExtra("userName"), faq.getStringExtra("userTags"),
                faq.getSerializableExtra("showConversationMoment"), faq.getSerializableExtra("conversationIntent"),
                faq.getBooleanExtra("alwaysShowHumanSupportButtonInBotPage", false));
    }

    @Before
    public void newProcess() throws Exception
    {
        // Both fields are static, so the target object is null.
        field("m_Inst").set(null, null);
        field("m_bInit").setBoolean(null, false);
    }

    @Test
    public void initFromTheSettingsThenShowFaqs() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The id and name set on XlAccountAPI before Init come back as the userId and userName
        // extras.
        XlAccountAPI.m_kUserID = "10007";
        XlAccountAPI.m_kCharName = "Kay";
        AIHelp.getInstance(activity).Init();
        awaitInit(true);

        // Tags nested under "elva-custom-metadata" then "elva-tags" come out joined by commas as
        // "vip,android". In the assertion, showContactButtonFlag "1" gives ALWAYS,
        // directConversation 1 gives HUMAN_SUPPORT, and showConversationFlag "0" leaves the human
        // button false.
        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("elva-tags", asList("vip", "android"));
        HashMap<String, Object> config = new HashMap<>();
        config.put("elva-custom-metadata", metadata);
        config.put("showContactButtonFlag", "1");
        config.put("directConversation", 1);
        config.put("showConversationFlag", "0");
        AIHelp.getInstance(activity).ShowFAQs(config);
        assertEquals(asList("10007", "Kay", "vip,android", ShowConversationMoment.ALWAYS, ConversationIntent.HUMAN_SUPPORT, false),
                faqScreen(activity));
        // no config: every option off and the earlier tags replaced
        AIHelp.getInstance(activity).ShowFAQs(null);
        assertEquals(asList("10007", "Kay", "", ShowConversationMoment.NEVER, ConversationIntent.BOT_SUPPORT, false),
                faqScreen(activity));
    }

    @Test
    public void missingSettingsLeaveItOff() throws Exception
    {
        // The flag starts true, so awaitInit(false) passes only if Init itself sets it to false
        // for a package without the settings.
        field("m_bInit").setBoolean(null, true);
        AIHelp.getInstance(Robolectric.buildActivity(NoSettingsActivity.class).create().get()).Init();
        awaitInit(false);
    }
}
