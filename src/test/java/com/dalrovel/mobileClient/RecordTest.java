/*
 * Drives the game activity's recording and playback entry points against Robolectric's shadow
 * recorder, player and audio classes, and reads the activity's private media state by reflection
 * after each call. File notes go through MediaRecorder and MediaPlayer under the record folder of
 * the resource path. Raw recording feeds microphone samples to the engine, whose calls show up in
 * the helper's log, and raw playback writes bytes to an AudioTrack. Each test starts the game
 * first and the teardown stops it, so the static activity that the reflection reads belongs to the
 * current test.
 */
package com.dalrovel.mobileClient;

import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.dalrovel.mobileClient.GAMEActivity.EMediaState.eMS_Play;
import static com.dalrovel.mobileClient.GAMEActivity.EMediaState.eMS_Record;
import static com.dalrovel.mobileClient.GAMEActivity.EMediaState.eMS_Stop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordTest
{
	@After
	public void tearDown()
	{
		GameHelper.Stop();
	}

	/**
	 * A private member of the game's activity.
	 */
	static Object Get(String kName) throws Exception
	{
		// Reads from GAMEActivity.thisActivity, so it only works after StartGame has set that
		// static; setAccessible lets the test reach private fields.
		Field kField = GAMEActivity.class.getDeclaredField(kName);
		kField.setAccessible(true);
		return kField.get(GAMEActivity.thisActivity);
	}

	static ShadowMediaRecorder Recorder() throws Exception
	{
		return shadowOf((MediaRecorder) Get("m_kMediaRecorder"));
	}

	static ShadowMediaPlayer Player() throws Exception
	{
		return shadowOf((MediaPlayer) Get("m_kMediaPlayer"));
	}

	@Test
	public void recordThenPlayANote() throws Exception
	{
		GameHelper.StartGame();
		// A note named by the caller lands at this path, which both the recorder's output and the
		// player's data source must equal.
		String kNote = FileHandler.RESOURCE_PATH + "mobilepack/record/note.m4a";
		GAMEActivity.StartRecord("note.m4a");
		assertEquals(eMS_Record, Get("m_eMediaState"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, Recorder().getState());
		assertEquals(kNote, Recorder().getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, Recorder().getAudioSource());
		GAMEActivity.StopRecord();
		assertEquals(eMS_Stop, Get("m_eMediaState"));
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, Recorder().getState());

		// Registering media info, 1000 ms long with no preparation delay, lets the shadow player
		// accept this data source when PlayRecord opens it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kNote), new ShadowMediaPlayer.MediaInfo(1000, 0));
		GAMEActivity.PlayRecord("note.m4a");
		assertEquals(eMS_Play, Get("m_eMediaState"));
		assertEquals(ShadowMediaPlayer.State.STARTED, Player().getState());
		assertEquals(DataSource.toDataSource(kNote), Player().getDataSource());
		GAMEActivity.StopPlayRecord();
		assertEquals(eMS_Stop, Get("m_eMediaState"));
		assertEquals(ShadowMediaPlayer.State.IDLE, Player().getState());
	}

	@Test
	public void wrongStateOrMissingNoteRefused() throws Exception
	{
		GameHelper.StartGame();
		// nothing to stop
		GAMEActivity.StopRecord();
		GAMEActivity.StopPlayRecord();
		assertEquals(eMS_Stop, Get("m_eMediaState"));
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, Recorder().getState());

		// a note that is not there: the player cannot open it
		String kMissing = FileHandler.RESOURCE_PATH + "mobilepack/record/missing.m4a";
		// Makes the shadow player throw on this data source, so PlayRecord fails to open it and
		// the state must stay eMS_Stop.
		ShadowMediaPlayer.addException(DataSource.toDataSource(kMissing), new FileNotFoundException(kMissing));
		GAMEActivity.PlayRecord("missing.m4a");
		assertEquals(eMS_Stop, Get("m_eMediaState"));

		// while recording, no second recording and no playing
		GAMEActivity.StartRecord("a.m4a");
		GAMEActivity.StartRecord("b.m4a");
		GAMEActivity.PlayRecord("a.m4a");
		// The first StartRecord's output path survives, which shows that the second call did not
		// restart the recorder.
		assertTrue(Recorder().getOutputPath().endsWith("/a.m4a"));
		assertEquals(eMS_Record, Get("m_eMediaState"));
		assertEquals(ShadowMediaPlayer.State.IDLE, Player().getState());
	}

	/**
	 * The microphone: two samples, "ab" and "cd"; the next read, pending when the recording stops,
	 * returns nothing late, once the recorded data reached the engine. kHeard opens as it starts.
	 */
	static CountDownLatch Microphone()
	{
		CountDownLatch kHeard = new CountDownLatch(1);
		// A one-element array serves as a counter that the anonymous class can change, since
		// captured locals must be effectively final.
		int[] nReads = { 0 };
		ShadowAudioRecord.setSourceProvider(kRecord -> new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInShortArray(short[] aData, int nOffset, int nSize, boolean bBlocking)
			{
				// Each short is stored low byte first, so 'a' | 'b' << 8 becomes the bytes "ab"
				// and the two samples read as "abcd" at the start of the data.
				if (nReads[0]++ == 0)
				{
					aData[nOffset] = 'a' | 'b' << 8;
					aData[nOffset + 1] = 'c' | 'd' << 8;
					return 2;
				}
				kHeard.countDown();
				try
				{
					// Polls the log for up to about 5 s in 1 ms steps, so the read stays pending
					// until the engine has the data and only then returns 0.
					for (int i = 0; i < 5000 && !GameHelper.Log().contains("OnUpdateRecordData"); i++)
					{
						Thread.sleep(1);
					}
				}
				catch (Exception e)
				{
					throw new AssertionError(e);
				}
				return 0;
			}
		});
		return kHeard;
	}

	@Test
	public void rawRecordToEngine() throws Exception
	{
		GameHelper.StartGame();
		CountDownLatch kHeard = Microphone();
		GAMEActivity.StartRawRecord();
		assertTrue(kHeard.await(5, TimeUnit.SECONDS));
		GAMEActivity.StopRawRecord();
		// one read of 10240 samples, 20480 bytes
		assertTrue(GameHelper.Log(), GameHelper.Log().contains("OnUpdateRecordData('abcd'(20480), 20480)"));
	}

	@Test
	public void rawPlayAndWrongStateRefused() throws Exception
	{
		GameHelper.StartGame();
		// nothing recorded: the engine gets nothing
		GAMEActivity.StopRawRecord();
		ByteArrayOutputStream kPlayed = new ByteArrayOutputStream();
		CountDownLatch kDone = new CountDownLatch(1);
		// Collects every byte written to a shadow AudioTrack and opens kDone on the first write.
		ShadowAudioTrack.addAudioDataListener((kTrack, aData, kFormat) ->
		{
			kPlayed.write(aData, 0, aData.length);
			kDone.countDown();
		});
		GAMEActivity.PlayRawRecord("abcdef".getBytes(), 4);
		assertTrue(kDone.await(5, TimeUnit.SECONDS));
		// no recording while playing
		GAMEActivity.StartRawRecord();
		GAMEActivity.StopRawRecord();
		GAMEActivity.StopPlayRawRecord();
		// PlayRawRecord got six bytes with a length of 4, so only "abcd" was played, and the
		// refused StartRawRecord never reached the engine.
		assertEquals("abcd", kPlayed.toString());
		assertFalse(GameHelper.Log(), GameHelper.Log().contains("OnUpdateRecordData"));
	}
}
