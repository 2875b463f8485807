package com.dalrovel.mobileClient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	@After
	public void tearDown()
	{
		GameHelper.Stop();
	}

	/**
	 * The engine's call: runs on the render thread, then the main looper runs what it posted.
	 */
	static void Engine(GAMEActivity kActivity, Runnable kCall) throws Exception
	{
		kActivity.mView.queueEvent(kCall);
		GameHelper.Sync(kActivity);
		GAMEActivityTest.idle();
	}

	/**
	 * The latest dialog as "title|message|shown button texts", checked to be showing.
	 */
	static String Dialog()
	{
		GAMEActivityTest.idle();
		AlertDialog kDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(kDialog.isShowing());
		String kText = shadowOf(kDialog).getTitle() + "|" + shadowOf(kDialog).getMessage();
		for (int nWhich : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
		{
			Button kButton = kDialog.getButton(nWhich);
			if (kButton.getVisibility() == View.VISIBLE)
			{
				kText += "|" + kButton.getText();
			}
		}
		return kText;
	}

	/**
	 * The engine shows a dialog of eMode, titled "T", its mode's name the message; returns Dialog().
	 */
	static String Show(GAMEActivity kActivity, GAMEActivity.eDialogMode eMode) throws Exception
	{
		Engine(kActivity, () -> GAMEActivity.ShowDialog(eMode, "T", eMode.name()));
		return Dialog();
	}

	static void Click(int nWhich)
	{
		AlertDialog kDialog = ShadowAlertDialog.getLatestAlertDialog();
		kDialog.getButton(nWhich).performClick();
		GAMEActivityTest.idle();
		assertFalse(kDialog.isShowing());
	}

	/**
	 * Whether the activity was finished as a quit since the last call; clears it for the next.
	 */
	static boolean Quit(GAMEActivity kActivity)
	{
		boolean bQuit = kActivity.isFinishing();
		assertEquals(bQuit, GAMEActivity.mExitGame);
		shadowOf(kActivity).resetIsFinishing();
		GAMEActivity.mExitGame = false;
		return bQuit;
	}

	/**
	 * The next activity started, past the startup permission prompts; null if none.
	 */
	static Intent NextStarted(GAMEActivity kActivity)
	{
		Intent kIntent = shadowOf(kActivity).getNextStartedActivity();
		while (kIntent != null && String.valueOf(kIntent.getAction()).endsWith("REQUEST_PERMISSIONS"))
		{
			kIntent = shadowOf(kActivity).getNextStartedActivity();
		}
		return kIntent;
	}

	/**
	 * The address of the next page opened; null if none.
	 */
	static String NextPage(GAMEActivity kActivity)
	{
		Intent kIntent = NextStarted(kActivity);
		if (kIntent == null)
		{
			return null;
		}
		assertEquals(Intent.ACTION_VIEW, kIntent.getAction());
		return kIntent.getDataString();
	}

	@Test
	public void dialogsProgressToastAndPages() throws Exception
	{
		GAMEActivity kActivity = GameHelper.StartGame().get();
		Engine(kActivity, GAMEActivity::IsQuit);
		assertEquals("Quit|Quit the game?|OK|Cancel", Dialog());
		Click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Quit(kActivity));

		Engine(kActivity, () -> GAMEActivity.ShowLoadingProgress("Loading"));
		assertTrue(GAMEActivity.m_ProgressDialog.isShowing());
		assertEquals("Loading", shadowOf(GAMEActivity.m_ProgressDialog).getMessage().toString());
		Engine(kActivity, () -> GAMEActivity.SetLoadingProgressMsg("Loading 50%"));
		assertEquals("Loading 50%", shadowOf(GAMEActivity.m_ProgressDialog).getMessage().toString());
		AlertDialog kProgress = GAMEActivity.m_ProgressDialog;
		Engine(kActivity, GAMEActivity::HideLoadingProgress);
		assertFalse(kProgress.isShowing());
		assertNull(GAMEActivity.m_ProgressDialog);

		Engine(kActivity, () -> GAMEActivity.ShowToast("Saved"));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		Engine(kActivity, () -> GAMEActivity.OpenHttp(null));
		assertNull(NextPage(kActivity));
		Engine(kActivity, () -> GAMEActivity.OpenHttp("http://127.0.0.1:18080/news"));
		assertEquals("http://127.0.0.1:18080/news", NextPage(kActivity));
		Engine(kActivity, () -> GAMEActivity.UpdateApp(""));
		assertEquals("https://play.google.com/store/apps/details?id=com.dalrovel.g2", NextPage(kActivity));
		assertFalse(Quit(kActivity));
	}

	@Test
	public void dialogModesAndTheirButtons() throws Exception
	{
		GAMEActivity kActivity = GameHelper.StartGame().get();
		// cancel, or back, on the quit question goes on with the game
		Engine(kActivity, GAMEActivity::IsQuit);
		Click(DialogInterface.BUTTON_NEGATIVE);
		Engine(kActivity, GAMEActivity::IsQuit);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(Quit(kActivity));

		// a message only closes, and back does not close it
		Show(kActivity, GAMEActivity.eDialogMode.msg);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertEquals("T|msg|OK", Dialog());
		Click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(Quit(kActivity));

		// the network check: OK clears the recheck flag, back quits
		GAMEActivity.m_bReCheckNetwork = true;
		assertEquals("T|checkNet|OK", Show(kActivity, GAMEActivity.eDialogMode.checkNet));
		Click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(GAMEActivity.m_bReCheckNetwork);
		assertFalse(Quit(kActivity));
		Show(kActivity, GAMEActivity.eDialogMode.checkNet);
		ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Quit(kActivity));

		// accepting the network: OK accepts, Cancel quits
		GAMEActivity.m_bIsNetworkOk = false;
		assertEquals("T|acceptNetwork|OK|Cancel", Show(kActivity, GAMEActivity.eDialogMode.acceptNetwork));
		Click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(GAMEActivity.m_bIsNetworkOk);
		assertFalse(Quit(kActivity));
		Show(kActivity, GAMEActivity.eDialogMode.acceptNetwork);
		Click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Quit(kActivity));

		// the update: OK opens the store page and quits, Cancel only quits
		Engine(kActivity, GAMEActivity::OpenAPKUpdateDialog);
		assertEquals("Update|A new version is available. Please update the game.|OK|Cancel", Dialog());
		Click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://play.google.com/store/apps/details?id=com.dalrovel.g2", NextPage(kActivity));
		assertTrue(Quit(kActivity));
		Engine(kActivity, GAMEActivity::OpenAPKUpdateDialog);
		Click(DialogInterface.BUTTON_NEGATIVE);
		assertNull(NextPage(kActivity));
		assertTrue(Quit(kActivity));

		// a failed data check and a forced quit quit on OK
		Engine(kActivity, () -> GAMEActivity.ShowCheckDataDialog("Data:Damaged"));
		assertEquals("Data|Damaged|OK", Dialog());
		Click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Quit(kActivity));
		assertEquals("T|forceQuit|OK", Show(kActivity, GAMEActivity.eDialogMode.forceQuit));
		Click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Quit(kActivity));

		List<String> kResults = new ArrayList<String>();
		Engine(kActivity, () -> GAMEActivity.ShowDialog(GAMEActivity.eDialogMode.delegateCallBack, "Ask", "Go?", kResults::add));
		assertEquals("Ask|Go?|OK", Dialog());
		Click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[OK]", kResults.toString());
		assertFalse(Quit(kActivity));
	}

	@Test
	public void oneProgressExitsAndRestart() throws Exception
	{
		ActivityController<GAMEActivity> kController = GameHelper.StartGame();
		GAMEActivity kActivity = kController.get();
		// a second show keeps the first dialog; a message without a dialog is dropped
		Engine(kActivity, () -> GAMEActivity.ShowLoadingProgress("First"));
		AlertDialog kProgress = GAMEActivity.m_ProgressDialog;
		Engine(kActivity, () -> GAMEActivity.ShowLoadingProgress("Second"));
		assertTrue(kProgress == GAMEActivity.m_ProgressDialog);
		assertEquals("First", shadowOf(kProgress).getMessage().toString());
		Engine(kActivity, GAMEActivity::HideLoadingProgress);
		Engine(kActivity, () -> GAMEActivity.SetLoadingProgressMsg("Late"));
		assertNull(GAMEActivity.m_ProgressDialog);
		assertEquals("First", shadowOf(kProgress).getMessage().toString());

		Engine(kActivity, GAMEActivity::DoExit);
		assertTrue(Quit(kActivity));
		Engine(kActivity, GAMEActivity::ForceQuit);
		assertTrue(Quit(kActivity));

		// the restart finishes and starts the game again, without a quit
		Engine(kActivity, GAMEActivity::FullCheckRestart);
		assertTrue(kActivity.isFinishing());
		assertFalse(GAMEActivity.mExitGame);
		Intent kIntent = NextStarted(kActivity);
		assertEquals(GAMEActivity.class.getName(), kIntent.getComponent().getClassName());
		assertTrue((kIntent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
		// the new game starts and runs on after the finished one is destroyed
		kController.pause();
		StartHost.ClearLog();
		GAMEActivity kNew = StartHost.Launch(kIntent).get();
		kController.stop().destroy();
		StartHost.ReportSurface(kNew.mView, 1280, 720);
		GameHelper.WaitForLog("OnRender");
		assertTrue(GAMEActivity.thisActivity == kNew);
		GAMEActivityTest.assertInOrder(GameHelper.Log(), "SetPackageName(", "OnInitialize(", "OnRender(");
		assertFalse(GameHelper.Log().contains("OnQuit"));
	}
}
