/*
 * Static bridge between a host Android activity and the GCloudVoice engine that reports each
 * result either to a Java IGvoiceSDKCallBack or, when none was given, to the native CGVCallback.
 * Init loads the native library, fixes the record and download file paths and fires the init hook.
 * InitGVoice then stores credentials and checks runtime permissions, and once they are granted
 * initGvoice builds the engine and starts a 500 ms poll timer. Public voice calls pass up to three
 * gates in turn: the permission flag, the engine flag, then the mode recorded by setMode. Offline
 * calls work on the two fixed files, and realtime calls join, quit and control rooms.
 */
package com.dalrovel.sdk.ibridge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.gcloud.voice.GCloudVoiceEngine;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class GVoiceSDK
{
	/**
	 * Set by Init to a file under the app's files directory; downloadRecord writes to this path
	 * and playRecord plays from it.
	 */
	public static String m_kDownloadPath = "";
	/**
	 * Read through getRecordID, so SpeechToText sends whatever file ID this holds; nothing in this
	 * class assigns it.
	 */
	public static String m_kRecordID = "";

	static final String VERSION = "2.8.1";
	private static final String TAG = "GVoiceSDK";
	/**
	 * Credentials are stored by InitGVoice and read by initGvoice, so they must be set before the
	 * permission path reaches the engine setup.
	 */
	private static String m_kRecordPath = "", m_kOpenID = "", m_kAppID = "", m_kAppKey = "", m_kURL = "";
	/**
	 * m_bEngineInit turns true only after every engine setup step succeeds; m_bPermissionCheck
	 * turns true when initGvoice reports success and false when the permission error dialog is
	 * dismissed.
	 */
	private static boolean m_bEngineInit, m_bPermissionCheck;
	private static GCloudVoiceEngine m_GvoiceEngine;
	private static GVoiceNotify m_GvoiceNotify;
	/**
	 * m_nErrno holds the last engine result and is the code most callbacks report; m_nTimeOutms is
	 * the timeout passed to each network call (upload, download, message key, speech, rooms).
	 */
	private static int m_nErrno, m_nEngineMode, m_nTimeOutms = 10000;
	/**
	 * Mode waiting for the server's message key; only applyMsgKey assigns it, and only when the
	 * key request was accepted.
	 */
	static int m_nModeTemp;
	private static final int POLL_PERIOD = 500;
	private static final int MSG_TASK = 1;
	private static Activity m_MainAC;
	/**
	 * Set to 1 when a team room join request is accepted and to 0 for a national room.
	 */
	static int m_nRoomType;
	/**
	 * Optional debug view where the guards and waiting states echo their log text; null skips the
	 * echo.
	 */
	static TextView m_TextView = null;
	
    public static final String EVENT_Init = "Init";
    public static final String EVENT_SetMode = "SetMode";
    public static final String EVENT_StartRecord = "StartRecord";
    public static final String EVENT_CancelRecord = "CancelRecord";
    public static final String EVENT_FinishRecord = "FinishRecord";
    public static final String EVENT_UploadRecord = "UploadRecord";
    public static final String EVENT_DownloadRecord = "DownloadRecord";
    public static final String EVENT_StartPlay = "StartPlay";
    public static final String EVENT_StopPlay = "StopPlay";
    public static final String EVENT_SpeechToText = "SpeechToText";
    public static final String EVENT_JoinTeamRoom = "JoinTeamRoom";
    public static final String EVENT_JoinNationalRoom = "JoinNationalRoom";
    public static final String EVENT_QuitRoom = "QuitRoom";
    public static final String EVENT_ForbidMember = "ForbidMember";
    public static final String EVENT_MemberVoiceStatus = "MemberVoiceStatus";
    public static final String EVENT_OpenMic = "OpenMic";
    public static final String EVENT_CloseMic = "CloseMic";
    public static final String EVENT_OpenSpeaker = "OpenSpeaker";
    public static final String EVENT_CloseSpeaker = "CloseSpeaker";
    
    /**
     * When set, InitCB replaces the native CInit hook and GVoiceCB replaces CGVCallback for every
     * reported result.
     */
    public interface IGvoiceSDKCallBack 
    {
    	public void InitCB();
    	
    	public void GVoiceCB(String event, int errorCode, String msg);
    }
    
    public static IGvoiceSDKCallBack m_JavaCallBack = null;
    
    /**
     * Returns true only if System.loadLibrary succeeded; the three listed errors are logged and
     * give false, and Init then stops.
     */
    public static boolean LoadCppLibrary()
    {
    	try
        {
    		System.loadLibrary("GCloudVoice");
    		return true;
        }
        catch (UnsatisfiedLinkError wtf) 
    	{
	    	Log.e(TAG, wtf.getLocalizedMessage());
    	}
    	catch (SecurityException wtf)
    	{
    		Log.e(TAG, wtf.getLocalizedMessage());
    	}
    	catch (NullPointerException wtf)
    	{
    		Log.e(TAG, wtf.getLocalizedMessage());
    	}
    	
    	return false;
    }
	
	/**
	 * Created during class initialization, so it is bound to the looper of the thread that loads
	 * the class, and each MSG_TASK message runs Poll on that thread.
	 */
	private static Handler m_MsgHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == MSG_TASK)
			{
				if(m_GvoiceEngine != null)
					m_GvoiceEngine.Poll();
			}
		}
	};
	
	/**
	 * A daemon Timer fires every 500 ms after a first 500 ms delay and only posts MSG_TASK, so
	 * Poll runs on the Handler's thread rather than the timer thread. Each call starts a new
	 * Timer, and initGvoice calls this once per engine build.
	 */
	private static void poll(){
		TimerTask task= new TimerTask() {
			@Override
			public void run() {
				Message message = m_MsgHandler.obtainMessage();
				message.what = MSG_TASK;
				m_MsgHandler.sendMessage(message);
			}
		};
		Timer timer = new Timer(true);
		timer.schedule(task, POLL_PERIOD, POLL_PERIOD);
	}
	
	/**
	 * The host activity must forward onRequestPermissionsResult with this same code, or
	 * initialization never continues after the prompt. Compat activities take only the lower 16
	 * bits.
	 */
	private static final int 	REQUEST_CODE_ASK_PERMISSIONS = GVoiceSDK.class.hashCode() & 0xFFFF;
	//permission list. Check and request it when InitGVoice().
	static String[] RequirePermissionList = new String[] {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, 
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.BLUETOOTH
	};
	/**
	 * Below API 23 runtime permissions do not apply, so setup goes straight on. Otherwise the
	 * first denied permission triggers a request for the whole list, whose answer arrives in
	 * onRequestPermissionsResult; if none is denied, initGvoice runs at once.
	 */
	static void checkPermissionGranted(Activity activity, String ... permissions) {
		//Under 23 
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			initGvoice();
			return;
		}
		//Check
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
				//denied
				Log.d(TAG, permission+" Denied! Need User grant permission.");
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					//android 6.0
					ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_ASK_PERMISSIONS);
				} else {
					onPermissionErrorDialog();
				}
				return;
			}
		}
		//all granted.
		Log.d(TAG, activity.getLocalClassName()+" All permission granted!");
		initGvoice();
	}
	/**
	 * Other request codes are ignored. The loop stops at the first refused entry so i names it in
	 * the log; for example grants [0, -1, 0] leave i at 1, log permissions[1] and show the dialog.
	 * An empty grantResults leaves allGranted true and goes on to initGvoice.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
			boolean allGranted = true;
			int i=0;
			for(i=0;i<grantResults.length;i++)
			{
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;
					break;
				}				
			}
			if (allGranted) {
				//user has granted permission.
				initGvoice();
			} else {
				//user denied permission.
				Log.e(TAG, permissions[i]+" Denied by User! ");
				onPermissionErrorDialog();
			}
		}
	}
	/**
	 * Does nothing without an activity. The text comes from the app's x_permission_msg string if
	 * it defines one, else the English default. The dialog cannot be cancelled, so only OK closes
	 * it, and OK clears the permission flag and reports 12291 under EVENT_Init, after which every
	 * permission-gated call returns early.
	 */
	static void onPermissionErrorDialog(){
		if (m_MainAC == null) {
			return;
		}
		//display error.
		int msgId = m_MainAC.getResources().getIdentifier("x_permission_msg",
				"string", m_MainAC.getPackageName());
		String msg = "Please agree permissions to use functions!";
		if (msgId != 0) {
			msg = m_MainAC.getResources().getString(msgId);
		}		
		int themeId = m_MainAC.getResources().getIdentifier("HoloLightDialogTheme",
				"style", m_MainAC.getPackageName());
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				m_MainAC, themeId));
		builder.setCancelable(false);
		builder.setTitle("")
		.setMessage(msg)
		.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				m_bPermissionCheck = false;
				//GVoice Init fail. so call callback.
				m_nErrno = 12291;
				m_bPermissionCheck = false;
				if(m_JavaCallBack == null)
				{
					CGVCallback(EVENT_Init, m_nErrno, "");
				}
				else
				{
					m_JavaCallBack.GVoiceCB(EVENT_Init, m_nErrno, "");
				}	
			}
		}).show();		
	}
	
	public static void setTextDebugView(TextView textView){
		m_TextView = textView;
	}

	/**
	 * The callback is stored before Init runs so that Init's hook goes to InitCB instead of CInit.
	 */
	public static void Init(Activity mainAC, IGvoiceSDKCallBack javaCallBack)
	{
		m_JavaCallBack = javaCallBack;
		GVoiceSDK.Init(mainAC);
	}
	
	/**
	 * Implemented in the loaded native library; this class calls them only while m_JavaCallBack is
	 * null.
	 */
	public static native void CInit();
	public static native void CGVCallback(String event, int errorCode, String msg);
	
	/**
	 * If loading fails, this returns before storing the activity, so later InitGVoice and
	 * initGvoice calls return silently. Each path is one fixed file, so every recording and
	 * download reuses the same location. The hook fires last, once the paths are set.
	 */
	public static void Init(Activity mainAC)
	{
		if(GVoiceSDK.LoadCppLibrary() != true) 
		{
			Log.d(TAG, "Load so fail. Disable GVoice!");
			return;
		}
		m_MainAC = mainAC;
		File recordPath = new File(m_MainAC.getFilesDir(), "xl_gv_recording.dat");
		File downPath = new File(m_MainAC.getFilesDir(), "xl_gv_download.dat");
		m_kRecordPath = recordPath.getAbsolutePath();
		m_kDownloadPath = downPath.getAbsolutePath();
		Log.d(TAG, String.format(" RecordPath: %s\n DownloadPath: %s", m_kRecordPath, m_kDownloadPath));
		
		if(m_JavaCallBack == null)
		{
			CInit();
		}
		else
		{
			m_JavaCallBack.InitCB();
		}
		Log.d(TAG, "GVoiceSDK Inited");
	}
	
	/**
	 * Steps run in order: SetAppInfo, SetServerInfo, Init, SetNotify. A failure in any of them
	 * nulls m_GvoiceEngine, so the next call starts again from getInstance, and reports the code
	 * under EVENT_Init.
	 */
	public static void initGvoice(){
		// Without the activity from Init there is nothing to build on, and no callback is sent.
		if (m_MainAC == null) {
			return;
		}
		// An existing engine skips all setup and only reports success again, which also sets the
		// permission flag back to true after a dismissed dialog.
		if (m_GvoiceEngine == null) {
			m_GvoiceEngine = GCloudVoiceEngine.getInstance();
			m_GvoiceEngine.init(m_MainAC.getApplicationContext(), m_MainAC);
			
			m_nErrno = m_GvoiceEngine.SetAppInfo(m_kAppID, m_kAppKey, m_kOpenID);
			if(m_nErrno != 0)
			{
				m_GvoiceEngine = null;
				if(m_JavaCallBack == null)
				{
					CGVCallback(EVENT_Init, m_nErrno, "");
				}
				else
				{
					m_JavaCallBack.GVoiceCB(EVENT_Init, m_nErrno, "");
				}
				return;
			}
			
			m_nErrno = m_GvoiceEngine.SetServerInfo(m_kURL);
			if (m_nErrno != 0)
			{
				m_GvoiceEngine = null;
				if(m_JavaCallBack == null)
				{
					CGVCallback(EVENT_Init, m_nErrno, "");
				}
				else
				{
					m_JavaCallBack.GVoiceCB(EVENT_Init, m_nErrno, "");
				}
				return;
			}
			
			m_nErrno = m_GvoiceEngine.Init();
			if(m_nErrno != 0)
			{
				m_GvoiceEngine = null;
				if(m_JavaCallBack == null)
				{
					CGVCallback(EVENT_Init, m_nErrno, "");
				}
				else
				{
					m_JavaCallBack.GVoiceCB(EVENT_Init, m_nErrno, "");
				}
				return;
			}
			
			if(m_GvoiceNotify == null)
			{
				m_GvoiceNotify = new GVoiceNotify();
				if((m_nErrno = m_GvoiceEngine.SetNotify(m_GvoiceNotify)) != 0)
				{
					m_GvoiceNotify = null;
					m_GvoiceEngine = null;
					if(m_JavaCallBack == null)
					{
						CGVCallback(EVENT_Init, m_nErrno, "");
					}
					else
					{
						m_JavaCallBack.GVoiceCB(EVENT_Init, m_nErrno, "");
					}
					return;
				}
			}
			// Polling and the engine flag start only after all four steps succeeded.
			poll();
			m_bEngineInit = true;
		}
		// Reached both after a fresh build and when the engine already existed; either way 0 is
		// reported under EVENT_Init.
		m_bPermissionCheck = true;
		if(m_JavaCallBack == null)
		{
			CGVCallback(EVENT_Init, 0, "");
		}
		else
		{
			m_JavaCallBack.GVoiceCB(EVENT_Init, 0, "");
		}
	}
	
	/**
	 * Passes the activity's pause to the engine; does nothing before the engine exists.
	 */
	public static void onPause()
	{
		if(m_GvoiceEngine != null)
		{
			Log.d(TAG, "onPause");
			m_GvoiceEngine.Pause();
		}
	}
	
	/**
	 * Passes the activity's resume to the engine; does nothing before the engine exists.
	 */
	public static void onResume()
	{
		if(m_GvoiceEngine != null)
		{
			Log.d(TAG, "onResume");
			m_GvoiceEngine.Resume();
		}
	}
	
	/**
	 * Only reports; it logs and echoes a message when the engine is not ready and never changes
	 * any state.
	 */
	private static boolean isEngineInit()
	{
		if(!m_bEngineInit)
		{
			Log.d(TAG, "GVoice Engine init fail! Run InitialGV first.");
			if (m_TextView != null) {
				m_TextView.setText("GVoice Engine init fail! Run InitialGV first.");
			}
		}
		
		return m_bEngineInit;
	}
	
	/**
	 * Only reports; it logs and echoes a message when the permission flag is false and never
	 * changes it.
	 */
	private static boolean PermissionCheck()
	{
		if(!m_bPermissionCheck)
		{
			Log.d(TAG, "Permission fail! User check or run InitialGV again.");
			if (m_TextView != null) {
				m_TextView.setText("Permission fail! User check or run InitialGV again.");
			}
		}
		
		return m_bPermissionCheck;
	}
	
	/**
	 * Records the mode for the guards without touching the engine; in this class only SetMode(0)
	 * calls it.
	 */
	static void setMode(int nMode)
	{
		m_nEngineMode = nMode;
	}
	
	static int getMode()
	{
		return m_nEngineMode;
	}
	
	/**
	 * True for modes 1 and 2; for example mode 0 logs the realtime warning and returns false.
	 */
	static boolean isOffLineMode()
	{
		int mode = GVoiceSDK.getMode();
		
		if(mode != 1 && mode != 2)
		{
			Log.d(TAG, "Engine mode is RealTime(0)! setMode Message(1) or Translation(2) first.");
			if (m_TextView != null) {
				m_TextView.setText("Engine mode is RealTime(0)! setMode Message(1) or Translation(2) first.");
			}
			return false;
		}
		return true;
	}
	
	/**
	 * True only for mode 0; modes 1 and 2 log the offline warning and return false.
	 */
	static boolean isRealTimeMode()
	{
		int mode = GVoiceSDK.getMode();
		
		if(mode != 0)
		{
			Log.d(TAG, "Engine mode is Offline! setMode RealTime(0) first.");
			if (m_TextView != null) {
				m_TextView.setText("Engine mode is Offline! setMode RealTime(0) first.");
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Uploads the fixed record file. Failure is reported under EVENT_UploadRecord; success is only
	 * logged and sends no callback here.
	 */
	private static void uploadRecord()
	{
		if(!isEngineInit())
			return;
		
		if((m_nErrno = m_GvoiceEngine.UploadRecordedFile(m_kRecordPath, m_nTimeOutms)) != 0)
		{
			Log.d(TAG, "Upload voice Failure and the error code is " + m_nErrno);
			if(m_JavaCallBack == null)
			{
				CGVCallback(EVENT_UploadRecord, m_nErrno, "");
			}
			else
			{
				m_JavaCallBack.GVoiceCB(EVENT_UploadRecord, m_nErrno, "");
			}
		}
		else
		{
			Log.d(TAG, "Upload voice Success!\n");
		}
	}
	
	public static String getRecordID()
	{
		return m_kRecordID;
	}
	
	/**
	 * Downloads the given file ID into the fixed download path. Failure is reported under
	 * EVENT_DownloadRecord; success is only logged.
	 */
	private static void downloadRecord(String fileID)
	{
		if(!isEngineInit())
			return;
		
		if((m_nErrno = m_GvoiceEngine.DownloadRecordedFile(fileID, m_kDownloadPath, m_nTimeOutms)) != 0)
		{
			Log.d(TAG, "Download recorded Failure and the error code is: " + m_nErrno + " FileID is: " + fileID);
			if(m_JavaCallBack == null)
			{
				CGVCallback(EVENT_DownloadRecord, m_nErrno, "");
			}
			else
			{
				m_JavaCallBack.GVoiceCB(EVENT_DownloadRecord, m_nErrno, "");
			}
		}
		else
		{
			Log.d(TAG, "Download recorded Success! FileID is: " + fileID);
		}
	}
	
	/**
	 * Plays whatever is at the download path and reports both outcomes under EVENT_StartPlay.
	 * Unlike the public record calls it checks neither the permission flag nor the mode.
	 */
	public static void playRecord()
	{
		if(!isEngineInit())
			return;
		
		m_nErrno = m_GvoiceEngine.PlayRecordedFile(m_kDownloadPath);
		if( m_nErrno != 0)
		{
			Log.d(TAG, "Play Record Failure and the error code is " + m_nErrno);
		}
		else
		{
			Log.d(TAG, "Play Record Success!");
		}
		if(m_JavaCallBack == null)
		{
			CGVCallback(EVENT_StartPlay, m_nErrno, "");
		}
		else
		{
			m_JavaCallBack.GVoiceCB(EVENT_StartPlay, m_nErrno, "");
		}
	}
	
	/**
	 * Needs Init to have stored the activity. The setup chain can finish later, inside
	 * onRequestPermissionsResult, after the user answers the prompt.
	 */
	public static void InitGVoice(String openID, String appID, String appKey, String url)
	{
		if (m_MainAC == null) {
			return;
		}
		
		m_kOpenID = openID;
		m_kAppID = appID;
		m_kAppKey = appKey;
		m_kURL = url;
		
		Log.d(TAG, "GVoice OpenID: " + openID + " Version: " + VERSION);
		checkPermissionGranted(m_MainAC, RequirePermissionList);

	}
	
	/**
	 * Values other than 0, 1 and 2 are ignored with no callback. Mode 0 reports at once; modes 1
	 * and 2 report here only if the engine refuses the mode or applying the message key fails.
	 */
	public static void SetMode(int nMode)
	{
		if(!isEngineInit())
			return;
		
		switch(nMode)
		{
			case 0:
				m_nErrno = m_GvoiceEngine.SetMode(0);
				GVoiceSDK.setMode(0);
				if(m_JavaCallBack == null)
				{
					CGVCallback(EVENT_SetMode, m_nErrno, "0");
				}
				else
				{
					m_JavaCallBack.GVoiceCB(EVENT_SetMode, m_nErrno, "0");
				}
				break;
			case 1:
				m_nErrno = m_GvoiceEngine.SetMode(1);
				// For modes 1 and 2 m_nEngineMode is left unchanged here; applyMsgKey keeps the
				// requested mode in m_nModeTemp instead.
				GVoiceSDK.applyMsgKey(1);
				break;
			case 2:
				m_nErrno = m_GvoiceEngine.SetMode(2);
				GVoiceSDK.applyMsgKey(2);
				break;
		}
	}
	
	/**
	 * A mode the engine refused (m_nErrno from SetMode) is reported as this failure, and no key is
	 * requested. The key result goes into a local, so m_nErrno keeps the SetMode result. On success
	 * the requested mode waits in m_nModeTemp.
	 */
	private static void applyMsgKey(int nMode)
	{
		if(!isEngineInit())
			return;
		
		int nErrno = m_nErrno;
		if(nErrno != 0 || (nErrno = m_GvoiceEngine.ApplyMessageKey(m_nTimeOutms)) != 0)
		{
			Log.d(TAG, "Apply message key Failure and the error code is " + nErrno);
			if(m_JavaCallBack == null)
			{
				CGVCallback(EVENT_SetMode, nErrno, "" + nMode);
			}
			else
			{
				m_JavaCallBack.GVoiceCB(EVENT_SetMode, nErrno, "" + nMode);
			}
		}
		else
		{
			Log.d(TAG, "Waiting server apply the message key");
			if (m_TextView != null) {
				m_TextView.setText("Waiting server apply the message key");
			}
			m_nModeTemp = nMode;
		}
	}
	
	/**
	 * Passes the permission, engine and offline-mode gates, then reports both outcomes under
	 * EVENT_StartRecord.
	 */
	public static void StartRecord()
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isOffLineMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.StartRecording(m_kRecordPath)) != 0)
		{
			Log.d(TAG, "Start Record Failure and the error code is " + m_nErrno);
		}
		else
		{
			Log.d(TAG, "Start Record Success and Record path is: " + m_kRecordPath);
		}
		if(m_JavaCallBack == null)
		{
			CGVCallback(EVENT_StartRecord, m_nErrno, "");
		}
		else
		{
			m_JavaCallBack.GVoiceCB(EVENT_StartRecord, m_nErrno, "");
		}
	}
	
	/**
	 * Uses the same StopRecording as FinishRecord but skips the upload, and reports both outcomes
	 * under EVENT_CancelRecord.
	 */
	public static void CancelRecord()
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isOffLineMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.StopRecording()) != 0)
		{
			Log.d(TAG, "Cancel Record Failure and the error code is " + m_nErrno);
		}
		else
		{
			Log.d(TAG, "Cancel RecordRecordss!");
		}
		if(m_JavaCallBack == null)
		{
			CGVCallback(EVENT_CancelRecord, m_nErrno, "");
		}
		else
		{
			m_JavaCallBack.GVoiceCB(EVENT_CancelRecord, m_nErrno, "");
		}
	}
	
	/**
	 * The upload runs only after stopping succeeds. A stop failure is reported here; the upload's
	 * own failure is reported under EVENT_UploadRecord.
	 */
	public static void FinishRecord()
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isOffLineMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.StopRecording()) != 0)
		{
			Log.d(TAG, "Finish Record Failure and the error code is " + m_nErrno);
			if(m_JavaCallBack == null)
			{
				CGVCallback(EVENT_FinishRecord, m_nErrno, "");
			}
			else
			{
				m_JavaCallBack.GVoiceCB(EVENT_FinishRecord, m_nErrno, "");
			}
		}
		else
		{
			Log.d(TAG, "Finish to Stop Record.");
			if (m_TextView != null) {
				m_TextView.setText("Finish to Stop Record.");
			}
			uploadRecord();
		}
	}
	
	/**
	 * Only starts the download of fileID; it does not call playRecord and sends no callback on
	 * success.
	 */
	public static void StartPlay(String fileID)
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;

		if(!isOffLineMode())
			return;
		
		GVoiceSDK.downloadRecord(fileID);
	}
	
	/**
	 * Passes the three gates, then reports both outcomes under EVENT_StopPlay.
	 */
	public static void StopPlay()
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isOffLineMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.StopPlayFile()) != 0)
		{
			Log.d(TAG, "Stop play Failure and the error code is " + m_nErrno);
		}
		else
		{
			Log.d(TAG, "Stop play Record Success!");
		}
		if(m_JavaCallBack == null)
		{
			CGVCallback(EVENT_StopPlay, m_nErrno, "");
		}
		else
		{
			m_JavaCallBack.GVoiceCB(EVENT_StopPlay, m_nErrno, "");
		}
	}
	
	/**
	 * Converts the file named by getRecordID in the given language. Success only means the request
	 * was sent, so no callback is made here.
	 */
	public static void SpeechToText(int SpeechLanguage)
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isOffLineMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.SpeechToText(GVoiceSDK.getRecordID(), m_nTimeOutms, SpeechLanguage)) != 0)
		{
			Log.d(TAG, "Speech to text and the error code is " + m_nErrno);
			if(m_JavaCallBack == null)
			{
				CGVCallback(EVENT_SpeechToText, m_nErrno, "");
			}
			else
			{
				m_JavaCallBack.GVoiceCB(EVENT_SpeechToText, m_nErrno, "");
			}
		}
		else
		{
			Log.d(TAG, "Waiting Server return Speech to text result.");
			if (m_TextView != null) {
				m_TextView.setText("Waiting Server return Speech to text result.");
			}
		}
	}
	
	/**
	 * Room calls need mode 0. The room type is set only when the engine accepts the join request;
	 * success here only means waiting for the join.
	 */
	public static void JoinTeamRoom(String roomName)
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isRealTimeMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.JoinTeamRoom(roomName, m_nTimeOutms)) != 0)
		{
			Log.d(TAG, "Join team room Failure. The error code is: " + m_nErrno);
			if(m_JavaCallBack == null)
			{
				CGVCallback(EVENT_JoinTeamRoom, m_nErrno, "");
			}
			else
			{
				m_JavaCallBack.GVoiceCB(EVENT_JoinTeamRoom, m_nErrno, "");
			}
		}
		else
		{
			m_nRoomType = 1;
			Log.d(TAG, "Waiting Join team room: " + roomName);
			if (m_TextView != null) {
				m_TextView.setText("Waiting Join team room: " + roomName);
			}
		}
	}
	
	/**
	 * maxConnectCount is passed to the engine unchanged; an accepted request marks the room type
	 * as national (0).
	 */
	public static void JoinNationalRoom(String roomName, int maxConnectCount)
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isRealTimeMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.JoinNationalRoom(roomName, maxConnectCount, m_nTimeOutms)) != 0)
		{
			Log.d(TAG, "Join national room Failure. The error code is: " + m_nErrno);
			if(m_JavaCallBack == null)
			{
				CGVCallback(EVENT_JoinNationalRoom, m_nErrno, "");
			}
			else
			{
				m_JavaCallBack.GVoiceCB(EVENT_JoinNationalRoom, m_nErrno, "");
			}
		}
		else
		{
			m_nRoomType = 0;
			Log.d(TAG, "Waiting Join national room: " + roomName);
			if (m_TextView != null) {
				m_TextView.setText("Waiting Join national room: " + roomName);
			}
		}
	}
	
	/**
	 * An accepted quit request only logs and echoes a waiting message; m_nRoomType is left as it
	 * was.
	 */
	public static void QuitRoom(String roomName)
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isRealTimeMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.QuitRoom(roomName, m_nTimeOutms)) != 0)
		{
			Log.d(TAG, "Quit room Failure. The error code is: " + m_nErrno);
			if(m_JavaCallBack == null)
			{
				CGVCallback(EVENT_QuitRoom, m_nErrno, "");
			}
			else
			{
				m_JavaCallBack.GVoiceCB(EVENT_QuitRoom, m_nErrno, "");
			}
		}
		else
		{
			Log.d(TAG, "Waiting Quit room: " + roomName);
			if (m_TextView != null) {
				m_TextView.setText("Waiting Quit room: " + roomName);
			}
		}
	}
	
	/**
	 * Passes the member index and flag straight to the engine and reports both outcomes under
	 * EVENT_ForbidMember with an empty message.
	 */
	public static void ForbidMemberVoice(int nMember, boolean isForbid)
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isRealTimeMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.ForbidMemberVoice(nMember, isForbid)) != 0)
		{
			Log.d(TAG, "ForbidMemberVoice Fail. The error code is: " + m_nErrno);
		}
		else
		{
			Log.d(TAG, "ForbidMemberVoice. Member: " +nMember + "\nEnable: " + isForbid);
		}
		if(m_JavaCallBack == null)
		{
			CGVCallback(EVENT_ForbidMember, m_nErrno, "");
		}
		else
		{
			m_JavaCallBack.GVoiceCB(EVENT_ForbidMember, m_nErrno, "");
		}
	}
	
	/**
	 * Passes the three gates with realtime mode, then reports both outcomes under EVENT_OpenMic.
	 */
	public static void OpenMic()
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isRealTimeMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.OpenMic()) != 0)
		{
			Log.d(TAG, "Open mic Failure. The error code is: " + m_nErrno);
		}
		else
		{
			Log.d(TAG, "Open mic Success. The result is: " +m_nErrno);
		}
		if(m_JavaCallBack == null)
		{
			CGVCallback(EVENT_OpenMic, m_nErrno, "");
		}
		else
		{
			m_JavaCallBack.GVoiceCB(EVENT_OpenMic, m_nErrno, "");
		}
	}
	
	/**
	 * Same gates as OpenMic, reporting both outcomes under EVENT_CloseMic.
	 */
	public static void CloseMic()
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isRealTimeMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.CloseMic()) != 0)
		{
			Log.d(TAG, "Close mic Failure. The error code is: " + m_nErrno);
		}
		else
		{
			Log.d(TAG, "Close mic Success. The result is: " +m_nErrno);
		}
		if(m_JavaCallBack == null)
		{
			CGVCallback(EVENT_CloseMic, m_nErrno, "");
		}
		else
		{
			m_JavaCallBack.GVoiceCB(EVENT_CloseMic, m_nErrno, "");
		}
	}
	
	/**
	 * Returns 0 when the permission or engine gate fails, and performs no mode check before
	 * reading the level.
	 */
	public static int GetMicLevel()
	{
		if (!PermissionCheck()) {
			return 0;
		}
		if(!isEngineInit())
			return 0;
		
		return m_GvoiceEngine.GetMicLevel();
	}
	
	/**
	 * Same realtime gates, reporting both outcomes under EVENT_OpenSpeaker.
	 */
	public static void OpenSpeaker()
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isRealTimeMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.OpenSpeaker()) != 0)
		{
			Log.d(TAG, "Open speaker Failure. The error code is: " + m_nErrno);
		}
		else
		{
			Log.d(TAG, "Open speaker Success. The result is: " +m_nErrno);
		}
		if(m_JavaCallBack == null)
		{
			CGVCallback(EVENT_OpenSpeaker, m_nErrno, "");
		}
		else
		{
			m_JavaCallBack.GVoiceCB(EVENT_OpenSpeaker, m_nErrno, "");
		}
	}
	
	/**
	 * Same realtime gates, reporting both outcomes under EVENT_CloseSpeaker.
	 */
	public static void CloseSpeaker()
	{
		if (!PermissionCheck()) {
			return;
		}
		if(!isEngineInit())
			return;
		
		if(!isRealTimeMode())
			return;
		
		if((m_nErrno = m_GvoiceEngine.CloseSpeaker()) != 0)
		{
			Log.d(TAG, "Close speaker Failure. The error code is: " + m_nErrno);
		}
		else
		{
			Log.d(TAG, "Close speaker Success. The result is " +m_nErrno);
		}
		if(m_JavaCallBack == null)
		{
			CGVCallback(EVENT_CloseSpeaker, m_nErrno, "");
		}
		else
		{
			m_JavaCallBack.GVoiceCB(EVENT_CloseSpeaker, m_nErrno, "");
		}
	}

}
