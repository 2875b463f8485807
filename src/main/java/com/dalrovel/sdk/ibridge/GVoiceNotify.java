/*
 * Turns GCloud voice result notifications into named events such as "JoinTeamRoom", "QuitRoom",
 * "FinishRecord" or "SetMode", each with a status code and a string payload. Each forwarding
 * method maps that callback's own success code to 0 and passes any other code through unchanged.
 * The event goes to GVoiceSDK.m_JavaCallBack when it is set, and to GVoiceSDK.CGVCallback
 * otherwise. State shared with GVoiceSDK lives in its static fields: m_nRoomType and m_nModeTemp
 * are read here, and m_kRecordID and m_kDownloadPath are written here. The remaining callbacks
 * only log.
 */
package com.dalrovel.sdk.ibridge;

import android.util.Log;

import com.tencent.gcloud.voice.IGCloudVoiceNotify;

/**
 * Holds no state of its own, so every instance behaves the same; everything it reads or writes is
 * a static field of GVoiceSDK.
 */
class GVoiceNotify implements IGCloudVoiceNotify
{
    private static final String TAG = "GVoiceNotify";

    public GVoiceNotify() {}

	public void OnJoinRoom( int code, String room, int memberId )
	{
		Log.d( TAG, "Result of OnJoinRoom: \nCode: " + code + "\nRoom name: " + room + "\nMember ID: " + memberId + "\n" );
		String msg = "JoinTeamRoom";
		// The event name follows the room type stored in GVoiceSDK: 1 gives "JoinTeamRoom", and
		// any other value gives "JoinNationalRoom".
		if( GVoiceSDK.m_nRoomType == 1 ){//team
		    msg = "JoinTeamRoom";
		}
		else {
		    msg = "JoinNationalRoom";
        }

		// 8193: join room succeeded
		if( code == 8193 )
		{
			// On success the payload is the member ID as text, for example memberId 3 becomes "3".
			if ( GVoiceSDK.m_JavaCallBack == null )
			{
				GVoiceSDK.CGVCallback( msg, 0, "" + memberId);
			}
			else
			{
				GVoiceSDK.m_JavaCallBack.GVoiceCB( msg, 0, "" + memberId);
			}
		}
		else
		{
			// On failure the raw code is reported with an empty payload, and the member ID is
			// dropped.
			if ( GVoiceSDK.m_JavaCallBack == null )
			{
				GVoiceSDK.CGVCallback( msg, code, "" );
			}
			else
			{
				GVoiceSDK.m_JavaCallBack.GVoiceCB( msg, code, "" );
			}
		}
	}
	
	public void OnQuitRoom( int code, String room )
	{
		Log.d( TAG, "Result of OnQuitRoom: \nCode: " + code + "\nRoom name: " + room + "\n" );

		// 8198: quit room succeeded
		if( code == 8198 )
		{
			if ( GVoiceSDK.m_JavaCallBack == null )
			{
				GVoiceSDK.CGVCallback( "QuitRoom", 0, "" );
			}
			else
			{
				GVoiceSDK.m_JavaCallBack.GVoiceCB( "QuitRoom", 0, "" );
			}
		}
		else
		{
			if ( GVoiceSDK.m_JavaCallBack == null )
			{
				GVoiceSDK.CGVCallback( "QuitRoom", code, "" );
			}
			else
			{
				GVoiceSDK.m_JavaCallBack.GVoiceCB( "QuitRoom", code, "" );
			}
		}
	}
	
	public void OnRoleChanged( int arg0, String arg1, int arg2, int arg3 )
	{
		Log.d( TAG, "Result of OnRoleChanged: \narg0: " + arg0 + "\narg1: " + arg1 + "\narg2: " + arg2 + "\narg3: " + arg3 );
	}
	
	public void OnStatusUpdate( int status, String room, int memberId )
	{
		Log.d( TAG, "Result of OnStatusUpdate: \nStatus: " + status + "\nRoom name: " + room + "\nMember ID: " + memberId + "\n" );
	}
	
