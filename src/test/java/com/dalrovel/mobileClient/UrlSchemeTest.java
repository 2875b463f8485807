/*
 * Checks that a ChangeIP link opening the game turns its query values into lines of an ini file
 * under the resource path, and that partial, padded or other links rewrite that file. The first
 * test launches through the link itself and waits for a render. The second sets each link on a
 * running activity, calls CheckUrlScheme directly and reads the whole file after each call.
 */
package com.dalrovel.mobileClient;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UrlSchemeTest
{
	@After
	public void tearDown()
	{
		GameHelper.Stop();
	}

	static Intent Link(String kLink)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(kLink));
	}

	static File IniFile()
	{
		return new File(FileHandler.RESOURCE_PATH + "mobilepack/data/dalrovel.ini");
	}

	static String Ini() throws Exception
	{
		return new String(Files.readAllBytes(IniFile().toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void changeIPLinkWritesIni() throws Exception
	{
		GameHelper.Reset();
		Intent kLink = Link("dalrovel://ChangeIP?PatchIP=127.0.0.1:18080&PatchDir=patch&PatchFile=list.txt&LoginIP=127.0.0.1&appgrdToken=t1");
		// the link opens the game
		assertEquals(GAMEActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(kLink, 0).activityInfo.name);
		GAMEActivity kActivity = StartHost.Launch(kLink).get();
		StartHost.ReportSurface(kActivity.mView, 1280, 720);
		StartHost.AnswerPermissions(kActivity);
		// The surface size and the permission answers let the game reach its first render before
		// the file is read.
		GameHelper.WaitForLog("OnRender");
		assertEquals("patch=http://127.0.0.1:18080\r\nfile=/patch/list.txt\r\nlogin=127.0.0.1\r\napptoken=t1\r\n", Ini());
	}

	@Test
	public void partialOrOtherLinks() throws Exception
	{
		GAMEActivity kActivity = GameHelper.StartGame().get();
		// opened without a link: no file
		assertFalse(IniFile().exists());
		// patch lines need all of PatchIP, PatchDir and PatchFile; each line is written on its own
		kActivity.setIntent(Link("dalrovel://ChangeIP?PatchIP=127.0.0.1:18080&PatchFile=list.txt&LoginIP=127.0.0.1&appgrdToken=t2"));
		kActivity.CheckUrlScheme();
		assertEquals("login=127.0.0.1\r\napptoken=t2\r\n", Ini());
		// An empty appgrdToken writes no apptoken line, and with no LoginIP there is no login
		// line.
		kActivity.setIntent(Link("dalrovel://ChangeIP?PatchIP=127.0.0.1:18080&PatchDir=patch&PatchFile=list.txt&appgrdToken="));
		kActivity.CheckUrlScheme();
		assertEquals("patch=http://127.0.0.1:18080\r\nfile=/patch/list.txt\r\n", Ini());
		// a value ending in a line break, as a copied link may, stays on its own line
		kActivity.setIntent(Link("dalrovel://ChangeIP?LoginIP=127.0.0.1%0D%0A&appgrdToken=t3%0A"));
		kActivity.CheckUrlScheme();
		assertEquals("login=127.0.0.1\r\napptoken=t3\r\n", Ini());
		// another link empties the file
		kActivity.setIntent(Link("dalrovel://Other?LoginIP=127.0.0.1"));
		kActivity.CheckUrlScheme();
		assertEquals("", Ini());
	}
}
