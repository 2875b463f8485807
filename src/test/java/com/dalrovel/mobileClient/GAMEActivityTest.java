/*
 * Tests GAMEActivity's startup, lifecycle and text input, checked against the engine log kept by
 * StartHost. The startup test checks the order of the engine calls up to the first frame, and that
 * pause, resume and back reach the engine. The permission test starts without StartGame's full
 * permission answer and checks that initialization never happens. assertInOrder and idle are
 * shared with the other test classes of the package.
 */
package com.dalrovel.mobileClient;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GAMEActivityTest
{
	@After
	public void tearDown()
	{
		GameHelper.Stop();
	}

	static void assertInOrder(String kLog, String... kLines)
	{
		// nAt is where the next search begins, so each line must start after the end of the one
		// before: lines "A","B" in log "BA B" find A at 1, then B from 2 at 3.
		int nAt = 0;
		for (String kLine : kLines)
		{
			int nFound = kLog.indexOf(kLine, nAt);
			// On failure the message gives the missing line, the search start and the whole log.
			assertTrue(kLine + " after " + nAt + " in\n" + kLog, nFound >= 0);
			nAt = nFound + kLine.length();
		}
	}

	static void idle()
	{
		// Runs the tasks already due on the main looper without moving the clock; dialogs,
		// broadcasts and view changes posted there appear only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startPauseResumeBack() throws Exception
	{
		ActivityController<GAMEActivity> kController = GameHelper.StartGame();
		String kPath = kController.get().getExternalFilesDir(null) + "/mobilepack/";
		// The bracketed counts are UTF-8 byte lengths: 15 for the package name and 6 for the
		// version name.
		assertInOrder(GameHelper.Log(),
				"SetPackageName('com.dalrovel.g2'(15))",
				"SetNativeAssetManager(set)",
				"SetResourcePath(true, '",
				"OnSetAssetPath('" + kPath + "'",
				"SetPatchPath('" + kPath + "'",
				"SetUserDataPath('" + kPath + "'",
				"SetRedirectUrl('http://127.0.0.1:18080/patch/'",
				"SetRedirectFile('redirect.ini'",
				"OnSetVersion('0.1.27'(6), 27)",
				"OnInitialize(set, 'GAMEActivity', 1280, 720, null)",
				"OnRender(frame 1)");

		kController.pause();
		kController.resume();
		// The back key must be logged after the pause and the resume.
		kController.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertInOrder(GameHelper.Log(), "OnRender(frame 1)", "OnPause()", "OnResume()", "OnBackPress()");
	}

	@Test
	public void permissionNotGrantedKeepsWaiting() throws Exception
	{
		// Reset stands in for the start of StartGame, so the permission answer below is the only
		// difference from a normal start.
		GameHelper.Reset();
		GAMEActivity kActivity = StartHost.Launch().get();
		StartHost.ReportSurface(kActivity.mView, 1280, 720);
		StartHost.AnswerPermissions(kActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The sleep gives the render thread time to act, and idling delivers anything it posted,
		// so a late OnInitialize would still show up.
		Thread.sleep(300);
		idle();
		assertFalse(GAMEActivity.m_bInitialize);
		assertFalse(GameHelper.Log(), GameHelper.Log().contains("OnInitialize"));
	}

	@Test
	public void textInput() throws Exception
	{
		GAMEActivity kActivity = GameHelper.StartGame().get();
		InputMethodManager kIMM = (InputMethodManager) kActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The edit box is shown through the main looper, hence the idle before it is checked.
		GAMEActivity.StartTextInput(GAMELib.INPUT_TYPE_NUM, "42");
		idle();
		assertEquals(View.VISIBLE, kActivity.editText.getVisibility());
		assertEquals("42", kActivity.editText.getText().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, kActivity.editText.getInputType());
		assertTrue(shadowOf(kIMM).isSoftInputVisible());

		// digits only, at most 10, for types 3 and 5; 16 columns (two for a wide character) for 4 and 6
		for (int nType : new int[] { 3, 5, 4, 6 })
		{
			GAMEActivity.StartTextInput(nType, "");
			idle();
			kActivity.editText.append("12");
			kActivity.editText.append("x");
			kActivity.editText.append("345678901");
			kActivity.editText.append("\u4e2d\u4e2d\u4e2d");
			// For 3 and 5, x and the wide characters are dropped and the digits stop at 10, so the
			// final "1" is lost; for 4 and 6, "12x345678901" is 12 columns and two wide characters
			// fill 16, so the third is dropped.
			assertEquals(nType == 3 || nType == 5 ? "1234567890" : "12x345678901\u4e2d\u4e2d", kActivity.editText.getText().toString());
			kActivity.editText.setText("\nab");
			// A text with a line break leaves the box empty for every type.
			assertEquals("", kActivity.editText.getText().toString());
		}

		GAMEActivity.StartTextInput(GAMELib.INPUT_TYPE_TEXT, "\u00e9t\u00e9");
		idle();
		kActivity.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Done sends the text on the render thread, so Sync waits for it; 5 is the UTF-8 byte
		// length of the three-character text.
		GameHelper.Sync(kActivity);
		assertTrue(GameHelper.Log(), GameHelper.Log().contains("OnTextInput(1, 0, '\u00e9t\u00e9'(5))"));
		assertEquals(View.GONE, kActivity.editText.getVisibility());
		assertFalse(shadowOf(kIMM).isSoftInputVisible());

		// EndTextInput, the back key and a new touch each hide the box
		for (int nWay = 0; nWay < 3; nWay++)
		{
			GAMEActivity.StartTextInput(GAMELib.INPUT_TYPE_TEXT, "a");
			idle();
			assertEquals(View.VISIBLE, kActivity.editText.getVisibility());
			if (nWay == 0)
				GAMEActivity.EndTextInput();
			else if (nWay == 1)
				kActivity.editText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			else
				kActivity.mView.dispatchTouchEvent(GAMEViewTest.Touch(android.view.MotionEvent.ACTION_DOWN, 0, 10, 10));
			idle();
			// Each of the three ways must hide the box before the next round shows it again.
			assertEquals(View.GONE, kActivity.editText.getVisibility());
		}
	}
}
