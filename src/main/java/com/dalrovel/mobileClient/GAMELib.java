/*
 * Java-side bridge to the native engine: loading the class loads the engine's shared libraries,
 * and the native methods carry lifecycle, rendering, touch, sensor, text-input, purchase, login
 * and path-setup calls into it. It also holds shared static state, namely the input method manager
 * and the GameActivityHandler that GameActivityHandler.init stores. It further defines integer
 * codes for message IDs, text encodings, input types and touch actions. GAMEView drives
 * OnInitialize, OnRender, OnResize, OnPause, OnResume and OnTouch from its renderer and touch
 * listener.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;

	public class GAMELib 
	{
		/**
		 * The optional libraries are loaded first, and any load failure is swallowed so a device
		 * missing one still starts. Each load sits in its own try, so one failure does not skip
		 * the rest.
		 */
		static 
		{	
			try
			{
				System.loadLibrary("freetype"); 
			} catch (Exception e) {
			} catch (UnsatisfiedLinkError e) { }

			try
			{
				System.loadLibrary("openal-soft");
			} catch (Exception e) {
			} catch (UnsatisfiedLinkError e) {}

			try
			{
				System.loadLibrary("GCloudVoice"); 
			} catch (Exception e) {
			} catch (UnsatisfiedLinkError e) { }

			try
			{
				System.loadLibrary("PopcornFX.android"); 
			} catch (Exception e) {
			} catch (UnsatisfiedLinkError e) { }


			
			// Build is loaded without a catch: if it fails, the UnsatisfiedLinkError escapes class
			// initialization and GAMELib cannot be used at all.
			System.loadLibrary("Build"); 
		}
		
		/**
		 * GAMEView's touch listener checks this for null before ending text input on a
		 * finger-down.
		 */
		static InputMethodManager m_kInputMethodManager = null;
		/**
		 * Set by GameActivityHandler.init; it keeps its old value when init is given a null
		 * interface.
		 */
		static GameActivityHandler m_kGameActivityHandler = null;
	    static int MSG_INITIALIZE = 0;
	    static int MSG_RENDER     = 1;
	    static int MSG_QUIT       = 2;
	    static int MSG_PAUSE      = 3;
	    static int MSG_RESUME     = 4;
	    static int MSG_BACKPRESS  = 5;
	    static int MSG_RESIZE	  = 6;
	    static int MSG_TOUCH_DOWN = 10;
	    static int MSG_TOUCH_MOVE = 11;
	    static int MSG_TOUCH_UP = 12;
	    static int MSG_TOUCH = 13;
	    
	    static int MSG_TEXT       = 1001;
	    static int MSG_ISQUIT     = 1002;
	    
	    public static final int REQUEST_CAMERA_ON = 1;
	    public static final int REQUEST_CAMERA_OFF = 2;
	    
	    static int ENCODE_UTF8    = 0;
	    static int ENCODE_UTF16   = 1;
	    static int ENCODE_BIG5   = 2;
	    
	    static final int TEXTINPUT_UPDATE = 0;
		static final int TEXTINPUT_DONE   = 1;
		
		/**
		 * INPUT_TYPE_NONE is -1 so it cannot clash with the real types, which are numbered from 0
		 * upward.
		 */
		static final int INPUT_TYPE_NONE     = -1;
		static final int INPUT_TYPE_ACCOUNT  =	0;
		static final int INPUT_TYPE_PASSWORD =	1;
		static final int INPUT_TYPE_TEXT	 =	2;
		static final int INPUT_TYPE_ID		 =	3;
		static final int INPUT_TYPE_SERIAL   =	4;
		static final int INPUT_TYPE_NUM      =	5;
		static final int INPUT_TYPE_USERNAME =	6;
		static final int INPUT_TYPE_PHONE    =  7;
		
		/**
		 * GAMEView's touch listener passes these, rather than raw MotionEvent action codes, as the
		 * action argument of OnTouch.
		 */
		static final int TOUCH_ACTION_DOWN = 0;
		static final int TOUCH_ACTION_UP = 1;
		static final int TOUCH_ACTION_MOVE = 2;
		    
	    /**
	     * Called once from GAMEView's renderer in its eLibInit state. It receives the activity,
	     * the activity's simple class name, the surface size last reported to onSurfaceChanged and
	     * the view's Surface; OnRender and OnResize are called only after it.
	     */
	    public native static void OnInitialize (Activity activity , String activityClassName, float width , float height, Surface surface); 
	    public native static void OnResume     ();
	    public native static void OnPause      ();
	    /**
	     * Called once per frame by GAMEView's renderer after native initialization, and only while
	     * the renderer is not paused.
	     */
	    public native static void OnRender     ();
	    public native static void OnBackPress  ();
	    public native static void OnQuit       ();
	    public native static void OnTouch      (int action, int touchid, float x, float y);//action 0:down,1:up,2:move
	    /**
	     * GAMEView calls this only once its renderer has reached the game state; size changes
	     * before that reach native code through OnInitialize instead.
	     */
	    public native static void OnResize    (int width, int height, Surface surface);
	    public native static void OnUpdateGryoscopeData(float x, float y, float z, double timestamp);
        public native static void OnUpdateAccelerometerData(float x, float y, float z);
        public native static void OnUpdateGravityData(float x, float y, float z);
        public native static void OnUpdateRecordRecognizeResult(String result);
        public native static void OnRecognizeError(int nErrorID);
        public native static void OnUpdateRecordAmplitude(int amplitude);
        public native static void OnUpdateCameraTrack();
        public native static void OnUpdateRecordData(byte[] buf, int length);
        public native static void OnUpdateLocateData(double fLatitude, double fLongitude);
        public native static void OnTextInput   (int action, int encode, byte[] utf8);//0:update,1:done
        public native static void OnLoadNativeCrashHandler();
        public native static void SetObbPath      (String ObbPath); 
        public native static void OnVolumeChange(int volScale);
        public native static void OnVolumeMute();
        public native static void OnCameraData(byte data[],int format,int width);
        
        /**
         * Generic message channels into native code that differ only in parameter types: two ints,
         * an int with a byte buffer, or two floats. Each returns an int from the native side.
         */
        public native static int SendMessage (int msgid,int intParam,int posParam);
        public native static int SendMessageT(int msgid,int intParam,byte []buf); 
        public native static int SendMessageF (int msgid,float intParam,float posParam);
        public native static void OnLogOut ();
        public native static int GetRequest ();
        public native static void SetCameraTrackDir (int nCameratrackState);
        public native static void XLoginNotifyPause ();
        public native static void XLoginNotifyResume ();
        public native static void ResetCameraTrack ();
        public native static void OnTakeScreenShotFullFileName(String path);
        /**
         * Several setters from here on take raw byte arrays instead of Strings, leaving the caller
         * to encode text before passing it.
         */
        public native static void OnSetVersion (byte []buf,int clientversion);
        public native static void OnSetAssetPath (byte []buf);
        public native static void OnGetPurchase(byte[] receiptBuf, byte[] signatureBuf);
        public native static void CGetFBLogined();
        public native static void CGetFBInviteData(String data);
        public native static void CGetFBLogout();
        public native static void CGetLoginData(String pId,String pToken);
	   
        public native static void OnGetIAPList(String buf);
        public native static void OnGooglePurchaseFail(String sGoodsId);
        public native static void OnConsumeDone(byte[] receiptBuf);

        public native static void SetZdLoginData(String szUserId, String szLoginPiaform, String szLoginChannel,String szLangage,String szServerZone,String szDeviceID);
        public native static void SetUserDataPath(byte []buf);
        public native static void SetResourcePath (boolean bEncrypted,byte []buf);
        public native static void SetPackageName (byte []buf);
        public native static void SetNoGryoSensor (boolean noGryo);
        public native static void SetRedirectUrl(byte[] buf);
        public native static void SetRedirectFile(byte[] buf);
        public native static void SetPlayMovieResult(int result);
        /**
         * GAMEView's constructor passes the app's AssetManager here before it installs its
         * renderer.
         */
        public native static void SetNativeAssetManager(AssetManager assets);
        public native static void SetPatchPath(byte[] buf);
	}
