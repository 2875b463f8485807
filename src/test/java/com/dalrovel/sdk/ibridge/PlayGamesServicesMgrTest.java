package com.dalrovel.sdk.ibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesServicesMgrTest {
    final Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
    final PlayGamesServicesMgr pgs = new PlayGamesServicesMgr(ac);

    ShadowActivity.IntentForResult nextPage() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ac).getNextStartedActivityForResult();
    }

    /** The player on Play services' sign-in page picks an account; the activity hands the result on. */
    void signInOnPage() {
        pgs.startSignInIntent();
        ShadowActivity.IntentForResult page = nextPage();
        pgs.onActivityResult(page.requestCode, Activity.RESULT_OK, new Intent(page.intent).putExtra("id", "p1"));
    }

    @Test
    public void signInReachesGameClientsAndSignOutClearsThem() {
        signInOnPage();
        assertTrue(pgs.IsSignedIn());
        pgs.AchievementsUnlock("a1");
        pgs.AchievementsIncrement("a2", 2);
        pgs.AchievementsIncrement("a2", 3);
        pgs.LeaderboardSubmitScrore("lb", 120);
        pgs.LeaderboardSubmitScrore("lb", 80);
        pgs.AchievementsShow();
        Bundle shown = nextPage().intent.getExtras();
        assertTrue(shown.getBoolean("unlocked:a1"));
        assertEquals(5, shown.getInt("steps:a2"));

        // the next start signs in silently with the remembered account
        PlayGamesServicesMgr next = new PlayGamesServicesMgr(ac);
        next.onResume();
        next.LeaderboardShow("lb");
        assertEquals(120, nextPage().intent.getLongExtra("best", 0));

        next.signOut();
        next.AchievementsShow(); // still signed in until the sign-out completes
        assertEquals(702, nextPage().requestCode);
        assertFalse(next.IsSignedIn());
        next.onResume(); // the silent sign-in fails now
        next.AchievementsShow();
        assertNull(nextPage());
    }

    @Test
    public void callsWithoutSignInAreDropped() {
        pgs.onResume(); // nothing remembered: the silent sign-in fails
        pgs.AchievementsUnlock("a0");
        pgs.LeaderboardSubmitScrore("lb", 5);
        pgs.AchievementsShow();
        assertNull(nextPage());

        pgs.startSignInIntent(); // the player backs out of the page
        pgs.onActivityResult(nextPage().requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(pgs.IsSignedIn());
        pgs.LeaderboardShow("lb");
        assertNull(nextPage());

        signInOnPage();
        pgs.startSignInIntent(); // signed in: no page
        pgs.AchievementsShow();
        pgs.LeaderboardShow("lb");
        // nothing was kept before the sign-in (pages come last first)
        assertFalse(nextPage().intent.hasExtra("best"));
        assertNull(nextPage().intent.getExtras());
    }
}
