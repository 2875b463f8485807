/*
 * Tests the reCAPTCHA manager under Robolectric by recording each event it sends to the listener
 * as "name=first argument". The first test calls Init, then Verify, and expects a token event. It
 * then calls WebviewRecaptcha and expects a page on the activity's content view loading a check
 * URL built from the account statics. The second test expects an empty result when Verify runs
 * before Init, or when onDestroy cancels a running check.
 */
package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalrovel.sdk.XlAccountAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecaptchaMgrTest {
    final Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> events = new ArrayList<>();

    RecaptchaMgr mgr() {
        // the constructor, not getInstance: the singleton would keep an earlier test's handle
        RecaptchaMgr mgr = new RecaptchaMgr(ac);
        // Only args[0] is kept, so "XLSDK_RECAPTCHA=" means the first argument was empty.
        mgr.setOnEventListener((name, args) -> events.add(name + "=" + args[0]));
        return mgr;
    }

    static void idle() {
        // Runs the tasks posted to the main looper; the tests call it after each manager call so
        // that any answer posted there arrives before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void verifyGivesTokenAndWebCheckOpensPage() {
        RecaptchaMgr mgr = mgr();
        mgr.Init();
        idle();
        mgr.Verify();
        idle();
        assertEquals(List.of("XLSDK_RECAPTCHA=6LcDalrovelSiteKey:login"), events);

        // WebviewRecaptcha reads these statics: u7, w2 and c9 come back as xluserid, server and
        // charid in the URL expected below.
        XlAccountAPI.m_Inst = new XlAccountAPI(ac);
        XlAccountAPI.m_kUserID = "u7";
        XlAccountAPI.m_kWorldID = "w2";
        XlAccountAPI.m_kCharID = "c9";
        mgr.WebviewRecaptcha(1);
        idle();
        ViewGroup content = ac.findViewById(android.R.id.content);
        // The check page is the content view's last child, and its WebView is that page's first
        // child.
        ViewGroup page = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals("http://127.0.0.1:18080/recaptcha/gre2?appid=com.dalrovel.g2&os=android&xluserid=u7&server=w2&charid=c9",
                shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void verifyWithoutHandleOrCancelledGivesEmpty() {
        RecaptchaMgr mgr = mgr();
        mgr.Verify(); // before Init has given a handle: an ApiException, an empty result
        idle();
        assertEquals(List.of("XLSDK_RECAPTCHA="), events);
        events.clear();

        mgr.Init();
        idle();
        mgr.Verify();
        mgr.onDestroy(); // the activity goes while the check runs: it is cancelled
        idle();
        assertEquals(List.of("XLSDK_RECAPTCHA="), events);
    }
}
