/*
 * Checks that a screenshot made from raw RGBA bytes is saved as a JPEG in the media store and that
 * its content path reaches the engine. The test compares the returned name, the media store row,
 * the scanned path and the decoded image size. It then passes a buffer too short for its size,
 * which must produce no second engine call.
 */
package com.dalrovel.mobileClient;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest
{
	@After
	public void tearDown()
	{
		GameHelper.Stop();
	}

	@Test
	public void screenShotToPicturesAndEngine() throws Exception
	{
		GAMEActivity kGame = GameHelper.StartGame().get();
		// Four bytes per pixel for a 3 by 2 picture gives 24 bytes.
		byte[] aRGBA = new byte[3 * 2 * 4];
		String kName = GAMEActivity.TakeScreenShot("shot", aRGBA, aRGBA.length, 3, 2);
		// The name is the prefix, a dash, the date as four-digit year, month and day, an
		// underscore, then hours, minutes and seconds joined by colons, then .jpg.
		assertTrue(kName, kName.matches("shot-\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.jpg"));

		// the engine gets the picture's path in the media store
		Matcher kPath = Pattern.compile("OnTakeScreenShotFullFileName\\('(/external/images/media/\\d+)'\\)").matcher(GameHelper.Log());
		assertTrue(GameHelper.Log(), kPath.find());
		Uri kUri = Uri.parse("content://media" + kPath.group(1));
		assertEquals(Set.of(kUri.toString()), ShadowMediaScannerConnection.getSavedPaths());
		try (Cursor kRow = kGame.getContentResolver().query(kUri, null, null, null, null))
		{
			assertTrue(kRow.moveToFirst());
			assertEquals("Pictures/Dalrovel", kRow.getString(kRow.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
			assertEquals(kName, kRow.getString(kRow.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
			// a 3x2 JPEG
			BufferedImage kImage = ImageIO.read(new File(kRow.getString(kRow.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))));
			assertEquals(3, kImage.getWidth());
			assertEquals(2, kImage.getHeight());
		}

		// too few bytes for the size: no picture reaches the engine
		GAMEActivity.TakeScreenShot("short", aRGBA, aRGBA.length, 30, 20);
		// A 30 by 20 picture needs 2400 bytes but only 24 are given; splitting with limit -1 keeps
		// a trailing empty piece, so the number of pieces minus one counts every occurrence.
		assertEquals(GameHelper.Log(), 1, GameHelper.Log().split("OnTakeScreenShotFullFileName", -1).length - 1);
	}
}
