package com.dalrovel.mobileClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The asset files of the tests (src/test/assets): pack/logo.mp4 "logo",
 * pack/data/movies/op.mp4 "op", pack/data/bgm/bgm099.ogg "bgm".
 */
@RunWith(RobolectricTestRunner.class)
public class FileHandlerTest
{
	@After
	public void tearDown()
	{
		GameHelper.Stop();
	}

	static String Read(String kPath) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(kPath)));
	}

	@Test
	public void assetFolderMirroredAndDeleted() throws Exception
	{
		GAMEActivity kGame = GameHelper.StartGame().get();
		String kRoot = kGame.getExternalFilesDir(null) + "/";
		assertEquals(kRoot, FileHandler.RESOURCE_PATH);
		// a folder of files (Robolectric 4.18.1 lists a folder's whole subtree as its children, so a
		// folder of folders cannot be mirrored here)
		FileHandler.copyFileOrDir("pack/data/movies");
		assertEquals("op", Read(kRoot + "pack/data/movies/op.mp4"));
		assertTrue(FileHandler.deleteDir(new File(kRoot + "pack")));
		assertFalse(new File(kRoot + "pack").exists());
	}

	@Test
	public void copyRulesAndFolders() throws Exception
	{
		GameHelper.StartGame();
		String kRoot = FileHandler.RESOURCE_PATH;
		String kData = kRoot + "mobilepack/data/";

		// one file into a folder made for it; a missing asset gives none
		FileHandler.copyFileToSDCard("logo.mp4", "pack/", kRoot + "one/two/");
		FileHandler.copyFileToSDCard("none.mp4", "pack/", kRoot + "one/");
		assertEquals("logo", Read(kRoot + "one/two/logo.mp4"));
		assertEquals("two", String.join(",", new File(kRoot + "one").list()));

		// bgm099.ogg only into an existing data folder
		assertTrue(FileHandler.deleteDir(new File(kData)));
		assertFalse(FileHandler.copyAssets());
		assertFalse(new File(kData).exists());
		assertTrue(new File(kData).mkdir());
		assertFalse(FileHandler.copyAssets());
		assertEquals("bgm", Read(kData + "bgm/bgm099.ogg"));

		assertEquals(kRoot + "mobilepack/record/", FileHandler.GetRecordFilePath());
		assertTrue(new File(kRoot + "mobilepack/record").isDirectory());
		assertFalse(FileHandler.deleteDir(new File(kRoot + "none")));

		// nothing is copied before setAssetManager
		FileHandler.assetManager = null;
		FileHandler.copyFileOrDir("pack");
		FileHandler.copyFileToSDCard("logo.mp4", "pack/", kRoot + "three/");
		assertFalse(new File(kRoot + "pack").exists());
		assertFalse(new File(kRoot + "three").exists());
	}
}
