/*
 * Checks that GAMEView hands each finger of a multi-touch gesture to the engine with its own
 * pointer id, and with its position scaled from the screen size to the engine's fixed size. Touch
 * builds events with chosen pointer ids, and Touches keeps only the OnTouch lines of the engine
 * log for comparison.
 */
package com.dalrovel.mobileClient;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GAMEViewTest
{
	@After
	public void tearDown()
	{
		GameHelper.Stop();
	}

	/**
	 * A touch event of the fingers with ids nIDs[i] at (fXY[2i], fXY[2i+1]).
	 */
	static MotionEvent Touch(int nAction, int[] nIDs, float... fXY)
	{
		// Explicit pointer properties let the ids differ from the pointer indexes.
		MotionEvent.PointerProperties[] kProps = new MotionEvent.PointerProperties[nIDs.length];
		MotionEvent.PointerCoords[] kCoords = new MotionEvent.PointerCoords[nIDs.length];
		for (int i = 0; i < nIDs.length; i++)
		{
			kProps[i] = new MotionEvent.PointerProperties();
			kProps[i].id = nIDs[i];
			kCoords[i] = new MotionEvent.PointerCoords();
			kCoords[i].x = fXY[2 * i];
			kCoords[i].y = fXY[2 * i + 1];
		}
		long nNow = SystemClock.uptimeMillis();
		// After the coordinates: meta state 0, button state 0, x and y precision 1, device id 0,
		// edge flags 0, source 0, flags 0.
		return MotionEvent.obtain(nNow, nNow, nAction, nIDs.length, kProps, kCoords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static MotionEvent Touch(int nAction, int nID, float fX, float fY)
	{
		return Touch(nAction, new int[] { nID }, fX, fY);
	}

	static String Touches() throws Exception
	{
		StringBuilder kLines = new StringBuilder();
		for (String kLine : GameHelper.Log().split("\n"))
		{
			if (kLine.startsWith("OnTouch"))
				kLines.append(kLine).append('\n');
		}
		return kLines.toString();
	}

	@Test
	public void twoFingers() throws Exception
	{
		GAMEActivity kActivity = GameHelper.StartGame().get();
		// The screen is 1920x1080 and the engine 1280x720, so positions scale by 2/3: (960, 540)
		// becomes (640, 360).
		GAMEActivity.SetFixedScreenSize(1920, 1080, 1280, 720);
		shadowOf(Looper.getMainLooper()).idle();
		GAMEView kView = kActivity.mView;
		// The pointer index goes in the action bits, so this marks pointer index 1, the second
		// finger, as the one going down or up.
		int nSecond = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		kView.dispatchTouchEvent(Touch(MotionEvent.ACTION_DOWN, 0, 960, 540));
		kView.dispatchTouchEvent(Touch(MotionEvent.ACTION_POINTER_DOWN | nSecond, new int[] { 0, 1 }, 960, 540, 300, 150));
		kView.dispatchTouchEvent(Touch(MotionEvent.ACTION_MOVE, new int[] { 0, 1 }, 990, 570, 330, 180));
		kView.dispatchTouchEvent(Touch(MotionEvent.ACTION_POINTER_UP | nSecond, new int[] { 0, 1 }, 990, 570, 330, 180));
		kView.dispatchTouchEvent(Touch(MotionEvent.ACTION_UP, 0, 990, 570));
		// a finger that is not down moves: nothing is sent
		kView.dispatchTouchEvent(Touch(MotionEvent.ACTION_MOVE, 1, 600, 300));
		// The touches reach the engine on the render thread; Sync waits until they are logged.
		GameHelper.Sync(kActivity);

		// The first number is the action, 0 down, 2 move and 1 up; (990, 570) scales to (660, 380)
		// and (330, 180) to (220, 120).
		assertEquals("OnTouch(0, 0, 640, 360)\n"
				+ "OnTouch(0, 1, 200, 100)\n"
				+ "OnTouch(2, 0, 660, 380)\n"
				+ "OnTouch(2, 1, 220, 120)\n"
				+ "OnTouch(1, 1, 220, 120)\n"
				+ "OnTouch(1, 0, 660, 380)\n", Touches());
	}
}