	public void OnUploadFile( int code, String path, String fileID )
	{
		Log.d( TAG, "Result of OnUploadFile: \nCode: " + code + "\nfile path: " + path + "\nfile ID: " + fileID + "\n" );

		// 12293: upload succeeded
		if( code == 12293 )
		{
			// The file ID is stored in the shared GVoiceSDK field before the event fires, so a
			// listener reading m_kRecordID during the callback already sees the new value.
			GVoiceSDK.m_kRecordID = fileID;
			if ( GVoiceSDK.m_JavaCallBack == null )
			{
				GVoiceSDK.CGVCallback( "FinishRecord", 0, GVoiceSDK.m_kRecordID );
			}
			else
			{
				GVoiceSDK.m_JavaCallBack.GVoiceCB( "FinishRecord", 0, GVoiceSDK.m_kRecordID );
			}
		}
		else
		{
			if ( GVoiceSDK.m_JavaCallBack == null )
			{
				GVoiceSDK.CGVCallback( "FinishRecord", code, "" );
			}
			else
			{
				GVoiceSDK.m_JavaCallBack.GVoiceCB( "FinishRecord", code, "" );
			}
		}
	}
	
	public void OnDownloadFile( int code, String path, String fileID )
	{
		Log.d( TAG, "Result of OnDownloadFile: \nCode: " + code + "\nfile path: " + path + "\nfile ID: " + fileID + "\n" );

		// 12295: download succeeded
		if( code == 12295 )
		{
			// A successful download is not reported from here. The ID and path are written to
			// shared fields first, and then playRecord() is called with no arguments.
			GVoiceSDK.m_kRecordID = fileID;
			GVoiceSDK.m_kDownloadPath = path;
			GVoiceSDK.playRecord();
		}
		else
		{
			// Only a failed download produces a "DownloadRecord" event.
			if ( GVoiceSDK.m_JavaCallBack == null )
			{
				GVoiceSDK.CGVCallback( "DownloadRecord", code, "" );
			}
			else
			{
				GVoiceSDK.m_JavaCallBack.GVoiceCB( "DownloadRecord", code, "" );
			}
		}
	}
	
	public void OnPlayRecordedFile( int code, String args2 )
	{
		Log.d( TAG, "Play Finish! code: " + code );

		// 24577: playback finished, reported as 0; an error code passes through.
		if ( GVoiceSDK.m_JavaCallBack == null )
		{
			GVoiceSDK.CGVCallback( "StopPlay", code == 24577 ? 0 : code, "" );
		}
		else
		{
			GVoiceSDK.m_JavaCallBack.GVoiceCB( "StopPlay", code == 24577 ? 0 : code, "" );
		}
	}

	public void OnApplyMessageKey( int completeCode )
	{
		Log.d(TAG, "Get Message Key. completeCode: " + completeCode);

		// 12289: message key applied
		if(completeCode == 12289){
			// The pending mode in m_nModeTemp is applied only after the message key is granted. On
			// failure the mode is left unapplied, but the event still carries m_nModeTemp as its
			// payload.
			GVoiceSDK.setMode(GVoiceSDK.m_nModeTemp);

			if ( GVoiceSDK.m_JavaCallBack == null )
			{
				GVoiceSDK.CGVCallback( "SetMode", 0, "" + GVoiceSDK.m_nModeTemp);
			}
			else
			{
				GVoiceSDK.m_JavaCallBack.GVoiceCB( "SetMode", 0, "" + GVoiceSDK.m_nModeTemp);
			}

		}else{

			if ( GVoiceSDK.m_JavaCallBack == null )
			{
				GVoiceSDK.CGVCallback( "SetMode", completeCode, "" + GVoiceSDK.m_nModeTemp);
			}
			else
			{
				GVoiceSDK.m_JavaCallBack.GVoiceCB( "SetMode", completeCode, "" + GVoiceSDK.m_nModeTemp);
			}

		}

	}

	public void OnSpeechToText( int code, String fileID, String result )
	{
		Log.d( TAG, "Result of OnSpeechToText: \nCode: " + code + "\nfileID: " + fileID + "\nresult: " + result + "\n" );

		// 16385: speech-to-text succeeded
		if( code == 16385 )
		{
			if ( GVoiceSDK.m_JavaCallBack == null )
			{
				// On success the payload is the recognised text.
				GVoiceSDK.CGVCallback( "SpeechToText", 0, result);
			}
			else
			{
				GVoiceSDK.m_JavaCallBack.GVoiceCB( "SpeechToText", 0, result );
			}
		}
		else
		{
			if ( GVoiceSDK.m_JavaCallBack == null )
			{
				// On failure the payload is the file ID instead of the text.
				GVoiceSDK.CGVCallback( "SpeechToText", code, fileID);
			}
			else
			{
				GVoiceSDK.m_JavaCallBack.GVoiceCB( "SpeechToText", code, fileID );
			}

		}
	}

