package com.dalrovel.mobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrovel.stubs.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host for the start command, standing in for Android around the game: with the game server
 * stand-in (GameServer) running, it launches GAMEActivity through its life cycle, answers the
 * startup permission prompts as a user tapping OK and Allow, reports the window's surface to the
 * view's holder callbacks as the window system does, lets the game run until the engine (the
 * stand-in libBuild.so) renders, prints the engine's log (the file named by ENGINE_LOG) and exits.
 * main() runs start() under Robolectric through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost
{
	public static void main(String[] args)
	{
		Result kResult = new JUnitCore().run(StartHost.class);
		for (Failure kFailure : kResult.getFailures())
		{
			System.err.println(kFailure.getTrace());
		}
		System.exit(kResult.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		GameServer kServer = new GameServer(new File("target/patch"));
		kServer.start();
		ClearLog();
		GAMEActivity kActivity = Launch().get();
		ReportSurface(kActivity.mView, 1280, 720);
		AnswerPermissions(kActivity);
		WaitForLog("OnRender", 10000);
		System.out.print(ReadLog());
		kServer.stop();
	}

	/**
	 * Builds GAMEActivity through create, start, resume and a visible window, on a device with
	 * mounted shared storage (where Android keeps the app's OBB directory).
	 */
	public static ActivityController<GAMEActivity> Launch()
	{
		return Launch(null);
	}

	/**
	 * Launch as the app opened with kIntent would (a link's VIEW Intent).
	 */
	public static ActivityController<GAMEActivity> Launch(Intent kIntent)
	{
		ShadowEnvironment.addExternalDir("sdcard");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(GAMEActivity.class, kIntent).setup();
	}

	/**
	 * The window system's part: the surface is created, then gets its size.
	 */
	public static void ReportSurface(SurfaceView kView, int nWidth, int nHeight)
	{
		SurfaceHolder kHolder = kView.getHolder();
		for (SurfaceHolder.Callback kCallback : ((ShadowSurfaceView.FakeSurfaceHolder) kHolder).getCallbacks())
		{
			kCallback.surfaceCreated(kHolder);
			kCallback.surfaceChanged(kHolder, PixelFormat.RGBA_8888, nWidth, nHeight);
		}
	}

	/**
	 * The user's part: OK on each explanation dialog, then Allow on the system prompt, or Deny for
	 * a permission in kDenied (after which the prompts stop).
	 */
	public static void AnswerPermissions(GAMEActivity kActivity, String... kDenied)
	{
		ShadowActivity kShadow = shadowOf(kActivity);
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog kDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (kDialog == null || !kDialog.isShowing())
			{
				return;
			}
			kDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.PermissionsRequest kRequest = kShadow.getLastRequestedPermission();
			String kPermission = kRequest.requestedPermissions[0];
			boolean bAllow = !Arrays.asList(kDenied).contains(kPermission);
			if (bAllow)
			{
				shadowOf(kActivity.getApplication()).grantPermissions(kPermission);
			}
			// the system's answer, as the permission screen returns it to the activity
			Intent kAnswer = new Intent()
					.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", kRequest.requestedPermissions)
					.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
							new int[] { bAllow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
			kShadow.internalCallDispatchActivityResult("@android:requestPermissions:", kRequest.requestCode, Activity.RESULT_OK, kAnswer);
			if (!bAllow)
			{
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}

	public static void ClearLog() throws Exception
	{
		Files.write(Paths.get(System.getenv("ENGINE_LOG")), new byte[0]);
	}

	public static String ReadLog() throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(System.getenv("ENGINE_LOG"))), StandardCharsets.UTF_8);
	}

	/**
	 * Runs the main looper until the engine's log holds kText; fails after nMillis.
	 */
	public static void WaitForLog(String kText, long nMillis) throws Exception
	{
		long nEnd = System.currentTimeMillis() + nMillis;
		while (!ReadLog().contains(kText))
		{
			if (System.currentTimeMillis() > nEnd)
			{
				throw new AssertionError("engine log has no " + kText + ":\n" + ReadLog());
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
