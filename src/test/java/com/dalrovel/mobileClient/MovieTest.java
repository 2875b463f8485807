/*
 * Tests movie playback. The engine's PlayMovie starts PlayVideoActivity for a result; Open builds
 * that page from the started intent and reports its surface so that the shadowed MediaPlayer can
 * play. Return checks how the page finished and hands its result back to the game, which then logs
 * SetPlayMovieResult. A movie that is played or closed gives 1, a missing or failing one gives 0,
 * and a patched movie plays from the patch folder instead of the asset pack.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dalrovel.g2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovieTest
{
	/**
	 * Shadow of the player created by the page last opened; the create listener in Open sets it,
	 * and it stays null if no player is made.
	 */
	ShadowMediaPlayer m_kPlayer;

	@After
	public void tearDown()
	{
		GameHelper.Stop();
	}

	/**
	 * The engine's PlayMovie(kName) opens the movie page, whose surface the window system then
	 * reports; every movie the page opens plays for one second.
	 */
	ViewGroup Open(GAMEActivity kGame, String kName) throws Exception
	{
		// Every data source is reported as 1000 ms long, with a second value of 0.
		ShadowMediaPlayer.setMediaInfoProvider(kSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((kPlayer, kShadow) -> m_kPlayer = kShadow);
		// Cleared so that a player left over from an earlier Open cannot stand in for the new
		// page's.
		m_kPlayer = null;
		GAMEActivity.PlayMovie(kName, 0);
		// Peeking leaves the request queued, since Return takes it off with
		// getNextStartedActivityForResult.
		Intent kIntent = shadowOf(kGame).peekNextStartedActivityForResult().intent;
		ViewGroup kPage = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(PlayVideoActivity.class, kIntent).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		// The page's layout holds the surface view at index 0 and the close button at index 1.
		StartHost.ReportSurface((PlayVideoActivity.PlayVideoSurfaceView) kPage.getChildAt(0), 1280, 720);
		return kPage;
	}

	/**
	 * The page's result back to the game, as the system hands it on; returns the result's playpos.
	 */
	static int Return(GAMEActivity kGame, ViewGroup kPage, int nResult)
	{
		ShadowActivity kShadow = shadowOf((Activity) kPage.getContext());
		assertTrue(((Activity) kPage.getContext()).isFinishing());
		assertEquals(nResult, kShadow.getResultCode());
		// The original request intent goes back with the result, as the system would hand it on.
		shadowOf(kGame).receiveResult(shadowOf(kGame).getNextStartedActivityForResult().intent, nResult, kShadow.getResultIntent());
		// -1 means the result carried no playpos.
		return kShadow.getResultIntent().getIntExtra("playpos", -1);
	}

	@Test
	public void patchedMoviePlaysToTheEnd() throws Exception
	{
		GAMEActivity kGame = GameHelper.StartGame().get();
		String kPatch = FileHandler.RESOURCE_PATH + "mobilepack/";
		// OnInitialize copied the movies of the assets
		assertEquals("op", new String(Files.readAllBytes(Paths.get(kPatch + "data/movies/op.mp4"))));

		ViewGroup kPage = Open(kGame, "data/movies/op.mp4");
		Intent kIntent = shadowOf(kGame).peekNextStartedActivityForResult().intent;
		assertEquals(PlayVideoActivity.class.getName(), kIntent.getComponent().getClassName());
		// The filename passes through unchanged, together with the patch folder and the asset
		// folder "pack/".
		assertEquals("data/movies/op.mp4", kIntent.getStringExtra("filename"));
		assertEquals(kPatch, kIntent.getStringExtra("PatchPath"));
		assertEquals("pack/", kIntent.getStringExtra("InteralPath"));
		// A movie found in the patch folder plays from that file.
		assertEquals(DataSource.toDataSource(kPatch + "data/movies/op.mp4"), m_kPlayer.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, m_kPlayer.getState());

		// Moving the clock past the 1000 ms length ends the movie, so the page finishes OK with
		// playpos 1000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1000, Return(kGame, kPage, Activity.RESULT_OK));
		// The result reaches the engine on the render thread, hence the wait for the log.
		GameHelper.WaitForLog("SetPlayMovieResult(1)");
	}

	@Test
	public void assetMovieClosedMissingOrFailing() throws Exception
	{
		GAMEActivity kGame = GameHelper.StartGame().get();

		// not patched: the asset pack/logo.mp4 plays until the close button
		ViewGroup kPage = Open(kGame, "logo.mp4");
		assertEquals(ShadowMediaPlayer.State.STARTED, m_kPlayer.getState());
		// Closing after 300 ms of play returns OK with playpos 300.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ImageButton kClose = (ImageButton) kPage.getChildAt(1);
		assertEquals(R.drawable.closebutton, shadowOf(kClose.getDrawable()).getCreatedFromResId());
		kClose.performClick();
		assertEquals(300, Return(kGame, kPage, Activity.RESULT_OK));

		// neither patched nor an asset
		kPage = Open(kGame, "none.mp4");
		// A movie that is in neither place cancels at once with playpos 0.
		assertEquals(0, Return(kGame, kPage, Activity.RESULT_CANCELED));

		// the player fails while playing
		kPage = Open(kGame, "logo.mp4");
		// An error during play cancels the page with playpos 0.
		m_kPlayer.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals(0, Return(kGame, kPage, Activity.RESULT_CANCELED));
		// The three results are logged in the order the movies finished: closed, missing, failing.
		GAMEActivityTest.assertInOrder(GameHelper.Log(), "SetPlayMovieResult(1)", "SetPlayMovieResult(0)", "SetPlayMovieResult(0)");
	}
}
