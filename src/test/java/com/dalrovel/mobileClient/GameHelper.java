package com.dalrovel.mobileClient;

import com.dalrovel.sdk.XlPermissionCheck;
import com.dalrovel.sdk.XlPhoto;

import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Shared by the game client's tests: starts GAMEActivity to the game state through the start
 * host, reads the engine's log, meets the render thread, and stops it after a test.
 */
public class GameHelper
{
	/**
	 * Clears what GAMEActivity and the SDK singletons it creates keep static from an earlier test in
	 * this JVM, and empties the engine's log.
	 */
	public static void Reset() throws Exception
	{
		GAMEActivity.m_bCreated = false;
		GAMEActivity.m_bInitialize = false;
		GAMEActivity.m_bIsPermissionExplain = true;
		GAMEActivity.mExitGame = false;
		GAMEActivity.m_ProgressDialog = null;
		GAMEActivity.thisActivity = null;
		GAMEView.ENABLEPAUSE = true;
		GAMEView.WIDTH = GAMEView.HEIGHT = GAMEView.FIXEDWIDTH = GAMEView.FIXEDHEIGHT = 1;
		GAMELib.m_kInputMethodManager = null;
		for (Class<?> kClass : new Class<?>[] { XlPermissionCheck.class, XlPhoto.class })
		{
			java.lang.reflect.Field kField = kClass.getDeclaredField("m_Inst");
			kField.setAccessible(true);
			kField.set(null, null);
		}
		StartHost.ClearLog();
	}

	/**
	 * Reset, launch, surface 1280x720, every startup permission allowed, then waits until the
	 * engine renders.
	 */
	public static ActivityController<GAMEActivity> StartGame() throws Exception
	{
		Reset();
		ActivityController<GAMEActivity> kController = StartHost.Launch();
		StartHost.ReportSurface(kController.get().mView, 1280, 720);
		StartHost.AnswerPermissions(kController.get());
		WaitForLog("OnRender");
		return kController;
	}

	public static String Log() throws Exception
	{
		return StartHost.ReadLog();
	}

	/**
	 * Runs the main looper until the engine's log holds kText (at most 5 s).
	 */
	public static void WaitForLog(String kText) throws Exception
	{
		StartHost.WaitForLog(kText, 5000);
	}

	/**
	 * Returns once everything queued on the render thread before it has run.
	 */
	public static void Sync(GAMEActivity kActivity) throws Exception
	{
		CountDownLatch kDone = new CountDownLatch(1);
		kActivity.mView.queueEvent(kDone::countDown);
		assertTrue(kDone.await(5, TimeUnit.SECONDS));
	}

	/**
	 * Pauses the render thread so that it calls nothing more once the test is over; for @After.
	 */
	public static void Stop()
	{
		if (GAMEActivity.thisActivity != null)
		{
			GAMEView.ENABLEPAUSE = true;
			GAMEActivity.thisActivity.mView.onPause();
		}
	}
}
