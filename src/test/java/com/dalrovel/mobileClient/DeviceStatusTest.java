/*
 * Tests the device queries of GAMEActivity under Robolectric: the network state code, signal
 * strength, battery level, platform info, dpi, notch height, device id and external storage. Each
 * test starts the game through GameHelper.StartGame, sets up the shadowed system services, and
 * reads back the value the activity derives from them. Network sets up the connectivity and
 * telephony shadows together, so a state includes both the connection and the mobile data type.
 */
package com.dalrovel.mobileClient;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest
{
	@After
	public void tearDown()
	{
		// The flag is static and outlives the test; networkTypesAndChecks leaves it true, which
		// would turn the next wifi check into a prompt.
		GAMEActivity.m_isFirstDownload = false;
		GameHelper.Stop();
	}

	/**
	 * The device's network: wifi, mobile of the given data type, or none.
	 */
	static void Network(GAMEActivity kActivity, boolean bWifi, boolean bMobile, int nDataType)
	{
		// Both the wifi and mobile entries are set on every call, so no entry from an earlier call
		// stays connected.
		ConnectivityManager kCM = (ConnectivityManager) kActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(kCM).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				bWifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, bWifi));
		shadowOf(kCM).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				bMobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, nDataType, true, bMobile));
		// The telephony data type is kept equal to the mobile NetworkInfo subtype given just
		// above.
		shadowOf((TelephonyManager) kActivity.getSystemService(Context.TELEPHONY_SERVICE)).setDataNetworkType(nDataType);
	}

	@Test
	public void status() throws Exception
	{
		GAMEActivity kActivity = GameHelper.StartGame().get();
		Network(kActivity, false, true, TelephonyManager.NETWORK_TYPE_LTE);
		// The state codes seen across these tests are 0 for none, 1 for GPRS, 2 for mobile of
		// unknown type, 3 for LTE and 4 for wifi with mobile.
		assertEquals(3, GAMEActivity.GetPlatformNetworkState());

		// LTE reference power -80 dBm: level 4 of 4
		shadowOf((TelephonyManager) kActivity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build())).build());
		// Level 4 of 4 is reported as 100; on wifi the scale is 0 to 99 instead, as
		// wifiSignalIdStorageAndNotch shows.
		assertEquals(100, GAMEActivity.GetPlatformSignalStrength());

		kActivity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// The battery receiver runs on the main looper, so the level is read only after idling: 57
		// of scale 100 gives 57.
		GAMEActivityTest.idle();
		assertEquals(57, GAMEActivity.GetBatteryLevel());

		// 320x470 and 160 are the size and density of the emulated display; the same 160 comes
		// back from GetPlatformDpi.
		assertEquals(Build.BRAND + "_" + Build.DEVICE + "_" + Build.MODEL + ":Android:" + Build.VERSION.RELEASE + ":320x470:160", kActivity.GetPlatformInfo());
		assertEquals(160, GAMEActivity.GetPlatformDpi());
		assertEquals(0f, GAMEActivity.GetNotchHeight(), 0f);
		Settings.Secure.putString(kActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12b4d678");
		// Given an ANDROID_ID, the id is that value, '+', and the model.
		assertEquals("5f3a9c0e12b4d678+" + Build.MODEL, GAMEActivity.GetDeviceID2());
		assertTrue(GAMEActivity.SdcardCheck());
		// registerStats takes 100 total, 20 free and 10 available blocks; the expected free space
		// uses the 10 available ones, not the 20 free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, GAMEActivity.GetSDCardFreeSpace());
		// The same name and code reach the engine in OnSetVersion during startup.
		assertEquals("0.1.27", GAMEActivity.GetAndroidVersionName());
		assertEquals(27, GAMEActivity.GetAndroidVersionCode());
	}

	@Test
	public void networkTypesAndChecks() throws Exception
	{
		GAMEActivity kActivity = GameHelper.StartGame().get();
		// mobile of an unknown data type counts as 3G
		Network(kActivity, false, true, TelephonyManager.NETWORK_TYPE_UNKNOWN);
		assertEquals(2, GAMEActivity.GetPlatformNetworkState());
		Network(kActivity, false, true, TelephonyManager.NETWORK_TYPE_GPRS);
		assertEquals(1, GAMEActivity.GetPlatformNetworkState());
		Network(kActivity, true, true, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(4, GAMEActivity.GetPlatformNetworkState());
		Network(kActivity, false, false, TelephonyManager.NETWORK_TYPE_UNKNOWN);
		assertEquals(0, GAMEActivity.GetPlatformNetworkState());

		// no network: the check dialog only when asked for
		int nShown = ShadowDialog.getShownDialogs().size();
		// Passing false must show nothing; idling first lets any dialog posted to the main looper
		// appear before the count is compared.
		assertEquals(GAMEActivity.networktype.eNT_none, kActivity.CheckNetworkState(false));
		GAMEActivityTest.idle();
		assertEquals(nShown, ShadowDialog.getShownDialogs().size());
		// Passing true shows the network error dialog while still returning none.
		assertEquals(GAMEActivity.networktype.eNT_none, kActivity.CheckNetworkState(true));
		assertEquals("Network error|No network connection. Please check your network.|OK", DialogsTest.Dialog());

		// wifi is accepted at once, unless it is the first download
		String kAccept = "Attention|You are on a mobile network. Downloading may cost data. Continue?|OK|Cancel";
		Network(kActivity, true, false, TelephonyManager.NETWORK_TYPE_UNKNOWN);
		// Starting from false shows that wifi alone sets the flag.
		GAMEActivity.m_bIsNetworkOk = false;
		assertEquals(GAMEActivity.networktype.eNT_Wifi, kActivity.CheckNetworkState(true));
		assertTrue(GAMEActivity.m_bIsNetworkOk);
		GAMEActivity.m_isFirstDownload = true;
		// On the first download even wifi clears the flag and asks through the mobile-data prompt.
		kActivity.CheckNetworkState(true);
		assertFalse(GAMEActivity.m_bIsNetworkOk);
		assertEquals(kAccept, DialogsTest.Dialog());

		// mobile asks first
		Network(kActivity, false, true, TelephonyManager.NETWORK_TYPE_LTE);
		// Starting from true shows that mobile clears the flag until the prompt is accepted.
		GAMEActivity.m_bIsNetworkOk = true;
		assertEquals(GAMEActivity.networktype.eNT_4G, kActivity.CheckNetworkState(true));
		assertFalse(GAMEActivity.m_bIsNetworkOk);
		assertEquals(kAccept, DialogsTest.Dialog());
	}

	@Test
	public void wifiSignalIdStorageAndNotch() throws Exception
	{
		GAMEActivity kActivity = GameHelper.StartGame().get();
		Network(kActivity, true, false, TelephonyManager.NETWORK_TYPE_UNKNOWN);
		// on wifi the strength is the wifi level in 100 steps (the host's wifi is at half)
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		// 0.5 of the 0 to 99 level range is 49.5, which truncates to 49.
		assertEquals(49, GAMEActivity.GetPlatformSignalStrength());

		// a known serial is the id; blanks become "_"
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M 12");
		ShadowBuild.setModel("Pixel 7");
		// Blanks in both the serial and the model become '_': "R58M 12" gives "R58M_12".
		assertEquals("R58M_12+Pixel_7", GAMEActivity.GetDeviceID2());

		int nShown = ShadowDialog.getShownDialogs().size();
		// A read-only mount counts as no card: the check fails and the free space is 0, yet no
		// dialog is shown.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(GAMEActivity.SdcardCheck());
		assertEquals(0L, GAMEActivity.GetSDCardFreeSpace());
		GAMEActivityTest.idle();
		assertEquals(nShown, ShadowDialog.getShownDialogs().size());
		// A removed card also fails the check, and this one shows the SD card dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(GAMEActivity.SdcardCheck());
		assertEquals("Can't access SDCard|Please check SDCard for update.|OK", DialogsTest.Dialog());

		// an OPPO notch is 80 pixels of the real width
		shadowOf(kActivity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
		// The notch is 80 pixels of the 320-pixel display width, a fraction of 0.25.
		assertEquals(80f / 320, GAMEActivity.GetNotchHeight(), 1e-6f);

		// With no activity, the dpi falls back to 480 and the notch height to 0.
		GAMEActivity.thisActivity = null;
		assertEquals(480, GAMEActivity.GetPlatformDpi());
		assertEquals(0f, GAMEActivity.GetNotchHeight(), 0f);
		// Restored so that GameHelper.Stop in tearDown can find the view and pause its render
		// thread.
		GAMEActivity.thisActivity = kActivity;
	}
}
