/*
 * Records 16 kHz mono 16-bit PCM from the microphone into an in-memory byte stream and plays such
 * a byte array back through a streaming AudioTrack, one mode at a time. The volatile m_eState is
 * the only signal between the calling thread and the single worker thread. StartRecord or
 * PlayRecord set it and start the worker, and the stop methods set it back to eS_Stop so the
 * worker's loop exits. Playback ends by itself when the track reaches a marker placed at the last
 * frame, which calls StopPlayRecord. The caller takes the recording from StopRecord and may replay
 * it with PlayRecord.
 */
package com.dalrovel.mobileClient;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PlayerRecorder implements AudioTrack.OnPlaybackPositionUpdateListener {

	private static final int RECORDER_SAMPLERATE = 16000;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int PLAYER_CHANNELS = AudioFormat.CHANNEL_OUT_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Samples per read when recording and bytes per read when playing back; the AudioRecord buffer
	 * is 10240 × 2 = 20480 bytes.
	 */
	int BufferElements2Rec = 1024 * 10;
	int BytesPerElement = 2; // 2 bytes in 16bit format

	private AudioTrack m_kAudioTrack;
	private AudioRecord m_kRecorder;
	private ByteArrayOutputStream m_kRecordData;
	private Thread m_kThread;

	/**
	 * Last RMS level of the microphone, scaled into 0..100 by the recording thread and reset to 0
	 * when its loop ends.
	 */
	private int m_nAmplitude;
	private ByteArrayInputStream m_kAudioData;

	enum EState {
		eS_Record,
		eS_Play,
		eS_Stop,
	};
	/**
	 * Volatile because the worker thread polls it in its loop while the calling thread changes it.
	 */
	private volatile EState m_eState = EState.eS_Stop;

	/**
	 * Tears down whichever mode is active; a recording is dropped together with its buffer rather
	 * than returned.
	 */
	public void release() {
		if( m_eState == EState.eS_Record ) {
			CancelRecord();
			ClearRecordBuffer();
		} else if( m_eState == EState.eS_Play )
			StopPlayRecord();
	}

	// -----------------------------------------------
	// record
	public void StartRecord() {
		// Starts only from eS_Stop with no recorder or thread left over from an earlier run; any
		// other call is ignored.
		if( m_eState != EState.eS_Stop )
			return;

		if( m_eState == EState.eS_Record )
			return;

		if( m_kRecorder != null )
			return;

		if( m_kThread != null )
			return;

		int nBufferSize = BufferElements2Rec * BytesPerElement;
		m_kRecorder = new AudioRecord( MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS,
				RECORDER_AUDIO_ENCODING, nBufferSize );

		m_kRecorder.startRecording();
		// The state is set before the thread starts, since writeAudioData returns at once unless
		// it sees eS_Record.
		m_eState = EState.eS_Record;

		RecordRunnable kRunnable = new RecordRunnable( this );
		m_kThread = new Thread( kRunnable, "AudioRecorder Thread" );
		m_kThread.start();
	}

	/**
	 * Drops the thread reference without joining it; the thread leaves its loop at its next state
	 * check.
	 */
	private void CancelRecord() {
		m_eState = EState.eS_Stop;
		if( null != m_kRecorder ) {
			m_kRecorder.stop();
			m_kRecorder.release();
			m_kRecorder = null;
			m_kThread = null;
		}
	}

	public boolean IsRecording() {
		return ( m_eState == EState.eS_Record );
	}

	/**
	 * Returns the bytes captured so far, or a one-byte array when the recording thread has not yet
	 * created its buffer. The buffer stays in m_kRecordData until ClearRecordBuffer, PlayRecord or
	 * the next recording discards it.
	 */
	public byte[] StopRecord() {
		if( m_kRecordData == null ) {
			if( IsRecording() )
				CancelRecord();
			return new byte[1];
		}

		CancelRecord();

		return m_kRecordData.toByteArray();
	}

	// -----------------------------------------------
	// play
	public void PlayRecord( byte voice[], int nVoiceSize ) {
		if( m_eState != EState.eS_Stop )
			return;

		if( m_kAudioTrack != null )
			return;

		if( m_kThread != null )
			return;

		m_eState = EState.eS_Play;

		// Only the minimum size is asked for; readAudioData feeds the track in blocks of up to
		// 10240 bytes, and a write in MODE_STREAM blocks until the track has room.
		int nBufferSize = AudioTrack.getMinBufferSize( RECORDER_SAMPLERATE, PLAYER_CHANNELS, RECORDER_AUDIO_ENCODING );

		m_kAudioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, RECORDER_SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				RECORDER_AUDIO_ENCODING, nBufferSize, AudioTrack.MODE_STREAM );

		m_kAudioTrack.setPlaybackPositionUpdateListener( this );
		// The marker counts frames, so the byte count is halved: 32000 bytes become 16000 frames,
		// one second at 16 kHz.
		m_kAudioTrack.setNotificationMarkerPosition( nVoiceSize / BytesPerElement ); // 16 bit audio, 2 bytes per
																		// sample

		ClearRecordBuffer();

		// Only the first nVoiceSize bytes of voice are played.
		m_kAudioData = new ByteArrayInputStream( voice, 0, nVoiceSize );

		Runnable kRunnable = new Runnable() {
			@Override
			public void run() {
				readAudioData();
			}
		};

		m_kThread = new Thread( kRunnable, "AudioRecorder Thread" );

		m_kThread.start();

		m_kAudioTrack.play();
	}

	public void StopPlayRecord() {
		if( m_eState != EState.eS_Play )
			return;

		if( m_kAudioTrack == null )
			return;

		// Clearing the state first lets readAudioData leave its loop, so the join below can
		// finish.
		m_eState = EState.eS_Stop;
		m_kAudioTrack.stop();
		// the playback thread ends before its track is released
		try {
			m_kThread.join();
		} catch( InterruptedException e ) {
			e.printStackTrace();
		}
		m_kAudioTrack.release();
		m_kAudioTrack = null;
		m_kThread = null;
	}

	// notify event
	@Override
	public void onPeriodicNotification( AudioTrack track ) {

	}

	@Override
	public void onMarkerReached( AudioTrack track ) {
		// Ends playback once the last frame has played, joining the feeding thread and releasing
		// the track.
		StopPlayRecord();
	}

	// -----------------------------------------------
	public void ClearRecordBuffer() {
		// Closing a ByteArrayOutputStream has no effect; nulling the field is what drops the data.
		if( m_kRecordData != null ) {
			try {
				m_kRecordData.close();
			} catch( IOException e ) {
				e.printStackTrace();
			}
			m_kRecordData = null;
		}
	}

	/**
	 * Splits each sample little-endian, so 0x1234 becomes 0x34 then 0x12. It also zeroes the
	 * source array, so a short read leaves zeros in the unread tail rather than old samples.
	 */
	private byte[] short2byte( short[] sData ) {
		int nSize = sData.length;
		byte[] bytes = new byte[nSize * 2];
		for( int n = 0; n < nSize; n++ ) {
			bytes[n * 2] = (byte)( sData[n] & 0x00FF );
			bytes[n * 2 + 1] = (byte)( sData[n] >> 8 );
			sData[n] = 0;
		}
		return bytes;
	}

	private class RecordRunnable implements Runnable {
		PlayerRecorder m_kRecorder;

		public RecordRunnable( PlayerRecorder kRecorder ) {
			m_kRecorder = kRecorder;
		}

		@Override
		public void run() {
			writeAudioData( m_kRecorder );
		}
	}

	private void writeAudioData( PlayerRecorder kRecorder ) {
		// CancelRecord releases and nulls the recorder without waiting for this thread, so the
		// thread reads through its own reference.
		AudioRecord kAudioRecord = m_kRecorder;
		if( m_eState != EState.eS_Record )
			return;

		// Drops any earlier recording before a fresh buffer is published.
		ClearRecordBuffer();

		short kAudioData[] = new short[BufferElements2Rec];
		int shortsRead = 0;
		// A read pending at StopRecord returns after the buffer was handed on and cleared, so the
		// thread writes through its own reference.
		ByteArrayOutputStream kRecordData = new ByteArrayOutputStream();
		m_kRecordData = kRecordData;
		while( m_eState == EState.eS_Record ) {
			// reads PCM samples from the microphone
			shortsRead = kAudioRecord.read( kAudioData, 0, BufferElements2Rec );

			double total = 0;
			for( int i = 0; i < shortsRead; i++ ) {
				total += ( kAudioData[i] * kAudioData[i] );
			}
			if( shortsRead > 0 ) {
				// RMS divided by 40 and capped at 100: an RMS of 2000 gives 50, and any RMS of
				// 4000 or more gives 100.
				kRecorder.m_nAmplitude = (int)Math.min( 100, Math.sqrt( total / shortsRead ) / 40.0 );
			}

			byte bData[] = short2byte( kAudioData );

			kRecordData.write( bData, 0, BufferElements2Rec * BytesPerElement );
		}
		kRecorder.m_nAmplitude = 0;
	}

	// playback
	private void readAudioData() {
		// Returns at once if playback was already stopped or there is nothing to play.
		if( m_eState != EState.eS_Play )
			return;

		if( m_kAudioData.available() == 0 )
			return;

		int bytesRead = 0;
		byte[] kAudioData = new byte[BufferElements2Rec];
		while( m_eState == EState.eS_Play ) {
			if( m_kAudioData.available() == 0 )
				break;

			// Reads at most 10240 bytes; the last block may be shorter, and only bytesRead bytes
			// are written.
			bytesRead = m_kAudioData.read( kAudioData, 0, BufferElements2Rec );

			if( bytesRead == -1 )
				break;

			// writes the buffer to the audio track
			m_kAudioTrack.write( kAudioData, 0, bytesRead );
		}
	}

	/**
	 * The level last set by the recording thread; 0 when no recording is running.
	 */
	public int getMicrophoneAmplitude() {
		return m_nAmplitude;
	}

	public EState getState() {
		return m_eState;
	}
}
