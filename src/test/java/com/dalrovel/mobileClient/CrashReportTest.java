/*
 * Runs the game under Robolectric and drives both crash paths through to the report screen. A Java
 * exception answered with Send must leave exactly one report file holding its call stack and
 * cause. A native crash answered with Cancel must leave none, after InitCrashRpt has cleared old
 * dump files. A third test checks that starting Bugly reaches its callback. Answer is the shared
 * step that opens the report screen and presses a button, and tearDown puts the process back for
 * the next test.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest
{
	// Bugly puts its crash handler first; the tests of this process keep theirs
	private final Thread.UncaughtExceptionHandler m_kHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void tearDown()
	{
		// Putting back the handler saved at construction stops a crash handler installed by one
		// test from catching failures in later tests.
		Thread.setDefaultUncaughtExceptionHandler(m_kHandler);
		GameHelper.Stop();
	}

	/**
	 * Opens the report screen the crash handler started, answers its question with nButton and
	 * returns the report files written.
	 */
	static File[] Answer(GAMEActivity kGame, int nButton, String... kLines)
	{
		Intent kIntent = shadowOf(kGame).getNextStartedActivity();
		assertEquals(CrashHandlerActivity.class.getName(), kIntent.getComponent().getClassName());
		// The report screen is built from the same intent, so its bundle is the one the crash
		// handler filled.
		Activity kReport = Robolectric.buildActivity(CrashHandlerActivity.class, kIntent).setup().get();
		AlertDialog kDialog = ShadowAlertDialog.getLatestAlertDialog();
		String kMessage = shadowOf(kDialog).getMessage().toString();
		for (String kLine : kLines)
		{
			// Each expected line must end in a newline, so "m_Account=7" would not pass on a value
			// of 70.
			assertTrue(kLine + " in " + kMessage, kMessage.contains(kLine + "\n"));
		}
		kDialog.getButton(nButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(kReport.isFinishing());
		// listFiles gives null when the folder was never made, as after Cancel, and that becomes
		// an empty array.
		File[] aFiles = new File(FileHandler.RESOURCE_PATH + "mobilepack/crashreport").listFiles();
		return aFiles == null ? new File[0] : aFiles;
	}

	@Test
	public void uncaughtExceptionReportSent() throws Exception
	{
		GAMEActivity kGame = GameHelper.StartGame().get();
		GAMEActivity.InitCrashRpt();
		// what the handler's uncaughtException does before it ends the process
		CrashHandler.getInstance().handleException(new IllegalStateException("boom", new IOException("disk")));
		assertTrue(kGame.isFinishing());

		File[] aFiles = Answer(kGame, DialogInterface.BUTTON_POSITIVE, "m_DeviceID=" + GAMEActivity.GetDeviceID2(),
				"RESOURCE_PATH=" + FileHandler.RESOURCE_PATH, "m_WorkDir=crashreport/");
		assertEquals(1, aFiles.length);
		String kFile = new String(Files.readAllBytes(aFiles[0].toPath()));
		assertTrue(kFile, kFile.contains("m_CallStack=java.lang.IllegalStateException: boom\n"));
		assertTrue(kFile, kFile.contains("CrashReportTest.uncaughtExceptionReportSent"));
		assertTrue(kFile, kFile.contains("--------- Cause ---------\n\njava.io.IOException: disk\n"));
		assertTrue(kFile, kFile.contains("ASSETS_PATH=mobilepack\n"));
	}

	@Test
	public void nativeCrashCancelledAndOldDumpsCleared() throws Exception
	{
		GAMEActivity kGame = GameHelper.StartGame().get();
		File kDumps = new File(FileHandler.RESOURCE_PATH + "mobilepack/googlebreak");
		// createNewFile needs the folder to exist, so starting the game must already have made
		// googlebreak.
		assertTrue(new File(kDumps, "old.dmp").createNewFile());
		assertTrue(new File(kDumps, "keep").mkdir());
		GAMEActivity.InitCrashRpt();
		// After InitCrashRpt only the subfolder survives: loose dump files are cleared and folders
		// are kept.
		assertEquals("keep", String.join(",", kDumps.list()));
		GameHelper.WaitForLog("OnLoadNativeCrashHandler()");

		CrashHandler.nativeCrashed("native dump", 7, true, false);
		// Unlike the Java exception case, a native crash leaves the game activity running.
		assertFalse(kGame.isFinishing());
		assertEquals(0, Answer(kGame, DialogInterface.BUTTON_NEGATIVE, "m_CallStack=native dump", "m_Account=7",
				"m_CommderCrashTag=X", "m_Houdini=NO", "GOOGLEBREAK_DIR=" + kDumps).length);
	}

	@Test
	public void buglyCallsBack() throws Exception
	{
		GameHelper.StartGame();
		// Bugly's reports go to this machine, not to Bugly's server
		CrashReport.setServerUrl("http://127.0.0.1:18080/bugly");
		GAMEActivity.InitBugly();
		assertEquals("0000000000", CrashReport.getAppID());
		assertEquals("InitCB", ShadowLog.getLogsForTag("CBuglyNotify").get(0).msg);
	}
}