    /**
     * Only logs; no event is forwarded.
     */
    public void OnStreamSpeechToText(int completeCode, int errCode, String text, String voicePath)
    {
        Log.d(TAG, String.format("Result of OnStreamSpeechToText. completeCode: %d errCode: %d result: %s voicePath: %s", completeCode, errCode, text, voicePath));
    }

	public void OnMemberVoice( int[] mem, int count )
	{
		String msg="";
		int i=0;
		// entries come in pairs: member id, status
		for(i=0;i<mem.length-1;i++){

			msg += mem[i] + ":" + mem[i+1] + "|";
			i++;

		}
		Log.d(TAG, "OnMemberVoice status: " + msg);
		// This event is always reported with code 0.
		if ( GVoiceSDK.m_JavaCallBack == null )
		{
			GVoiceSDK.CGVCallback( "MemberVoiceStatus", 0, msg);
		}
		else
		{
			GVoiceSDK.m_JavaCallBack.GVoiceCB( "MemberVoiceStatus", 0, msg);
		}
	}

    /**
     * This per-member overload only logs and sends no event.
     */
    public void OnMemberVoice(String room, int member, int status)
    {
        Log.d(TAG, String.format("Result of OnMemberVoice. roomName: %s member: %d status: %d", room, member, status));
    }

	/**
	 * Recorded audio data is ignored.
	 */
	public void OnRecording( char[] data, int length )
	{
		// empty
	}

    /**
     * Only logs the event number and its parameter.
     */
    public void OnEvent(int event, String param)
    {
        Log.d(TAG, String.format("Result of onEvent. event: %d info: %s", event, param));
    }

    /**
     * Translation, magic voice and text-to-speech results from here to the end of the class are
     * logged only and never forwarded.
     */
    public void OnEnableTranslate(int completeCode, String roomName, int enable)
	{
        Log.d(TAG, String.format("Result of OnEnableTranslate. completeCode: %d roomName: %s enable: %d", completeCode, roomName, enable));
    }

    public void OnRSTS(int completeCode, int srcLang, int targetLang, String srcText, String targetText, String targetFileId, int srcFileDuration)
    {
        Log.d(TAG, String.format("Result of OnRSTS. completeCode: %d srcLang: %d targetLang: %d srcText: %s targetText: %s targetFileID: %s srcFileDuration: %d", completeCode, srcLang, targetLang, srcText, targetText, targetFileId, srcFileDuration));
    }

    public void OnRealTimeTranslateText(String roomName, int memberID, String sessionID, int seq, String text)
    {
        Log.d(TAG, String.format("Result of OnRealTimeTranslateText. roomName: %s memberID: %d sessionID:%s seq:%d text:%s", roomName, memberID, sessionID, seq, text));
    }

    public void OnEnableMagicVoice(int completeCode, String roomName, String magicType, boolean enable)
    {
        Log.d(TAG, String.format("Result of OnEnableMagicVoice. completeCode:%d roomName:%s magicType:%s enable:%b", completeCode, roomName, magicType, enable));
    }

    public void OnSpeechTranslate(int completeCode, String srcText, String targetText, String targetFileId, int srcFileDuration)
	{
        Log.d(TAG, String.format("Result of OnSpeechTranslate. completeCode: %d srcText: %s targetText: %s targetFileID: %s srcFileDuration: %d", completeCode, srcText, targetText, targetFileId, srcFileDuration));
    }

	public void OnTextToSpeech(int completeCode, String text, int langType, String voicePath)
	{
        Log.d(TAG, String.format("Result of OnTextToSpeech. completeCode: %d text: %s langType: %d fileID: %s", completeCode, text, langType, voicePath));
	}

    public void OnTextToStreamSpeech(int completeCode, String text, int langType)
    {
        // The third argument is labelled "err" in the log, though it arrives as langType.
        Log.d(TAG, String.format("Result of OnTextToStreamSpeech. completeCode: %d text: %s err: %d", completeCode, text, langType));
    }

}
