/*
 * Drives TwitterSDK under Robolectric on a plain activity, in the order a real app would: Login
 * starts a sign-in page for result, and the test hands that page's answer back through
 * onActivityResult. Shares need a session. A plain share opens the tweet composer directly, while
 * an album share first starts a picker and opens the composer only when the picked file comes
 * back. The recorded event names, the started intents and the latest alert dialog are what the
 * tests check.
 */
package com.dalrovel.sdk.ibridge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwitterSDKTest
{
    private Activity m_Activity;
    private TwitterSDK m_SDK;
    /**
     * Only the event names are kept, not their arguments.
     */
    private final List<String> m_Events = new ArrayList<>();

    @Before
    public void init()
    {
        m_Activity = Robolectric.buildActivity(Activity.class).create().get();
        m_SDK = new TwitterSDK(m_Activity);
        // Each test gets a fresh activity, SDK and listener.
        m_SDK.setOnEventListener((event, args) -> m_Events.add(event));
    }

    @After
    public void logout()
    {
        // Runs after every test, whether or not it logged in.
        m_SDK.Logout();
    }

    /** The page started last for result (taken off both of Robolectric's lists). */
    private IntentForResult page()
    {
        // A start for result is also recorded as a plain start; popping it here keeps a later
        // getNextStartedActivity check from seeing the sign-in page or picker.
        shadowOf(m_Activity).getNextStartedActivity();
        return shadowOf(m_Activity).getNextStartedActivityForResult();
    }

    /** Login, and the sign-in page's answer handed back by the activity. */
    private void login(int resultCode, Intent data)
    {
        m_SDK.Login();
        // The request code is read from the recorded start, so the test works whatever code the
        // SDK picks.
        m_SDK.onActivityResult(page().requestCode, resultCode, data);
    }

    private void loginAsKay()
    {
        // Becomes the session: tk and ts are read back as m_Token and m_Secret in
        // loginThenShareAndLogout.
        login(Activity.RESULT_OK, new Intent().putExtra("tk", "token7").putExtra("ts", "secret7")
                .putExtra("user_id", 7L).putExtra("screen_name", "kay"));
    }

    /** The composer opened last: its text and image. */
    private List<Object> composer()
    {
        Intent intent = shadowOf(m_Activity).getNextStartedActivity();
        assertEquals(ComposerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("token7", ((TwitterAuthToken) intent.getSerializableExtra(ComposerActivity.EXTRA_USER_TOKEN)).token);
        // Returns a list of text and image URI; the image is null when none was attached.
        return asList(intent.getStringExtra(ComposerActivity.EXTRA_TEXT), intent.getParcelableExtra(ComposerActivity.EXTRA_IMAGE_URI));
    }

    /** Share from the album: the picker, then the activity hands the picked file on. */
    private void shareFromAlbum(Uri picked)
    {
        m_SDK.Share(TwitterSDK.SHARE_PICK, "Album", "http://127.0.0.1/a", null);
        // The picked URI goes back as the result intent's data; a null picked value stands for a
        // pick without a file.
        m_SDK.onActivityResult(page().requestCode, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void loginThenShareAndLogout() throws Exception
    {
        loginAsKay();
        assertEquals(asList(TwitterSDK.EVENT_TWITTER_LOGIN_SUCCESS), m_Events);
        assertEquals(asList("token7", "secret7"), asList(m_SDK.m_Token, m_SDK.m_Secret));
        assertTrue(m_SDK.IsLogin());

        File png = new File(m_Activity.getFilesDir(), "shot.png");
        assertTrue(png.createNewFile());
        m_SDK.Share(TwitterSDK.SHARE_URL_IMG, "Look", "http://127.0.0.1/x", png.getPath());
        assertEquals(asList("Look\nhttp://127.0.0.1/x", Uri.fromFile(png)), composer());

        shadowOf(m_Activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("*/*"), new ResolveInfo());
        shareFromAlbum(Uri.fromFile(png));
        assertEquals(asList("Album\nhttp://127.0.0.1/a", Uri.fromFile(png)), composer());

        m_SDK.Logout();
        assertFalse(m_SDK.IsLogin());
    }

    @Test
    public void failedLoginSendsTheFailEvent()
    {
        login(Activity.RESULT_CANCELED, null);
        // A plain cancel shows no dialog, yet it still sends a fail event: two are counted below.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // the page could not reach Twitter: the fail event and a dialog about network or clock
        login(Activity.RESULT_CANCELED, new Intent().putExtra("auth_error", new TwitterException("Failed to get request token")));
        assertEquals("Please check network connecting or date time.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(asList(TwitterSDK.EVENT_TWITTER_LOGIN_FAIL, TwitterSDK.EVENT_TWITTER_LOGIN_FAIL), m_Events);
        assertFalse(m_SDK.IsLogin());
        // After a failed login the token and secret are empty strings, not null.
        assertEquals(asList("", ""), asList(m_SDK.m_Token, m_SDK.m_Secret));
    }

    @Test
    public void sharesCheckTheSessionAndTheFile()
    {
        // no session: nothing opens
        m_SDK.Share(TwitterSDK.SHARE_URL_IMG, "Look", "", "/none.png");
        assertNull(shadowOf(m_Activity).getNextStartedActivity());
        // no album app: no picker
        m_SDK.Share(TwitterSDK.SHARE_PICK, "Album", "", null);
        assertNull(shadowOf(m_Activity).getNextStartedActivityForResult());

        loginAsKay();
        // a missing image file: the text alone
        m_SDK.Share(TwitterSDK.SHARE_URL_IMG, "Look", "http://127.0.0.1/x", "/none.png");
        // The file does not exist, so the composer gets the text and no image.
        assertEquals(asList("Look\nhttp://127.0.0.1/x", null), composer());
        shadowOf(m_Activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("*/*"), new ResolveInfo());
        // a cancelled pick does nothing
        m_SDK.Share(TwitterSDK.SHARE_PICK, "Album", "", null);
        // RESULT_CANCELED with null data must not open the composer.
        m_SDK.onActivityResult(page().requestCode, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(m_Activity).getNextStartedActivity());
        // a video goes to the composer, another type is left; no known type or no file shows an error
        shareFromAlbum(Uri.parse("file:///sdcard/DCIM/clip.mp4"));
        assertEquals(asList("Album\nhttp://127.0.0.1/a", Uri.parse("file:///sdcard/DCIM/clip.mp4")), composer());
        shareFromAlbum(Uri.parse("file:///sdcard/DCIM/mol.xyz"));
        assertNull(shadowOf(m_Activity).getNextStartedActivity());
        // The unhandled type is dropped without any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shareFromAlbum(Uri.parse("file:///sdcard/DCIM/notes.qq9"));
        assertEquals(TwitterSDK.TWITTER_SHARE_ERR_INVALIDFILE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shareFromAlbum(null);
        assertEquals(TwitterSDK.TWITTER_SHARE_ERR_NOTFOUND, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Neither error case opens the composer.
        assertNull(shadowOf(m_Activity).getNextStartedActivity());
    }

    @Test
    public void sharesWithoutTheKeysDoNothing()
    {
        // This SDK is bound to an activity of another class than the one the other tests use.
        TwitterSDK sdk = new TwitterSDK(Robolectric.buildActivity(GooglePlusHandlerTest.OtherAppActivity.class).create().get());
        sdk.Share(TwitterSDK.SHARE_URL_IMG, "Look", "", "/none.png");
        sdk.ShareLink("Look");
        assertNull(shadowOf(m_Activity).getNextStartedActivity());
    }
}
