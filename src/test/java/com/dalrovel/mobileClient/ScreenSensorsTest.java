/*
 * Exercises the game activity's screen, vibration, motion-sensor and location calls under
 * Robolectric. Most calls are issued through DialogsTest.Engine and checked through window
 * attributes, shadow system services and the engine calls in the helper's log. Two helpers push
 * sensor events and location fixes into the shadow SensorManager and LocationManager. Sensor
 * registration must follow the engine's enable calls as well as the activity's pause and resume,
 * and location updates must pick the newer of the GPS and network fixes.
 */
package com.dalrovel.mobileClient;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenSensorsTest
{
	@After
	public void tearDown()
	{
		// stops the location timer
		GAMEActivity.EnableLocate(false);
		GameHelper.Stop();
	}

	static SensorManager Sensors(GAMEActivity kActivity)
	{
		return (SensorManager) kActivity.getSystemService(Context.SENSOR_SERVICE);
	}

	static void Send(GAMEActivity kActivity, Sensor kSensor, long nTime, float... fValues)
	{
		// Builds an event for the given sensor with these values and this timestamp and delivers
		// it to the listeners the shadow manager holds, so only registered listeners see it.
		shadowOf(Sensors(kActivity)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(kSensor).setValues(fValues).setTimestamp(nTime).build());
	}

	static void Fix(GAMEActivity kActivity, String kProvider, double dLatitude, double dLongitude, long nTime)
	{
		Location kLocation = new Location(kProvider);
		kLocation.setLatitude(dLatitude);
		kLocation.setLongitude(dLongitude);
		kLocation.setTime(nTime);
		// The simulated fix becomes the provider's location in the shadow manager;
		// newerOfGpsAndNetworkFixes relies on its time to tell the newer fix.
		shadowOf((LocationManager) kActivity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(kLocation);
	}

	@Test
	public void brightnessSizePauseAndVibrate() throws Exception
	{
		ActivityController<GAMEActivity> kController = GameHelper.StartGame();
		GAMEActivity kActivity = kController.get();
		DialogsTest.Engine(kActivity, () -> GAMEActivity.SetScreenBrightness(0.3f));
		assertEquals(0.3f, kActivity.getWindow().getAttributes().screenBrightness, 0f);
		// a read on the render thread gives the value read before; its own read runs on the UI thread
		float[] fRead = new float[2];
		DialogsTest.Engine(kActivity, () -> fRead[0] = GAMEActivity.GetScreenBrightness());
		DialogsTest.Engine(kActivity, () -> fRead[1] = GAMEActivity.GetScreenBrightness());
		assertEquals(-1f, fRead[0], 0f);
		assertEquals(0.3f, fRead[1], 0f);

		// The first pair sizes the view's layout; the second pair sets GAMEView's static fixed
		// width and height.
		DialogsTest.Engine(kActivity, () -> GAMEActivity.SetFixedScreenSize(1920, 1080, 1280, 720));
		assertEquals(1920, kActivity.mView.getLayoutParams().width);
		assertEquals(1080, kActivity.mView.getLayoutParams().height);
		assertEquals(1280f, GAMEView.FIXEDWIDTH, 0f);
		assertEquals(720f, GAMEView.FIXEDHEIGHT, 0f);

		// without pausing EGL a pause reaches the engine while the render thread goes on, a frame a second
		GAMEActivity.SetPauseEGL(false);
		StartHost.ClearLog();
		kController.pause();
		assertTrue(GameHelper.Log().contains("OnPause()"));
		Thread kThread = ReflectionHelpers.getField(kActivity.mView, "m_kRenderThread");
		long nEnd = System.currentTimeMillis() + 3000;
		// Waits up to 3 s for the render thread to be in a timed wait, where it stays between its
		// once-a-second frames rather than blocking without end.
		while (kThread.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < nEnd)
		{
			Thread.sleep(5);
		}
		assertEquals(Thread.State.TIMED_WAITING, kThread.getState());
		kController.resume();

		// The vibrator is set up first; after SetVibrate the shadow reports that it is vibrating
		// for 200 ms.
		kActivity.InitVibrator();
		DialogsTest.Engine(kActivity, () -> GAMEActivity.SetVibrate(200, 128));
		Vibrator kVibrator = (Vibrator) kActivity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(kVibrator).isVibrating());
		assertEquals(200, shadowOf(kVibrator).getMilliseconds());
	}

	@Test
	public void sensorsAndLocation() throws Exception
	{
		GAMEActivity kActivity = GameHelper.StartGame().get();
		Sensor kAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor kGyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(Sensors(kActivity)).addSensor(kAccelerometer);
		shadowOf(Sensors(kActivity)).addSensor(kGyroscope);
		DialogsTest.Engine(kActivity, () ->
		{
			// Index 0 turns on the accelerometer and index 1 the gyroscope, as the later log lines
			// show.
			GAMEActivity.EnableSensor(0, true);
			GAMEActivity.EnableSensor(1, true);
		});
		Send(kActivity, kAccelerometer, 1000, 1.5f, -2f, 9.75f);
		Send(kActivity, kGyroscope, 2000, 0.25f, 0.5f, -1f);
		// Accelerometer lines carry only the three values, while gyroscope lines add the event
		// timestamp, here 2000.
		GAMEActivityTest.assertInOrder(GameHelper.Log(), "OnUpdateAccelerometerData(1.5, -2, 9.75)", "OnUpdateGryoscopeData(0.25, 0.5, -1, 2000)");
		// the gyroscope turned off leaves the accelerometer on
		DialogsTest.Engine(kActivity, () -> GAMEActivity.EnableSensor(1, false));
		Send(kActivity, kAccelerometer, 3000, 1f, 2f, 3f);
		assertTrue(GameHelper.Log().contains("OnUpdateAccelerometerData(1, 2, 3)"));
		assertFalse(shadowOf(Sensors(kActivity)).hasListener(kActivity, kGyroscope));

		// The fix exists before EnableLocate, so the engine's first location update can come from
		// it without any later change.
		Fix(kActivity, LocationManager.GPS_PROVIDER, 25.03, 121.56, System.currentTimeMillis());
		DialogsTest.Engine(kActivity, () -> GAMEActivity.EnableLocate(true));
		GameHelper.WaitForLog("OnUpdateLocateData(25.03, 121.56)");
	}

	@Test
	public void sensorsFollowPauseAndEngine() throws Exception
	{
		ActivityController<GAMEActivity> kController = GameHelper.StartGame();
		GAMEActivity kActivity = kController.get();
		Sensor kAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(Sensors(kActivity)).addSensor(kAccelerometer);
		// no gyroscope: the engine is told so when it asks for one
		StartHost.ClearLog();
		// Called directly, not through Engine: with no gyroscope added, enabling index 1 sets the
		// flag and tells the engine.
		GAMEActivity.EnableSensor(1, true);
		assertTrue(kActivity.noGRYOSensor);
		assertTrue(GameHelper.Log().contains("SetNoGryoSensor(true)"));

		GAMEActivity.EnableSensor(0, true);
		kController.pause();
		// Pausing removes every listener of the activity, even the enabled accelerometer, and
		// resuming puts the enabled one back, which is why the event at time 1 is logged.
		assertFalse(shadowOf(Sensors(kActivity)).hasListener(kActivity));
		kController.resume();
		Send(kActivity, kAccelerometer, 1, 1f, 2f, 3f);
		GAMEActivity.EnableSensor(0, false);
		Send(kActivity, kAccelerometer, 2, 4f, 5f, 6f);
		// a sensor the engine turned off stays off after a pause
		kController.pause();
		kController.resume();
		assertFalse(shadowOf(Sensors(kActivity)).hasListener(kActivity, kAccelerometer));
		String kLog = GameHelper.Log();
		assertTrue(kLog.contains("OnUpdateAccelerometerData(1, 2, 3)"));
		assertFalse(kLog.contains("OnUpdateAccelerometerData(4, 5, 6)"));
	}

	@Test
	public void newerOfGpsAndNetworkFixes() throws Exception
	{
		GAMEActivity kActivity = GameHelper.StartGame().get();
		shadowOf((LocationManager) kActivity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		long nNow = System.currentTimeMillis();
		// The GPS fix is 60000 ms, one minute, older than the network fix, so the network's 30, 40
		// must win.
		Fix(kActivity, LocationManager.GPS_PROVIDER, 10, 20, nNow - 60000);
		Fix(kActivity, LocationManager.NETWORK_PROVIDER, 30, 40, nNow);
		GAMEActivity.EnableLocate(true);
		// Waits for any location line first and then checks its values, so a wrong fix fails on
		// the values instead of timing out.
		GameHelper.WaitForLog("OnUpdateLocateData(");
		assertTrue(GameHelper.Log().contains("OnUpdateLocateData(30, 40)"));
	}
}
