/*
 * Checks a custom surface view's render thread under Robolectric: a renderer counts frames and
 * records which thread runs each surface callback, and the test drives pause, surface size, a
 * queued event and resume in that order. Pausing must freeze the frame count while surface
 * callbacks and queued events still run on the render thread; resuming must bring frames back.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NiSurfaceViewTest
{
	/**
	 * Polls every 5 ms for up to 5 s until the counter reaches nMore, then fails if it never did,
	 * so a slow render thread passes without a fixed sleep.
	 */
	static void waitFor(AtomicInteger kFrames, int nMore) throws Exception
	{
		long nEnd = System.currentTimeMillis() + 5000;
		while (kFrames.get() < nMore && System.currentTimeMillis() < nEnd)
			Thread.sleep(5);
		assertTrue(kFrames.get() >= nMore);
	}

	@Test
	public void framesEventsPauseAndSurfaceOnRenderThread() throws Exception
	{
		final AtomicInteger kFrames = new AtomicInteger();
		final List<String> kCalls = new CopyOnWriteArrayList<String>();
		NiSurfaceView kView = new NiSurfaceView(Robolectric.buildActivity(Activity.class).setup().get());
		kView.setRenderer(new NiSurfaceView.Renderer()
		{
			public void onSurfaceCreated()
			{
				kCalls.add("created " + Thread.currentThread().getName());
			}

			public void onDrawFrame()
			{
				kFrames.incrementAndGet();
				try { Thread.sleep(1); } catch (InterruptedException e) { }
			}

			public void onSurfaceChanged(int width, int height)
			{
				kCalls.add(width + "x" + height + " " + Thread.currentThread().getName());
			}
		});
		// frames run before the surface has a size
		waitFor(kFrames, 1);

		kView.onPause();
		// The count taken at pause must still hold after the queued event has run and 50 ms more
		// have passed.
		int nPaused = kFrames.get();
		StartHost.ReportSurface(kView, 1280, 720);
		CountDownLatch kEvent = new CountDownLatch(1);
		kView.queueEvent(kEvent::countDown);
		assertTrue(kEvent.await(5, TimeUnit.SECONDS));
		Thread.sleep(50);
		assertEquals(nPaused, kFrames.get());
		assertEquals("[created NiRenderThread, 1280x720 NiRenderThread]", kCalls.toString());

		kView.onResume();
		waitFor(kFrames, nPaused + 1);
		kView.onPause();
	}
}
