/*
 * Tests AdMob's rewarded, interstitial, banner and native ads, with a local GameServer recording
 * the event logs AdMob sends. Each test starts the server, sets XlAccountAPI's instance on a new
 * activity, and gives AdMob a listener that records "tag:firstArg". Ad loads and callbacks run on
 * the main looper, so idle() drains it before dialogs, views or events are checked. Server logs
 * arrive asynchronously, so log(n) polls for them. tearDown stops the server after every test.
 */
package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.stubs.GameServer;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
    final Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> events = new ArrayList<>();
    /**
     * The server is given the "target" directory.
     */
    final GameServer server = new GameServer(new File("target"));

    @Before
    public void setUp() throws Exception {
        server.start();
        XlAccountAPI.m_Inst = new XlAccountAPI(ac);
        AdMob.Init(ac, (tag, args) -> events.add(tag + ":" + args[0]));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the game server's n-th event log: "event unit result". */
    String log(int n) throws InterruptedException {
        // Polls up to 400 times at 25 ms, about ten seconds. If the log never arrives, get(n - 1)
        // throws instead of returning.
        for (int i = 0; i < 400 && server.m_kEventLogs.size() < n; i++) {
            Thread.sleep(25);
        }
        Map<String, String> args = server.m_kEventLogs.get(n - 1);
        // adresult is empty on a call log, which is why the expected string "ads_call rw1 " ends
        // in a space.
        return args.get("event") + " " + args.get("adunitid") + " " + args.get("adresult");
    }

    @Test
    public void rewardedAdPaysWhenWatchedToTheEnd() throws Exception {
        AdMob.showRewardedVideoAd("rw1");
        // The loading indicator is a ProgressDialog already showing before the looper runs.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertEquals("ads_call rw1 ", log(1));
        idle(); // loaded: the indicator goes and the ad plays
        assertFalse(loading.isShowing());
        Dialog page = ShadowDialog.getLatestDialog();
        // Advancing the clock by FullScreenAd.AD_LENGTH_MS lets the ad play to its end, which logs
        // ads_finish with result 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FullScreenAd.AD_LENGTH_MS));
        assertEquals("ads_finish rw1 1", log(2));
        // The call log and the finish log share one adsession value, tying both to the same show.
        assertEquals(server.m_kEventLogs.get(0).get("adsession"), server.m_kEventLogs.get(1).get("adsession"));
        page.dismiss(); // the player closes the ad
        idle();
        // The reward event carries the unit id and falls between start and close.
        assertEquals(List.of("XLSDK_REWARD_AD_STATE:start", "XLSDK_REWARD_AD_GET:rw1", "XLSDK_REWARD_AD_STATE:close"), events);
    }

    @Test
    public void rewardedAdClosedEarlyOrNotLoadedLogsNoReward() throws Exception {
        // Round 0 checks logs 1 and 2, and round 1 checks logs 3 and 4. Each ad is dismissed
        // before its end, so each finishes with result 0.
        for (int i = 0; i < 2; i++) { // each show is a session of its own
            AdMob.showRewardedVideoAd("rw2");
            assertEquals("ads_call rw2 ", log(2 * i + 1));
            idle();
            ShadowDialog.getLatestDialog().dismiss(); // closed before the end
            idle();
            assertEquals("ads_finish rw2 0", log(2 * i + 2));
        }
        // An empty unit id makes the load fail: the finish log carries -1, and the listener gets
        // error instead of close.
        AdMob.showRewardedVideoAd("");
        assertEquals("ads_call  ", log(5));
        idle(); // the load fails
        assertEquals("ads_finish  -1", log(6));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("XLSDK_REWARD_AD_STATE:start", "XLSDK_REWARD_AD_STATE:close", "XLSDK_REWARD_AD_STATE:start",
                "XLSDK_REWARD_AD_STATE:close", "XLSDK_REWARD_AD_STATE:error"), events);
    }

    @Test
    public void interstitialIsKeptPerUnitAndShowsOnce() {
        AdMob.showInterstitialAd("in1");
        idle();
        Dialog page = ShadowDialog.getLatestDialog();
        // The second show of the same unit adds no new page, and its error shows up second in the
        // event list below.
        AdMob.showInterstitialAd("in1"); // the same unit: the kept ad, no new load, but it has been shown
        idle();
        assertSame(page, ShadowDialog.getLatestDialog());
        page.dismiss();
        idle();
        AdMob.showInterstitialAd("");
        idle();
        // In order: start from the first show, error from the repeated show, close from the
        // dismiss, error from the empty id.
        assertEquals(List.of("XLSDK_INTER_AD_STATE:start", "XLSDK_INTER_AD_STATE:error", "XLSDK_INTER_AD_STATE:close",
                "XLSDK_INTER_AD_STATE:error"), events);
    }

    @Test
    public void bannerAtTheBottomUntilEmptyIdAndNativeAdOverTheGame() {
        ViewGroup content = ac.findViewById(android.R.id.content);
        AdMob.showBannerAd("bn1");
        idle();
        // The last child of the content view is the view added most recently.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // An empty id takes the banner off its parent.
        AdMob.showBannerAd("");
        assertNull(banner.getParent());

        AdMob.showNativeAd("nt1");
        idle(); // shown over the game: its impression takes the indicator away
        ViewGroup ad = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(ad instanceof NativeAdView);
        // The first child holds the ad's text "Ad nt1"; clicking the second child removes the
        // whole ad view.
        assertEquals("Ad nt1", ((TextView) ad.getChildAt(0)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ad.getChildAt(1).performClick();
        assertNull(ad.getParent());
        AdMob.showNativeAd("");
        idle();
        // Across the banner and native calls only two events are recorded, both under the
        // reward-ad tag.
        assertEquals(List.of("XLSDK_REWARD_AD_STATE:start", "XLSDK_REWARD_AD_STATE:error"), events);
    }

    @Test
    public void bannerShowsAgainInTheRecreatedActivity() {
        AdMob.showBannerAd("bn1");
        idle();
        // After onDestroy, Init is given the new activity without a listener, and the banner is
        // then expected in ac2's content view.
        AdMob.onDestroy(); // the activity goes and is made again
        Activity ac2 = Robolectric.buildActivity(Activity.class).setup().get();
        AdMob.Init(ac2);
        AdMob.showBannerAd("bn1");
        idle();
        ViewGroup content = ac2.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdView);
        // An empty id takes the banner down again.
        AdMob.showBannerAd("");
    }
}
