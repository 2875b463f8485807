/*
 * Hosts the game's GAMEView surface and connects Android platform services to native code, mostly
 * through static GAMELib calls. onCreate guards against a second instance in the same process,
 * builds the view and a hidden EditText for typing, hooks in the SDK managers, and reads package,
 * telephony and battery information. OnInitialize then hands resource, OBB and version data to
 * native code, starts location, sensor, recorder and telephony support, and sets m_bInitialize so
 * onPause and onResume begin switching those listeners off and on. Most static entry points reach
 * the live instance through thisActivity and post UI work to the view or the UI thread. Text input
 * runs from GameActivityHandler messages through ShowEdit and HideEdit, and committed text reaches
 * the renderer through queueEvent.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrovel.g2.R;
import com.dalrovel.sdk.ibridge.BuglySDK;
import com.dalrovel.sdk.ibridge.GVoiceSDK;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GAMEActivity extends Activity implements GameActivityHandlerInterface, android.hardware.SensorEventListener {
    /**
     * Registered in onCreate for local broadcasts with the action "intentKey"; SetFixedScreenSize
     * sends to it, so the view resize runs on the main thread whichever thread called
     * SetFixedScreenSize.
     */
    private BroadcastReceiver mMessageReceiver;
    private static final String TAG = "GAMEActivity";
    /**
     * Static handle to the live instance, set early in onCreate. Many static methods below
     * dereference it without a null check, so they may only be called while an instance exists.
     */
    public static GAMEActivity thisActivity = null;
    /**
     * Set to true just before finish() on the exit paths of DoExit, ForceQuit and the dialogs;
     * FullCheckRestart finishes the activity without setting it.
     */
    static boolean mExitGame = false;
    /**
     * Static, so it survives the activity object: onCreate ends the process if it is already true,
     * and FullCheckRestart clears it so its replacement instance can start.
     */
    protected static boolean m_bCreated = false;
    /**
     * Set as the last step of OnInitialize; until then onPause and onResume return early, because
     * the location, sensor, recorder and telephony objects they toggle do not exist yet.
     */
    public static  boolean m_bInitialize = false;
    /**
     * Cleared when OK is pressed on a checkNet dialog.
     */
    public static  boolean m_bReCheckNetwork;
    /**
     * Set to true by CheckNetworkState on Wi-Fi when this is not a first download, or by OK on an
     * acceptNetwork dialog; set to false whenever that dialog is shown.
     */
    public static boolean m_bIsNetworkOk = false;
    /**
     * Written by ShowPermissionExplain: true as soon as one permission in
     * R.array.xlpermissions_array is not granted, false when all are granted. Below API 23 it
     * keeps its previous value.
     */
    public static boolean m_bIsPermissionExplain = true;
    /**
     * Filled by GetPackageInfo. It is used in the standard OBB file name and passed to native
     * code, so it stays 0 if the package lookup fails.
     */
    private static int      m_nVersionCode;
    public static String    m_kPackageVersion = "";
    public static Integer   m_nTargetSdkVersion = 0;
    private String m_kPackageName;
    /**
     * When true, CheckNetworkState asks for confirmation even on Wi-Fi, not only on mobile data.
     */
    public static boolean m_isFirstDownload = false;
    public static String m_kDeviceID2;

    /**
     * Stays null until InitVibrator runs; SetVibrate does nothing before that.
     */
    private static Vibrator m_kVibratorMgr = null;

    GAMEView mView;
    EditText editText;//pop dialog editText

    /**
     * Identifies PlayVideoActivity results in onActivityResult; any other request code goes only
     * to JXLSDKMgr.
     */
    private final int m_nVideoActivityRequestCode = 1001;

    //Media
    private MediaPlayer m_kMediaPlayer;
    /**
     * Created lazily by InitRecorder and released and nulled in ReleaseRecoder on every pause, so
     * static callers must expect null between onPause and onResume.
     */
    private MediaRecorder m_kMediaRecorder;
    /**
     * Small state machine shared by the MediaRecorder and MediaPlayer paths: StartRecord moves
     * Stop to Record, StopRecord moves Record to Stop, PlayRecord enters Play from Stop or Play,
     * and StopPlayRecord moves Play to Stop. InitRecorder resets it to Stop whenever it builds a
     * new recorder.
     */
    private EMediaState m_eMediaState;
    private PlayerRecorder m_kRawPlayerRecorder;
    /**
     * Built during construction, before onCreate runs, with this activity as its target.
     */
    public GameActivityHandler m_kHandler = GameActivityHandler.init(this);
    public FrameLayout fl;

    //Textedit
    int m_nKeyBoardType = 0;
    /**
     * Weighted character count kept by TextWatcherEx for username and serial input (1 per
     * printable ASCII char, 2 otherwise); HideEdit resets it to 0.
     */
    int m_nInputTextLimitCount = 0;
    int iBackKeyPress = 0;

    //Brightness
    public float m_fBrightness = -1.0f;

    //Locator
    private LocationManager m_kLocateMgr;
    /**
     * Callback given to CLocationContext. It is invoked from the polling Timer's background thread
     * and forwards only non-null fixes to OnUpdateLocateData.
     */
    public LocationResult m_kLocationResult = new LocationResult()
    {
        @Override
        public void UpdateLocation(Location location)
        {
            if (location != null)
            {
                thisActivity.OnUpdateLocateData(location);
            }
        }
    };
    public CLocationContext m_kLocateCX;

    //Phone
    private PhoneStateMonitor m_kMonitor;
    /**
     * Set once by InitTelephony. GetNetworkType also reads it to tell 2G, 3G and 4G apart.
     */
    private TelephonyManager m_kTelephonyMgr;

    //Battery
    private BatteryReceiver m_kBatteryInfo;

    //Sensor
    private SensorManager m_kSensorMgr;
    /**
     * EnumMap filled by InitSensors with the accelerometer and gyroscope only, so lookups for
     * eSensor_Magnetic or for a null key return null.
     */
    Map<ESensorType, CSensorContext> m_kSensors;
    /**
     * onCreate resets it to false. When true, onPause and onResume also toggle location updates,
     * and each gyroscope sample also calls GAMELib.OnUpdateCameraTrack.
     */
    public boolean ARMode = false;
    /**
     * Set by InitSensors when the device has no default gyroscope.
     */
    public boolean noGRYOSensor = false;

    //launcher
    boolean m_bLoginResult = false;

    public String  m_kTargetDir;

    /**
     * Upper bound on weighted username length: printable ASCII counts 1 and any other char counts
     * 2, so 16 allows e.g. 16 ASCII letters or 8 two-unit chars.
     */
    private  static final int USERNAME_LENGTH = 16;
    /**
     * Maximum number of digits kept for INPUT_TYPE_ID and INPUT_TYPE_NUM input.
     */
    private  static final int CHARACTERID_LENGTH = 10;
    /**
     * Serial input uses the same weighted counting as usernames, capped at 16 units.
     */
    private  static final int SERIAL_LENGTH = 16;

    /**
     * Stores a reference to the values array of the latest accelerometer event; mGeomagnetic does
     * the same for magnetic-field events.
     */
    float[] mGravity = new float[3];
    float[] mGeomagnetic = new float[3];

    float mfLastZ = 0.0f;
    float mfLastY = 0.0f;
    float mfLastX = 0.0f;
    /**
     * Factor converting sensor timestamps in nanoseconds to seconds, e.g. 2,000,000,000 ns × NS2S
     * = 2.0 s.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    long lastUpdate      = 0;

    /**
     * Used only by eDialogMode.delegateCallBack; the dialog's OK button passes the string "OK".
     */
    interface IDialogButtonCallBack {
        void onButtonCallBack(String result);
    }

    /**
     * Posting to the view's queue lets native or worker threads request the exit while finish()
     * still runs on the UI thread.
     */
    public static void DoExit()
    {
        thisActivity.mView.post(new Runnable()
        {
            @Override
            public void run()
            {
                mExitGame = true;
                thisActivity.finish();
            }
        });
    }

    /**
     * Hides the system bars for play; onWindowFocusChanged and HideEdit call it again because
     * focus changes and the keyboard can bring the bars back.
     */
    public void SetFullScreen()
    {
        //全螢幕
        View decorView = getWindow().getDecorView();

        // While the edit box is active the bars stay as ShowEditRunnable left them. HideEdit
        // clears the activated flag before calling this, so full screen returns once typing ends.
        if (editText != null && editText.isActivated()) {
            return;
        }

        int uiOptions = 0;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
        {
            uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        else
        {
            uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        decorView.setSystemUiVisibility(uiOptions);

        // The WindowInsetsController call is made only when the SDK level equals R exactly; every
        // other level relies on the visibility flags set above.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R)
        {
            decorView.getWindowInsetsController().hide(
                    WindowInsets.Type.statusBars() |
                    WindowInsets.Type.navigationBars());
        }
    }

    /**
     * Reapplies full screen whenever the window gets focus back, such as after a dialog, toast
     * activity or keyboard takes it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            SetFullScreen();
        }
    }

    /**
     * Order matters here. thisActivity is set before GetPackageInfo and InitCrachHandler, which
     * read it, and mView exists before the layout adds it. The package info is read before
     * OnInitialize needs the version fields. The hidden EditText is attached last so it sits above
     * the game view.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // A second onCreate while the static flag is still set ends the whole process, so a new
        // instance never runs on top of state left by an earlier one. Only FullCheckRestart clears
        // the flag first.
        if (m_bCreated)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
        m_bCreated = true;

        //隱藏狀態列
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        thisActivity = this;

        // The package name goes to native code as bytes in the platform default charset before any
        // SDK initialisation.
        GAMELib.SetPackageName(getPackageName().getBytes());
        JXLSDKMgr.Init(this);
        JXLSDKMgr.SetLanguage(JXLSDKMgr.GetDeviceLanguage(0));
        JXLSDKMgr.PermissionStartup();
        InitCrachHandler();
        mView = new GAMEView(this);

        // Handle message
        mMessageReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Only the "SetFixedScreenSize" method is handled; any other value of the extra is
                // ignored.
                String strMessage = intent.getStringExtra("method");
                if (strMessage == "SetFixedScreenSize") {
                    // Missing extras fall back to 1280×720 for both the on-screen and the buffer
                    // size.
                    int width = intent.getIntExtra("width", 1280);
                    int height = intent.getIntExtra("height", 720);
                    int fixedWidth = intent.getIntExtra("fixed_width", 1280);
                    int fixedHeight = intent.getIntExtra("fixed_height", 720);
                    GAMEView.WIDTH = width;
                    GAMEView.HEIGHT = height;
                    GAMEView.FIXEDWIDTH = fixedWidth;
                    GAMEView.FIXEDHEIGHT = fixedHeight;

                    // The surface buffer takes the fixed size while the layout params take the
                    // on-screen size, so the buffer is scaled to fit, e.g. a 1280×720 buffer
                    // displayed in a 2560×1440 view is scaled up 2×.
                    GAMEActivity.thisActivity.mView.getHolder().setFixedSize(fixedWidth, fixedHeight);
                    ViewGroup.LayoutParams params = GAMEActivity.thisActivity.mView.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    GAMEActivity.thisActivity.mView.setLayoutParams(params);
                }
            }
        };
        // LocalBroadcastManager delivers only inside this app process, so SetFixedScreenSize
        // reaches this receiver without a system-wide broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("intentKey"));

        setContentView(R.layout.app);

        // AR mode always starts off for a fresh instance.
        ARMode = false;
        fl = (FrameLayout) findViewById(R.id.viewObj);
        fl.addView(mView);

        // The edit box is a KeyBackEditText, so Back ends text input instead of only closing the
        // keyboard. The watcher filters what is typed and the action listener commits it to the
        // game.
        editText = new KeyBackEditText(this);
        editText.addTextChangedListener(new TextWatcherEx(mView));
        editText.setOnEditorActionListener(new EditTextActionListener(mView));

        editText.setGravity(Gravity.CENTER);
        // Added as a 10×10 view on top of the layout and then hidden; ShowEditRunnable makes it
        // visible only while the game asks for text.
        addContentView(editText, new ViewGroup.LayoutParams(10, 10));
        editText.setVisibility(View.GONE);
        editText.setActivated(false);
        // Keeps the display from sleeping for the whole life of the activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SetFullScreen();

        // Fills m_kPackageVersion, m_nVersionCode and m_kPackageName, which InitObbInfomation and
        // SendVerNameToNative read later in OnInitialize.
        GetPackageInfo();
        InitTelephony();
        InitBatteryInfo();

        // Voice SDK setup happens last; its pause, resume and permission callbacks are forwarded
        // from the lifecycle methods below.
        GVoiceSDK.Init(this);
    }

    /**
     * Restarts the activity in place: the current instance finishes with no transition, the static
     * create guard is cleared so the new onCreate does not end the process, and the same intent is
     * started again. The old onDestroy relies on the new instance having replaced thisActivity so
     * it skips its process exit.
     */
    public static void FullCheckRestart() {
        Log.i(TAG,"onRestart");
        Intent intent = thisActivity.getIntent();
        thisActivity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        thisActivity.finish();
        thisActivity.overridePendingTransition(0, 0);
        // the new activity is a restart, not a second instance
        m_bCreated = false;
        // The restarted intent carries FLAG_ACTIVITY_NO_ANIMATION, and both
        // overridePendingTransition(0, 0) calls remove the transition on each side.
        thisActivity.startActivity(intent);
    }

    /**
     * Runs the second stage of start-up once native code is ready. Paths go to native first, then
     * the url scheme file is written, then the listeners and recorders that onPause and onResume
     * later toggle are created.
     */
    public void OnInitialize()
    {
        String kSourceDir = getApplicationInfo().sourceDir;
        // The APK's own source path is the first resource location given to native code.
        GAMELib.SetResourcePath(true, kSourceDir.getBytes());
        FileHandler.setAssetManager(this);
        FileHandler.checkGoogleBreakDir();

        //處理 url scheme
        CheckUrlScheme();

        // Runs after CheckUrlScheme, whose ini file lives under the same mobilepack directory that
        // is sent to native code here.
        SendResourcePathToNative();
        InitObbInfomation();
        SendVerNameToNative();
        InitLocation();
        InitSensors();
        InitRecorder();
        StartListenTelephony();

        // Copies bundled movie assets out of the APK before the initialised flag lets lifecycle
        // handling begin.
        InitMoviesData();

        // Set last, so a pause that arrives mid-initialisation does not touch half-built objects.
        m_bInitialize = true;
    }

    /**
     * Looks for the standard expansion-file name first and a name from R.string.OBBFileName
     * second. If neither file exists, no OBB path is sent to native code.
     */
    public void InitObbInfomation()
    {
        // Builds e.g. EXTRESOURCE_PATH + "main.57.<package>.obb" for version code 57. If
        // GetPackageInfo failed, the code is 0 and the name holds "null".
        String kObbFile = FileHandler.EXTRESOURCE_PATH + "main." + Integer.toString(m_nVersionCode) + "." + m_kPackageName + ".obb";
        if (new File(kObbFile).exists())
        {
            Log.d(TAG,"obbfile = " + kObbFile);
            GAMELib.SetObbPath(kObbFile);
        }
        else
        {
            // Fallback name from resources, resolved against the same directory.
            String obbName = getResources().getString(R.string.OBBFileName);
            String kObbFileMaunal = FileHandler.EXTRESOURCE_PATH + obbName;
            Log.d(TAG,"obbfile = " + kObbFileMaunal);
            if (new File(kObbFileMaunal).exists())
            {
                GAMELib.SetObbPath(kObbFileMaunal);
            }
        }
    }

    /**
     * Records that a login result arrived; the result code itself is not inspected.
     */
    public void OnLoginResult(int eResult)
    {
        m_bLoginResult = true;
    }

    public void OnLifeCycleResult(int eResult)
    {
    }

    public void OnFirstRegisterResult(int eResult)
    {
    }

    /**
     * Expects "title:body" text, e.g. "Error:Data mismatch" gives title "Error" and body "Data
     * mismatch". Text after a second colon is dropped, and a message without any colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void ShowCheckDataDialog(String strMsg)
    {
        // OK on this dialog exits the game.
        String[] strArray = strMsg.split(":");
        String strTitle =strArray[0];
        String strContext = strArray[1];
        ShowDialog(eDialogMode.datacheck, strTitle, strContext);
    }

    /**
     * OK opens the store page and exits; Cancel exits without opening it.
     */
    public static void OpenAPKUpdateDialog()
    {
        String strTitle = thisActivity.getResources().getString(R.string.ver_uptodate_title);
        String strContext = thisActivity.getResources().getString(R.string.ver_uptodate_msg);
        ShowDialog(eDialogMode.apkupdate, strTitle, strContext);
    }

    /**
     * An empty address falls back to the store page for this package; a null argument throws on
     * isEmpty. When no app can handle the view intent, the failure is only logged.
     */
    public static void OpenAPKUpdate(String strWebPage)
    {
        final String appPackageName = thisActivity.getPackageName(); // getPackageName() from Context or Activity object
        String webAddr = strWebPage;
        if (webAddr.isEmpty())
        {
            webAddr = "http://play.google.com/store/apps/details?id=" + appPackageName;
        }
        try
        {
            thisActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webAddr)));
        }
        catch (ActivityNotFoundException anfe)
        {
            Log.e("OpenAPKUpdate", anfe.toString());
        }
    }

    /**
     * A null address is logged and ignored; a missing handler app is also only logged.
     */
    public static void OpenHttp(String strHttp)
    {
        if (strHttp == null)
        {
            Log.i("OpenHttp","can't get http address.");
            return;
        }
        Log.i("OpenHttp",strHttp);
        try
        {
            thisActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strHttp)));
        }
        catch (ActivityNotFoundException anfe)
        {
            Log.e("OpenHttp", anfe.toString());
        }
    }

    /**
     * One mobilepack directory under RESOURCE_PATH serves as asset, patch and user-data path
     * alike; the redirect url and file come from string resources.
     */
    void SendResourcePathToNative()
    {
        // E.g. RESOURCE_PATH "/data/x/" gives "/data/x/mobilepack/"; the trailing slash matters
        // because callers append file names directly.
        String strPatchPath = FileHandler.RESOURCE_PATH + "mobilepack/";

        Log.i("SetAssetPath", strPatchPath);

        GAMELib.OnSetAssetPath(strPatchPath.getBytes());
        GAMELib.SetPatchPath(strPatchPath.getBytes());
        GAMELib.SetUserDataPath(strPatchPath.getBytes());

        String redirectUrl = getResources().getString(R.string.RedirectUrl);
        String redirectFile = getResources().getString(R.string.RedirectFile);

        GAMELib.SetRedirectUrl(redirectUrl.getBytes());
        GAMELib.SetRedirectFile(redirectFile.getBytes());
    }

    /**
     * Sends the values GetPackageInfo stored; if that lookup failed, native code receives an empty
     * name and code 0.
     */
    void SendVerNameToNative()
    {
        Log.d(TAG, "SendVerNameToNative +");
        String kVerName = GetAndroidVersionName();
        int nVerNumber = GetAndroidVersionCode();

        GAMELib.OnSetVersion(kVerName.getBytes(),nVerNumber);

        Log.d(TAG, "SendVerNameToNative -");
    }

    public static String GetAndroidVersionName()
    {
        return  m_kPackageVersion;
    }

    public static int GetAndroidVersionCode()
    {
        return m_nVersionCode;
    }

    /**
     * Does nothing when no instance exists; otherwise the movie plays in PlayVideoActivity.
     */
    public static void PlayMovie(String strFileName, int nMovieType)
    {
        if (thisActivity != null)
        {
            thisActivity.OpenPlayVideoActivity(strFileName,nMovieType);
        }
    }

    /**
     * Passes the file name, the asset-relative folder "pack/" and the patch folder to
     * PlayVideoActivity. The result arrives later in onActivityResult, so the 0 returned here only
     * means the activity was started.
     */
    public int OpenPlayVideoActivity(String strFileName, int nMovieType)
    {
        Intent intent = new Intent();
        intent.setClass(this, PlayVideoActivity.class);

        Bundle bundle = new Bundle();
        String strPatchPath = FileHandler.RESOURCE_PATH + "mobilepack/";
        bundle.putString("filename", strFileName);
        bundle.putString("InteralPath", "pack/");
        bundle.putString("PatchPath", strPatchPath);

        intent.putExtras(bundle);
        startActivityForResult(intent, m_nVideoActivityRequestCode );

        return 0;
    }

    /**
     * Only results for the video request code are turned into a native movie result, and every
     * result, including the video one, is also passed to JXLSDKMgr.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (m_nVideoActivityRequestCode == requestCode)
        {
            super.onActivityResult(requestCode, resultCode, data);

            Bundle bundle = null;
            // A result without extras reports nothing to native code, even if the result code is
            // OK or CANCELED.
            if (data != null && (bundle = data.getExtras()) != null)
            {
                switch (resultCode)
                {
                    // RESULT_OK maps to 1 and RESULT_CANCELED to 0; any other code sends nothing.
                    case Activity.RESULT_OK:
                        GAMELib.SetPlayMovieResult(1);
                        break;

                    case Activity.RESULT_CANCELED:
                        GAMELib.SetPlayMovieResult(0);
                        break;
                }
            }
        }
        JXLSDKMgr.onActivityResult(requestCode ,resultCode ,data);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        JXLSDKMgr.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        JXLSDKMgr.onStop();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    /**
     * Skipped before OnInitialize. Otherwise it pauses rendering, stops location (in AR mode), all
     * sensor events, telephony listening and every recorder and player, then notifies both SDKs.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i(TAG,"onPause");

        if(!m_bInitialize)
        {
            return;
        }

        mView.onPause();

        if(ARMode)
        {
            EnableLocate(false);
        }

        // Forced disable keeps each sensor's requested state, so onResume re-registers only the
        // sensors the game had turned on.
        SystemSetSensorEnable(false);

        StopListenTelephony();
        // Releases the recorder and players on every pause; onResume builds fresh ones through
        // InitRecorder.
        ReleaseRecoder();

        JXLSDKMgr.onPause();
        GVoiceSDK.onPause();
    }

    /**
     * Mirror of onPause. The recorders are rebuilt before rendering resumes, and sensors return in
     * the state the game had requested.
     */
    @Override
    protected void onResume() 
    {
        super.onResume();
        Log.i(TAG,"onResume");

        if(!m_bInitialize)
        {
            return;
        }

        // Any recording or playback in progress at pause time is lost; the new recorder starts in
        // the Stop state.
        InitRecorder();

        mView.onResume();

        if(ARMode)
        {
            EnableLocate(true);
        }

        SystemSetSensorEnable(true);

        StartListenTelephony();

        JXLSDKMgr.onResume();
        GVoiceSDK.onResume();
    }
    
    /**
     * When a restart has already replaced thisActivity, only the base class cleanup runs and the
     * process stays alive for the new instance.
     */
    @Override
    protected void onDestroy()
    {
        Log.i(TAG,"onDestroy");
        // an activity finished by a restart leaves the process and the engine to the new one
        if (thisActivity != this)
        {
            super.onDestroy();
            return;
        }
        // For the live instance, destroying the activity ends the process.
        System.exit(0);

        JXLSDKMgr.onDestroy(this);
        GAMELib.OnQuit();

        EnableLocate(false);
        StopListenTelephony();
        SystemSetSensorEnable(false);
        ReleaseRecoder();

        editText = null;
        mView = null;
        thisActivity = null;
        fl.removeAllViews();

        Log.d(TAG, "Destroying helper.");

        super.onDestroy();

        JXLSDKMgr.onDestroy(this);
        new Handler().postDelayed(new Runnable() 
        {
        	public void run() 
            {
        		Log.d(TAG, "exit.");
        		System.exit(0);
        	}
        }, 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Back is always consumed and passed to native code. Volume mute shows a message dialog,
     * notifies native code and is also passed to the base class. Menu and other keys go to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                iBackKeyPress++;
                GAMELib.OnBackPress();
                iBackKeyPress = 0;
                return true;
            case KeyEvent.KEYCODE_MENU:
                break;
            // The mute dialog uses msg mode, so OK only closes it.
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                ShowDialog(eDialogMode.msg,"VOLUME_MUTE","Really?");
                GAMELib.OnVolumeMute();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the length limit in arg1 and the default text in obj to GAMELib's handler, so the edit
     * box opens on that handler's thread rather than the caller's. The handler must already be
     * set.
     */
    public static void StartTextInput(int nLimSize, String strDefault)
    {
        //Open and show edit view
        Message kMessage = Message.obtain();
        kMessage.arg1 = nLimSize;
        kMessage.obj = strDefault;
        kMessage.what = GameActivityHandler.GAH_MSGID_START_TEXT_INPUT;
        // EndTextInput checks for a null handler but this send does not.
        GAMELib.m_kGameActivityHandler.sendMessage(kMessage);
    }

    /**
     * Safe to call before the handler exists; the request is then dropped.
     */
    public static void EndTextInput()
    {
        if (GAMELib.m_kGameActivityHandler != null)
        {
            GAMELib.m_kGameActivityHandler.sendEmptyMessage(GameActivityHandler.GAH_MSGID_END_TEXT_INPUT);
        }
    }

    /**
     * Interface method that opens the edit box. The keyboard type is stored before the post, so
     * TextWatcherEx already filters the default text when ShowEditRunnable sets it.
     */
    @Override
    public void ShowEdit(int nKeyType, String szDefaultString)
    {
        // TextWatcherEx and HideEdit read this field to choose and reset input filtering.
        m_nKeyBoardType = nKeyType;

        // Edit text show
        thisActivity.mView.post(new ShowEditRunnable(editText,m_nKeyBoardType,szDefaultString));

        return;
    }

    /**
     * Sends the current text to the renderer as UTF-8 on the GL thread. Empty text goes as null
     * rather than as an empty array, e.g. "abc" sends 3 bytes while "" sends null. Nothing is sent
     * when the view or renderer is missing.
     */
    public void ApplyText()
    {
        try
        {
            String strInput = editText.getEditableText().toString();
            // Non-ASCII characters take several bytes, so the byte count may differ from the
            // character count.
            byte[] bytes = strInput.getBytes("UTF-8");
            if (mView != null && mView.RENDERER != null)
            {
                mView.queueEvent(new TextInputRunnable(mView.RENDERER,GAMELib.TEXTINPUT_DONE, strInput.length() <= 0 ? null : bytes));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Interface method that closes the edit box. Clearing the text runs the watcher with
     * INPUT_TYPE_NONE and zero length, so no filtering applies.
     */
    @Override
    public void HideEdit()
    {
        m_nKeyBoardType = GAMELib.INPUT_TYPE_NONE;
        m_nInputTextLimitCount = 0;

        editText.setText("");
        editText.setVisibility(View.GONE);
        // Leaves the box in plain number mode until ShowEditRunnable sets the next type.
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setActivated(false);

        // The input method manager exists only after ShowEditRunnable stored it; clearing it
        // afterwards makes a second HideEdit skip the hide call.
        if (GAMELib.m_kInputMethodManager != null)
        {
            GAMELib.m_kInputMethodManager.hideSoftInputFromWindow(
                    editText.getWindowToken(), 0);
            GAMELib.m_kInputMethodManager = null;
        }

        // Runs after the box is deactivated, so the early return in SetFullScreen no longer
        // applies.
        SetFullScreen();
    }

    /**
     * Shorthand for a dialog without a callback.
     */
    public static void ShowDialog(final eDialogMode mode,
                                  final String title,
                                  final String message)
    {
        ShowDialog(mode, title, message, null);
    }

    /**
     * Builds the dialog on the UI thread by posting to the view, so native threads can call it.
     * Every mode has an OK button and is not cancellable, except isQuit, which becomes cancellable
     * after creation.
     */
    public static void ShowDialog(final eDialogMode mode,
                                  final String title,
                                  final String message,
                                  final IDialogButtonCallBack _kCallBack)
    {
        thisActivity.mView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // R.style.AlertDialogTheme gives every game dialog the same look.
                AlertDialog.Builder aDialog = new AlertDialog.Builder(thisActivity, R.style.AlertDialogTheme);
                aDialog.setCancelable(false);
                aDialog.setTitle(title);
                aDialog.setMessage(message);
                // OK actions by mode: isQuit, forceQuit, apkupdate and datacheck exit (apkupdate
                // opens the store page first); checkNet clears the recheck flag; acceptNetwork
                // accepts the network; delegateCallBack calls the callback; msg just closes.
                aDialog.setPositiveButton(R.string.quit_msg_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int witch)
                    {
                        if (mode == eDialogMode.isQuit || mode == eDialogMode.forceQuit)
                        {
                            mExitGame = true;
                            thisActivity.finish();
                        }
                        else if (mode == eDialogMode.checkNet)
                        {
                            m_bReCheckNetwork = false;
                        }
                        else if (mode == eDialogMode.acceptNetwork)
                        {
                            m_bIsNetworkOk = true;
                        }
                        else if (mode == eDialogMode.apkupdate)
                        {
                            OpenAPKUpdate("");
                            mExitGame = true;
                            thisActivity.finish();
                        }
                        else if (mode == eDialogMode.datacheck)
                        {
                            mExitGame = true;
                            thisActivity.finish();
                        }
                        else if (mode == eDialogMode.delegateCallBack)
                        {
                            if (_kCallBack != null)
                            {
                                _kCallBack.onButtonCallBack("OK");
                            }
                        }
                    }
                });
                // Only isQuit, acceptNetwork and apkupdate get a Cancel button. Cancel exits for
                // the network and update prompts and only closes the dialog for isQuit.
                if (mode == eDialogMode.isQuit || mode == eDialogMode.acceptNetwork || mode == eDialogMode.apkupdate)
                {
                    aDialog.setNegativeButton(R.string.quit_msg_cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int witch)
                        {
                            if (mode == eDialogMode.acceptNetwork || mode == eDialogMode.apkupdate)
                            {
                                mExitGame = true;
                                thisActivity.finish();
                            }
                            else if (mode == eDialogMode.isQuit)
                            {

                            }
                        }
                    });
                }

                AlertDialog dialog = aDialog.create();

                // For checkNet the listener returns true for every key, so no key reaches the
                // dialog and Back cannot just close it. Back exits the game instead.
                if (mode == eDialogMode.checkNet)
                {
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            //keycode为4代表返回键
                            if (keyCode == KeyEvent.KEYCODE_BACK)
                            {
                                mExitGame = true;
                                thisActivity.finish();
                            }
                            return true;
                        }
                    });
                }

                // isQuit is the only mode that Back or an outside tap can dismiss.
                if (mode == eDialogMode.isQuit) 
                { 
                    dialog.setCancelable(true); 
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
                    { 
                        public void onCancel(DialogInterface dialog) 
                        { 
                            dialog.dismiss(); 
                        } 
                    }); 
                } 
      
                dialog.show();
            }
        });
    }

    /**
     * OK exits and Cancel or Back only closes the dialog.
     */
    public static void IsQuit()
    {
        String title = thisActivity.getResources().getString(R.string.quit_title);
        String message = thisActivity.getResources().getString(R.string.quit_msg);
        ShowDialog(eDialogMode.isQuit,title,message);
    }

    /**
     * Unlike DoExit, this finishes directly on the caller's thread without posting to the view.
     */
    public static void ForceQuit()
    {
        mExitGame = true;
        thisActivity.finish();
    }

    /**
     * Single shared loading dialog; null means none is showing. All three loading methods touch it
     * only from posted runnables, so they run in order on the UI thread.
     */
    public static ProgressDialog m_ProgressDialog;

    /**
     * A second call while the dialog is showing does nothing, so its message is not applied;
     * SetLoadingProgressMsg changes the text instead.
     */
    public static void ShowLoadingProgress(final String _kLoadingMessage)
    {
        thisActivity.mView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_ProgressDialog == null)
                {
                    m_ProgressDialog = new ProgressDialog(thisActivity, R.style.RealTimeDialog);
                    m_ProgressDialog.setMessage(_kLoadingMessage);

                    Window window = m_ProgressDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Makes the whole dialog window 80% opaque.
                    lp.alpha = 0.8f;
                    window.setAttributes(lp);
                    m_ProgressDialog.setCancelable(false);
                    m_ProgressDialog.show();
                }
            }
        });
    }

    /**
     * Nulling the field lets the next ShowLoadingProgress create a new dialog.
     */
    public static void HideLoadingProgress()
    {
        thisActivity.mView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_ProgressDialog != null)
                {
                    m_ProgressDialog.dismiss();
                    m_ProgressDialog = null;
                }
            }
        });
    }
    
    /**
     * Ignored when no loading dialog is showing.
     */
    public static void SetLoadingProgressMsg(final String _kLoadingMessage)
    {
    	thisActivity.mView.post(new Runnable() 
        { 
            @Override
            public void run() 
            {
                if (m_ProgressDialog != null)
                {
                	m_ProgressDialog.setMessage(_kLoadingMessage);
                }
            }
        });
    }

    /**
     * Returns true only for a writable mounted volume. A read-only volume returns false quietly,
     * and any other state also shows a message dialog.
     */
    public static boolean SdcardCheck() 
    { 
        boolean mExternalStorageAvailable = false; 
        String state = Environment.getExternalStorageState(); 
  
        if (Environment.MEDIA_MOUNTED.equals(state)) 
        { 
            // We can read and write the media 
            mExternalStorageAvailable = true; 
            Log.i("sdcard", "sdcard mounted"); 
        } 
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
        {
            // We can only read the media 
            mExternalStorageAvailable = false; 
            Log.i("sdcard", "sdcard Read-Only"); 
  
        } 
        else 
        { 
            // Something else is wrong.
            mExternalStorageAvailable = false; 
            Log.i("sdcard", "Can't access sdcard"); 
            ShowDialog(eDialogMode.msg, "Can't access SDCard", "Please check SDCard for update.");
        } 
        return mExternalStorageAvailable; 
    }

    /**
     * GetPlatformNetworkState turns these into the integers 0 to 4 in declaration order.
     */
    public enum networktype
    {
        eNT_none,
        eNT_2G,
        eNT_3G,
        eNT_4G,
        eNT_Wifi
    }

    public enum eDialogMode
    {
        // Dialog of start/back from game
        isQuit, 
        // NormalMessage Dialog that doesn't ask Quit or Back. Just a text only dialog
        msg,
        // Some situations need a strong message that force user to notice
        checkNet,
        // Ask to accept the current network
        acceptNetwork,
        /**
         * OK opens the store page and exits; Cancel exits.
         */
        apkupdate,
        // Data check failed, quit on OK
        datacheck,
        //Back key force to exit.
        forceQuit,
        /**
         * OK calls the IDialogButtonCallBack given to ShowDialog, if any; there is no Cancel
         * button.
         */
        delegateCallBack
    }

    /**
     * Wi-Fi that is connected or connecting wins over mobile data. Mobile data starts as 3G and is
     * refined by the telephony data type, so unlisted types, a missing TelephonyManager or a
     * failing call all report 3G.
     */
    public networktype GetNetworkType()
    {
        networktype nType = networktype.eNT_none;
        ConnectivityManager kConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (kConnManager != null)
        {
            // 檢查網路是否開啟 
            NetworkInfo kWifi = kConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (kWifi != null && kWifi.isConnectedOrConnecting())
            {
                nType = networktype.eNT_Wifi;
            }
            else
            {
                // 檢查網路是否開啟 
                NetworkInfo kMobile = kConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (kMobile != null && kMobile.isConnectedOrConnecting())
                {
                    nType = networktype.eNT_3G;
                    if (m_kTelephonyMgr != null)
                    {
                        try
                        {
                            // A SecurityException or NoSuchMethodError from this call is caught
                            // and leaves the 3G default.
                            switch (m_kTelephonyMgr.getDataNetworkType())
                            {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    nType = networktype.eNT_2G;
                                    break;

                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    nType = networktype.eNT_3G;
                                    break;

                                // LTE is the only type reported as 4G; newer types such as NR stay
                                // 3G.
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    nType = networktype.eNT_4G;
                                    break;
                            }
                        }
                        catch (SecurityException | NoSuchMethodError ex)
                        {

                        }
                    }
                }
            }
        }
        return nType;
    }

    /**
     * With adialog false, no dialog appears and m_bIsNetworkOk changes only on Wi-Fi outside a
     * first download. For example mobile data with adialog true shows acceptNetwork and sets the
     * flag to false until the user presses OK.
     */
    public networktype CheckNetworkState(boolean adialog)
    {
        networktype nType = GetNetworkType();

        if (nType == networktype.eNT_Wifi)
        {
            Log.i(TAG,"Using wifi network.");
            // On a first download even Wi-Fi asks for confirmation, so large downloads are not
            // started without it.
            if (m_isFirstDownload)
            {
                if (adialog)
                {
                    String title = thisActivity.getResources().getString(R.string.attention);
                    String message = thisActivity.getResources().getString(R.string.mobilemsg);
                    ShowDialog(eDialogMode.acceptNetwork,title,message);
                    m_bIsNetworkOk = false;
                }
            }
            else
            {
                m_bIsNetworkOk = true;
            }
            return nType;
        }
        else if (nType != networktype.eNT_none)
        {
            Log.i(TAG,"Using mobile network.");
            if (adialog)
            {
                String title = thisActivity.getResources().getString(R.string.attention);
                String message = thisActivity.getResources().getString(R.string.mobilemsg);
                ShowDialog(eDialogMode.acceptNetwork,title,message);
                m_bIsNetworkOk = false;
            }
            return nType;
        }
        else
        {
            // Without a network a checkNet dialog appears only when asked for; its OK clears
            // m_bReCheckNetwork and Back exits.
            String title = thisActivity.getResources().getString(R.string.networkErr);
            String message = thisActivity.getResources().getString(R.string.checkNetwork);
            if (adialog)
            {
                ShowDialog(eDialogMode.checkNet,title,message);
            }
            Log.i(TAG,"No any network.");
            return networktype.eNT_none;
        }
    }

    /**
     * Returns the raw EXTRA_LEVEL value from the last battery broadcast, not divided by
     * EXTRA_SCALE, or 0 before the receiver exists.
     */
    public static int GetBatteryLevel()
    {
        BatteryReceiver kBatteryInfo = thisActivity.m_kBatteryInfo;
        if (kBatteryInfo == null)
        {
            return 0;
        }

        return kBatteryInfo.m_nLevel;
    }

    /**
     * On Wi-Fi the value is computed on each call from the current RSSI. On mobile data it is the
     * last value from PhoneStateMonitor, 0 to 100 in steps of 25, and 0 before any callback.
     */
    public static int GetPlatformSignalStrength()
    {
        if (thisActivity.GetNetworkType() == networktype.eNT_Wifi)
        {
            WifiManager KWifiManager = (WifiManager) thisActivity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo KWifiInfo = KWifiManager.getConnectionInfo();
            int nRssi = KWifiInfo.getRssi();
            // With 100 levels calculateSignalLevel returns 0 to 99, so a perfect Wi-Fi signal
            // reads 99 while mobile can read 100.
            return WifiManager.calculateSignalLevel(nRssi, 100);
        }
        else
        {
            PhoneStateMonitor kMonitor = thisActivity.m_kMonitor;
            if (kMonitor == null)
            {
                return 0;
            }
            return kMonitor.m_nSignalStrength;
        }
    }

    /**
     * Codes: 0 none, 1 2G, 2 3G, 3 4G, 4 Wi-Fi.
     */
    public static int GetPlatformNetworkState()
    {
        networktype nType = thisActivity.GetNetworkType();
        if (nType == networktype.eNT_2G)
        {
            return 1;
        }
        else if (nType == networktype.eNT_3G)
        {
            return 2;
        }
        else if (nType == networktype.eNT_4G)
        {
            return 3;	
        }
        else if (nType == networktype.eNT_Wifi)
        {
            return 4;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Produces "brand_device_model:Android:release:WxH:dpi", e.g. "acme_dev1_X
     * 5:Android:11:1080x2340:440". Width and height are the current display metrics and follow the
     * orientation.
     */
    public String GetPlatformInfo()
    {
        DisplayMetrics kDM = getResources().getDisplayMetrics();
        StringBuffer kBuff = new StringBuffer();
        kBuff
            .append(Build.BRAND.toString()).append("_")
            .append(Build.DEVICE.toString()).append("_")
            .append(Build.MODEL.toString()).append(":")
            .append("Android").append(":")
            .append(Build.VERSION.RELEASE.toString()).append(":")
            .append(kDM.widthPixels).append("x").append(kDM.heightPixels).append(":")
            .append(kDM.densityDpi);
        return  kBuff.toString();
    }

    /**
     * Without an instance it reports DENSITY_XXHIGH (480 dpi).
     */
    public static int GetPlatformDpi()
    {
        if (thisActivity != null)
        {
            DisplayMetrics displayMetrics = thisActivity.getResources().getDisplayMetrics();
            return displayMetrics.densityDpi;
        }
        return DisplayMetrics.DENSITY_XXHIGH;
    }

    // Returns the notch size as a fraction of the real screen width
    public static float GetNotchHeight()
    {
        // Runs a chain of device probes, each only while the result is still 0, ending with the
        // display cutout API on Android P and later. The pixel size found is divided by the real
        // screen width, e.g. 80 px on a 1080 px wide screen gives about 0.074.
        float fNotchHeight = 0f;
        float fPercent = 0f;

        if (thisActivity != null)
        {
            Log.d(TAG, "StartGetNotchHeight");

            try
            {
                // 1、 通过SystemProperties 的getInt 方法反射 获取到 ro.miui.notch的值 1 有刘海，0 全面屏
                Class SystemProperties = Class.forName("android.os.SystemProperties");

                // Reads a system property through reflection. Any reflection failure lands in the
                // catch, so devices without the class or property fall through to the next probe.
                int notch = (int) SystemProperties.getMethod("getInt", new Class[]{String.class, int.class}).invoke(SystemProperties, "ro.miui.notch", 0);
                if (notch == 1)
                {
                    // 2、 是刘海屏是获取一个资源。 status_bar_height 就是表示刘海控件的高的资源名称。
                    int nNotchHeightResourceId = thisActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    if (nNotchHeightResourceId > 0)
                    {
                        // Uses the status bar height as the notch height on devices that report a
                        // notch this way.
                        fNotchHeight = thisActivity.getResources().getDimensionPixelSize(nNotchHeightResourceId);
                    }
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, "Not XIAOMI");
            }

            //HUAWEI 刘海屏尺寸
            if (fNotchHeight == 0f)
            {
                try
                {
                    // Reflection on a device-specific helper class; the second element of the
                    // returned size array is taken as the height.
                    Class HwNotchSizeUtil = Class.forName("com.huawei.android.util.HwNotchSizeUtil");

                    boolean bHasNotchInScreen = (boolean) HwNotchSizeUtil.getMethod("hasNotchInScreen").invoke(HwNotchSizeUtil);
                    if (bHasNotchInScreen)
                    {
                        int[] WH = (int[]) HwNotchSizeUtil.getMethod("getNotchSize").invoke(HwNotchSizeUtil);
                        fNotchHeight =  WH[1];
                    }
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Not HUAWEI");
                }
            }

            //为了VIVO
            if (fNotchHeight == 0f)
            {
                try
                {
                    Class FtFeature = Class.forName("android.util.FtFeature");
                    // Asks the device-specific feature class about feature 32; any failure is
                    // caught and treated as no notch.
                    boolean bIs32 = (boolean) FtFeature.getMethod("isFeatureSupport", int.class).invoke(FtFeature, 32);
                    if (bIs32)
                    {
                        fNotchHeight = 27;
                        // Turns 27 dp into pixels with rounding, e.g. density 3.0 gives 27 × 3 +
                        // 0.5 = 81.5, truncated to 81 px.
                        fNotchHeight = (int) (fNotchHeight * thisActivity.getResources().getDisplayMetrics().density + 0.5f);
                    }
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Not VIVO");
                }
            }

            //为了OPPO
            if (fNotchHeight == 0f)
            {
                try
                {
                    if (thisActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism"))
                    {
                        // Only the presence of the system feature is known here, so a fixed 80 px
                        // is used.
                        fNotchHeight = 80; //只识别出OPPO特征信息，未做尺寸处理，可用状态栏高度处理
                    }
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Not OPPO");
                }
            }

            // Android P display cutout API
            if (fNotchHeight == 0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                try
                {
                    // getRootWindowInsets returns null before the view is attached; the resulting
                    // exception is caught, so calling this too early yields 0.
                    DisplayCutout DCResult = thisActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    if (DCResult != null)
                    {
                        for (Rect rcRect : DCResult.getBoundingRects())
                        {
                            float fCutoutWidth = rcRect.right - rcRect.left;

                            // Keeps the widest cutout rectangle, and the width, not the height,
                            // becomes the notch size.
                            if (fCutoutWidth >= fNotchHeight)
                            {
                                Log.d(TAG,"Notch = " +  fCutoutWidth);
                                fNotchHeight = fCutoutWidth;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Not P");
                }
            }

            // With no notch found, the result stays 0 and the real display size is not queried.
            if (fNotchHeight != 0f)
            {
                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                thisActivity.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
                Log.d(TAG,realDisplayMetrics.toString());

                fPercent = fNotchHeight / realDisplayMetrics.widthPixels;
            }
        }
        Log.d(TAG,"NotchHeight = " + fNotchHeight);

        return fPercent;
    }

    /**
     * Creates the manager and the monitor only once; listening itself starts in
     * StartListenTelephony.
     */
    void InitTelephony()
    {
        if (m_kTelephonyMgr != null)
        {
            return;
        }

        m_kTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (m_kMonitor != null)
        {
            return;
        }

        m_kMonitor = new PhoneStateMonitor();
    }

    /**
     * Only signal-strength events are requested, so onSignalStrengthsChanged is the monitor
     * callback that updates m_nSignalStrength.
     */
    void StartListenTelephony()
    {
        TelephonyManager kTM = m_kTelephonyMgr;
        if (kTM == null)
        {
            return;
        }
        PhoneStateMonitor kMonitor = m_kMonitor;
        if (kMonitor == null)
        {
            return;
        }
        kTM.listen(kMonitor, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * LISTEN_NONE detaches the monitor from all events; paired with StartListenTelephony across
     * pause and resume.
     */
    void StopListenTelephony()
    {
        TelephonyManager kTM = m_kTelephonyMgr;
        if (kTM == null)
        {
            return;
        }
        PhoneStateMonitor kMonitor = m_kMonitor;
        if (kMonitor == null)
        {
            return;
        }
        kTM.listen(kMonitor, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Registered once; because battery-changed is a sticky broadcast, the current level arrives
     * right after registration.
     */
    void InitBatteryInfo()
    {
        if (m_kBatteryInfo != null)
        {
            return;
        }

        m_kBatteryInfo = new BatteryReceiver();
        registerReceiver(m_kBatteryInfo, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Creates the location context disabled. Updates begin only through EnableLocate, from AR mode
     * in onResume or from a static caller.
     */
    private void InitLocation()
    {
        if (m_kLocateMgr != null)
        {
            return;
        }

        try
        {
            m_kLocateMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        catch (Exception ex)
        {
            m_kLocateMgr = null;
        }

        if (m_kLocateMgr == null)
        {
            return;
        }

        // Both the manager and the callback are held by the context for its lifetime.
        m_kLocateCX = new CLocationContext(m_kLocateMgr,m_kLocationResult);
    }

    /**
     * Static entry point that does nothing without an instance or a location manager; repeated
     * calls with the same value return early inside SetEnable.
     */
    public static void EnableLocate(boolean bEnable)
    {
        if (thisActivity == null)
        {
            return;
        }

        CLocationContext kCX = thisActivity.m_kLocateCX;
        if (kCX == null)
        {
            return;
        }

        kCX.SetEnable(bEnable);
    }

    /**
     * Sends only latitude and longitude to native code; altitude, accuracy and time are dropped.
     */
    public void OnUpdateLocateData(Location location)
    {
        if (location == null)
        {
            return;
        }

        double dLatitude = location.getLatitude();
        double dLongitude = location.getLongitude();

        //Send Location info to native
        GAMELib.OnUpdateLocateData(dLatitude,dLongitude);
    }

    /**
     * Runs once. Both contexts start disabled, so no events arrive until EnableSensor requests
     * them and no forced call turns them off.
     */
    private void InitSensors()
    {
        if (m_kSensorMgr != null)
        {
            return;
        }
        m_kSensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        m_kSensors = new EnumMap<ESensorType, CSensorContext>(ESensorType.class);
        m_kSensors.put(ESensorType.eSensor_Accelerometer, new CSensorContext(this, m_kSensorMgr, Sensor.TYPE_ACCELEROMETER));
        m_kSensors.put(ESensorType.eSensor_Gyroscope, new CSensorContext(this, m_kSensorMgr, Sensor.TYPE_GYROSCOPE));

        // A missing gyroscope is recorded here and also reported to native code each time the
        // gyroscope context is enabled or disabled.
        if(m_kSensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null)
        {
            noGRYOSensor = true;
        }
    }

    //stop or start  sensor only when pause or resume
    private void SystemSetSensorEnable(boolean bEnable)
    {
        // Forced calls leave each sensor's requested flag unchanged, so pause followed by resume
        // restores the previous set of active sensors.
        if (m_kSensors == null)
        {
            return;
        }

        for (Map.Entry<ESensorType, CSensorContext> entry : m_kSensors.entrySet())
        {
            CSensorContext kCX = entry.getValue();
            kCX.SetEnable(bEnable,true);
        }
    }

    /**
     * Maps 0 to the accelerometer, 1 to the gyroscope and 2 to magnetic. Magnetic and any other
     * number find no context and are ignored. It must not run before OnInitialize, because
     * m_kSensors is null until then.
     */
    public static void EnableSensor(int eSensorType, boolean bEnable)
    {
        if (thisActivity == null)
        {
            return;
        }
        CSensorContext kCX = thisActivity.m_kSensors.get(ESensorType.valueOf(eSensorType));
        if (kCX == null)
        {
            return;
        }

        // A non-forced call records the request and applies it at once.
        kCX.SetEnable(bEnable,false);
    }

    public enum ESensorType
    {
        eSensor_Accelerometer,
        eSensor_Gyroscope,
        eSensor_Magnetic;

        /**
         * Unlike the built-in valueOf(String), an unknown number gives null instead of an
         * exception.
         */
        public static ESensorType valueOf(int nType)
        {
            switch (nType)
            {
                case 0:
                    return eSensor_Accelerometer;
                case 1:
                    return eSensor_Gyroscope;
                case 2:
                    return eSensor_Magnetic;
                default:
                    return null;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * This activity is the listener for every sensor context, so events are dispatched on the
     * sensor type.
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        switch (event.sensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                OnUpdateAccelerometerData(event);
                // Forwarded to native code first, then the value array is kept for later use.
                mGravity = event.values;
                break;
            case Sensor.TYPE_GYROSCOPE:
                OnUpdateGryoscopeData(event);
                break;
                // in order to get the azimuth
            case Sensor.TYPE_MAGNETIC_FIELD:
                mGeomagnetic = event.values;
                break;

            default:
                break;
        }
    }

    private void OnUpdateAccelerometerData(SensorEvent event)
    {
        float fX = event.values[0];
        float fY = event.values[1];
        float fZ = event.values[2];
        // Raw axis values in the sensor's units go to native code unchanged.
        GAMELib.OnUpdateAccelerometerData(fX,fY,fZ);
    }

    private void OnUpdateGryoscopeData(SensorEvent event)
    {
        float fX = event.values[0];
        float fY = event.values[1];
        float fZ = event.values[2];

        // The event timestamp in nanoseconds goes along so native code can integrate angular rate
        // over time.
        GAMELib.OnUpdateGryoscopeData(fX, fY, fZ, event.timestamp);
        if (ARMode)
        {
            // In AR mode each gyroscope sample also updates the camera track.
            GAMELib.OnUpdateCameraTrack();
        }
    }

    /**
     * Creates each missing object independently, so after onResume all three exist unless
     * construction fails. A RuntimeException stops the sequence and leaves the later objects null.
     */
    private void InitRecorder()
    {
        try
        {
            // m_kMediaRecorder
            if (m_kMediaRecorder == null)
            {
                // The state goes back to Stop only when a new recorder is built, which after every
                // pause ends any recording or playback state left from before.
                m_eMediaState = EMediaState.eMS_Stop;
                thisActivity.m_kMediaRecorder = new MediaRecorder();
            }

            // m_kMediaPlayer
            if (m_kMediaPlayer == null)
            {
                m_kMediaPlayer = new MediaPlayer();
            }

            // m_kRawPlayerRecorder
            if (m_kRawPlayerRecorder == null)
            {
                m_kRawPlayerRecorder = new PlayerRecorder();
            }
        }
        catch (RuntimeException e)
        {
            // Callers then see null objects and return early.
            Log.i("ChatRecorder", "InitRecorder Failed.");
        }
    }

    /**
     * Each object is released before its field is nulled; the media state is left as is until
     * InitRecorder resets it.
     */
    private void ReleaseRecoder()
    {
        if (m_kMediaRecorder != null)
        {
            m_kMediaRecorder.release();
            m_kMediaRecorder = null;
        }

        if (m_kMediaPlayer != null)
        {
            m_kMediaPlayer.release();
            m_kMediaPlayer = null;
        }

        if (m_kRawPlayerRecorder != null)
        {
            m_kRawPlayerRecorder.release();
            m_kRawPlayerRecorder = null;
        }
    }

    /**
     * Records only from the Stop state into the record folder: mono AAC in an MPEG-4 container at
     * 44.1 kHz and 32 kbps. On failure the recorder is reset and the state stays Stop.
     */
    public static void StartRecord(String strFileName)
    {
        if (thisActivity == null)
        {
            return;
        }

        if (thisActivity.m_eMediaState != EMediaState.eMS_Stop)
        {
            return;
        }

        MediaRecorder kMediaRecorder = thisActivity.m_kMediaRecorder;
        if (kMediaRecorder == null)
        {
            return;
        }

        String strFilePath = FileHandler.GetRecordFilePath() + strFileName;
        kMediaRecorder.setAudioSamplingRate(44100);
        kMediaRecorder.setAudioEncodingBitRate(32000);
        // MediaRecorder needs the audio source before the output format and the encoder after it,
        // so these calls keep that order.
        kMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        kMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        kMediaRecorder.setAudioChannels(1);
        kMediaRecorder.setOutputFile(strFilePath);
        kMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try
        {
            kMediaRecorder.prepare();
            kMediaRecorder.start();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            // Resetting returns the recorder to its idle state so the next StartRecord can
            // configure it again.
            kMediaRecorder.reset();
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            kMediaRecorder.reset();
            return;
        }

        // The state changes only after start succeeds.
        thisActivity.m_eMediaState = EMediaState.eMS_Record;
    }

    /**
     * Ignored unless recording. reset after stop leaves the recorder ready for the next
     * StartRecord.
     */
    public static void StopRecord()
    {
        if (thisActivity == null)
        {
            return;
        }

        if (thisActivity.m_eMediaState != EMediaState.eMS_Record)
        {
            return;
        }

        MediaRecorder kMediaRecorder = thisActivity.m_kMediaRecorder;
        if (kMediaRecorder == null)
        {
            return;
        }

        kMediaRecorder.stop();
        kMediaRecorder.reset();
        thisActivity.m_eMediaState = EMediaState.eMS_Stop;
    }

    /**
     * Refused while recording but allowed during playback, where reset restarts the player with
     * the new file. Nothing here listens for completion, so the state stays Play after the clip
     * ends until StopPlayRecord, and StartRecord refuses until then.
     */
    public static void PlayRecord(String strFileName)
    {
        if (thisActivity == null)
        {
            return;
        }

        if (thisActivity.m_eMediaState == EMediaState.eMS_Record)
        {
            return;
        }

        MediaPlayer kMediaPlayer = thisActivity.m_kMediaPlayer;
        if (kMediaPlayer == null)
        {
            return;
        }

        String strFilePath = FileHandler.GetRecordFilePath() + strFileName;
        // reset clears any earlier source so setDataSource is valid on every call.
        kMediaPlayer.reset();
        try
        {
            kMediaPlayer.setDataSource(strFilePath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        try
        {
            kMediaPlayer.prepare();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }

        kMediaPlayer.start();
        thisActivity.m_eMediaState = EMediaState.eMS_Play;
    }

    /**
     * Ignored unless playing; reset makes the player ready for the next PlayRecord.
     */
    public static void StopPlayRecord()
    {
        if (thisActivity == null)
        {
            return;
        }

        if (thisActivity.m_eMediaState != EMediaState.eMS_Play)
        {
            return;
        }

        MediaPlayer kMediaPlayer = thisActivity.m_kMediaPlayer;
        if (kMediaPlayer == null)
        {
            return;
        }

        kMediaPlayer.stop();
        kMediaPlayer.reset();
        thisActivity.m_eMediaState = EMediaState.eMS_Stop;
    }

    /**
     * Raw recording is separate from the MediaRecorder path and m_eMediaState. This method needs a
     * live instance.
     */
    public static void StartRawRecord()
    {
        PlayerRecorder kRawPlayerRecorder = thisActivity.m_kRawPlayerRecorder;
        if (kRawPlayerRecorder == null)
        {
            return;
        }

        kRawPlayerRecorder.StartRecord();
    }

    /**
     * Does nothing unless raw recording is active. The captured bytes go to native code before the
     * buffer is cleared, because the array comes from the recorder.
     */
    public static void StopRawRecord()
    {
        PlayerRecorder kRawPlayerRecorder = thisActivity.m_kRawPlayerRecorder;
        if (kRawPlayerRecorder == null)
        {
            return;
        }

        if (!kRawPlayerRecorder.IsRecording())
        {
            return;
        }

        byte[] pData = thisActivity.m_kRawPlayerRecorder.StopRecord();
        GAMELib.OnUpdateRecordData(pData, pData.length);
        thisActivity.m_kRawPlayerRecorder.ClearRecordBuffer();
    }

    /**
     * Plays nLen bytes of pData through the raw player.
     */
    public static void PlayRawRecord(byte[] pData, int nLen)
    {
        PlayerRecorder kRawPlayerRecorder = thisActivity.m_kRawPlayerRecorder;
        if (kRawPlayerRecorder == null)
        {
            return;
        }

        kRawPlayerRecorder.PlayRecord(pData, nLen);
    }

    /**
     * Stops raw playback only; MediaPlayer playback is untouched.
     */
    public static void StopPlayRawRecord()
    {
        PlayerRecorder kRawPlayerRecorder = thisActivity.m_kRawPlayerRecorder;
        if (kRawPlayerRecorder == null)
        {
            return;
        }

        kRawPlayerRecorder.StopPlayRecord();
    }

    /**
     * Saves an RGBA frame as a JPEG and returns the final file name, e.g. "shot" becomes "shot-" +
     * the time formatted as yyyy-MM-dd_hh:mm:ss + ".jpg". On failure the stack trace is printed
     * and the name is still returned.
     */
    public static String TakeScreenShot(String strFileName, byte[] aBuf, int nSize, int nWidth, int nHeight)
    {
        Date KNow = new Date();
        // hh is the 12-hour clock, so morning and evening shots on the same day at the same hour
        // share a name.
        String strDate = DateFormat.format("yyyy-MM-dd_hh:mm:ss", KNow).toString();
        strFileName = strFileName + "-"+ strDate+ ".jpg";
        String strSaveName = thisActivity.getResources().getString(R.string.app_name);

        FileOutputStream fos;
        String path;
        String strScanPath;
        try
        {
            // From Android Q the image goes through MediaStore into Pictures/<app name>; earlier
            // versions write a file there directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                ContentValues kValues = new ContentValues();
                kValues.put(MediaStore.MediaColumns.DISPLAY_NAME, strFileName);
                kValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, strFileName);
                kValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                kValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + strSaveName);
                Uri uri = thisActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, kValues);

                ParcelFileDescriptor pfd = thisActivity.getContentResolver().openFileDescriptor(uri, "rw");
                fos = new FileOutputStream(pfd.getFileDescriptor());
                strScanPath = uri.toString();
                // The path given to native code on Q and later is the content URI's path, not a
                // file system path.
                path     = uri.getPath();
            }
            else
            {
                String strDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" +strSaveName;

                File pathDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),strSaveName);
                // 如果不存在，就先创建一个文件夹
                if (!pathDirectory.exists())
                {
                    // mkdir creates only the last folder level, so the public Pictures directory
                    // itself must already exist.
                    pathDirectory.mkdir();
                }
                path   = strDirectory + "/" + strFileName;

                File KImageFile = new File(path);
                fos = new FileOutputStream(KImageFile);
                strScanPath = KImageFile.toString();
            }

            // The buffer must hold at least width × height × 4 bytes, e.g. 1280×720 needs
            // 3,686,400 bytes, or copyPixelsFromBuffer throws and the save fails.
            Bitmap KBmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);

            KBmp.copyPixelsFromBuffer(ByteBuffer.wrap(aBuf));
            // Quality 100 gives the largest, least compressed JPEG.
            KBmp.compress(Bitmap.CompressFormat.JPEG,100, fos);

            fos.flush();
            fos.close();

            //Pass full path to native
            GAMELib.OnTakeScreenShotFullFileName(path);
            //Let the media scanner pick up the image
            MediaScannerConnection.scanFile(thisActivity, new String[]{strScanPath}, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return strFileName;
    }

    /**
     * Runs only when the activity was started with a data URI. Whatever the host, it rewrites
     * mobilepack/data/dalrovel.ini, and for hosts other than "ChangeIP" the file is left empty.
     */
    public void CheckUrlScheme()
    {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null)
        {
            String host = uri.getHost();

            String login = "";
            String patch = "";
            String file = "";
            String apptoken = "";

            // The host comparison is case-sensitive.
            if (host.equals("ChangeIP"))
            {
                String patchIP = uri.getQueryParameter("PatchIP");
                String patchDir = uri.getQueryParameter("PatchDir");
                String patchFile = uri.getQueryParameter("PatchFile");
                String loginIP = uri.getQueryParameter("LoginIP");
                String appgrdToken = uri.getQueryParameter("appgrdToken");

                // Every value has CR and LF stripped so it stays on its own "key=value" line.
                if (loginIP != null && loginIP.length() > 0)
                {
                    login = "login=" + loginIP.replaceAll("[\r\n]", "") + "\r\n";
                }

                if (appgrdToken != null && appgrdToken.length() > 0)
                {
                    apptoken = "apptoken=" + appgrdToken.replaceAll("[\r\n]", "") + "\r\n";
                }

                if (patchIP != null && patchIP.length() > 0 && patchDir != null && patchDir.length() > 0 && patchFile != null && patchFile.length() > 0)
                {
                    patch = "patch=http://" + patchIP.replaceAll("[\r\n]", "") + "\r\n";
                    file = ("file=/" + patchDir + "/" + patchFile).replaceAll("[\r\n]", "") + "\r\n";
                }
            }

            try
            {
                // The directory is created if missing, so the ini file can be written on a first
                // run.
                String strPath = FileHandler.RESOURCE_PATH + "mobilepack/" + "data/";
                File KPath = new File(strPath);

                if (!KPath.exists())
                {
                    KPath.mkdirs();
                }

                String filepath = strPath + "dalrovel.ini";
                File KFile = new File(filepath);

                // The file is deleted and recreated, so lines from an earlier launch never
                // survive.
                if (KFile.exists())
                {
                    KFile.delete();
                }

                KFile.createNewFile();

                FileOutputStream K_FOS = new FileOutputStream(KFile);

                // Lines are written in a fixed order: patch, file, login, apptoken.
                if (patch.length() > 0)
                {
                    K_FOS.write(patch.getBytes());
                }

                if (file.length() > 0)
                {
                    K_FOS.write(file.getBytes());
                }

                if (login.length() > 0)
                {
                     K_FOS.write(login.getBytes());
                }

                if (apptoken.length() > 0)
                {
                     K_FOS.write(apptoken.getBytes());
                }

                K_FOS.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as OpenAPKUpdate except that the fallback store address uses https.
     */
    public static void UpdateApp(String strWebPage)
    {
        final String appPackageName = thisActivity.getPackageName(); // getPackageName() from Context or Activity object
        String webAddr = strWebPage;
        if (webAddr.isEmpty())
        {
            webAddr = "https://play.google.com/store/apps/details?id=" + appPackageName;
        }
        try
        {
            thisActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webAddr)));
        }
        catch (ActivityNotFoundException anfe)
        {
            Log.e("UpdateApp", anfe.toString());
        }
    }

    /**
     * Every permission result is passed to both SDKs as well as the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JXLSDKMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GVoiceSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stops at the first permission not granted; the flag ends up false only when every listed
     * permission is granted.
     */
    public void ShowPermissionExplain()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            String[] permissions = thisActivity.getResources().getStringArray(R.array.xlpermissions_array);
            m_bIsPermissionExplain = false;
            for (int i = 0; i< permissions.length; i++)
            {
                if( thisActivity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED)
                {
                    m_bIsPermissionExplain = true;
                    return;
                }
            }
        }
    }

    /**
     * Reads through thisActivity, so it must run after onCreate has set it. A failed lookup only
     * prints the stack trace and leaves the earlier values.
     */
    public void GetPackageInfo()
    {
        try
        {
            PackageInfo packageInfo = thisActivity.getPackageManager().getPackageInfo(thisActivity.getPackageName(),0);
            m_kPackageVersion = packageInfo.versionName;
            m_nTargetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            // The int versionCode also feeds the standard OBB name, e.g.
            // "main.<code>.<package>.obb".
            m_nVersionCode = packageInfo.versionCode;
            m_kPackageName = packageInfo.packageName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call from any thread; the toast is built on the UI thread.
     */
    public static void ShowToast(final String strText)
    {
        thisActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(thisActivity,strText,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Values 0 to 1 set this window's brightness; a negative value such as -1 returns control to
     * the system setting.
     */
    public static void SetScreenBrightness(final float fBrightness)
    {
        thisActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Window window = thisActivity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = fBrightness;
                window.setAttributes(lp);
            }
        });
    }

    // Reads the brightness on the UI thread; returns the last value read
    public static float GetScreenBrightness()
    {
        // runOnUiThread runs at once when already on the UI thread, so there the fresh value is
        // returned. From another thread the runnable runs later, and the return is the previous
        // reading (-1 on the first call).
        thisActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                WindowManager.LayoutParams lp = thisActivity.getWindow().getAttributes();
                thisActivity.m_fBrightness = lp.screenBrightness;
            }
        });
        return thisActivity.m_fBrightness;
    }

    /**
     * Goes through the local broadcast so the view is resized on the main thread; the receiver in
     * onCreate does the work.
     */
    public static void SetFixedScreenSize(int nWidth, int nHeight, int nFixedWidth, int nFixedHeight)
    {
        Intent intent = new Intent("intentKey");
        intent.putExtra("method", "SetFixedScreenSize");
        intent.putExtra("width", nWidth);
        intent.putExtra("height", nHeight);
        intent.putExtra("fixed_width", nFixedWidth);
        intent.putExtra("fixed_height", nFixedHeight);
        // Uses the application context, so the broadcast reaches the receiver registered with this
        // activity.
        LocalBroadcastManager.getInstance(thisActivity.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Only sets GAMEView's static pause flag.
     */
    public static void SetPauseEGL(boolean bEnable)
    {
        GAMEView.ENABLEPAUSE = bEnable;
    }

    /**
     * Holds the last mobile signal level as a percentage; service-state changes are only logged.
     */
    public class PhoneStateMonitor extends PhoneStateListener
    {
        public int m_nSignalStrength;

        @Override
        public void onSignalStrengthsChanged(SignalStrength asignalStrength)
        {
            super.onSignalStrengthsChanged(asignalStrength);
            // getLevel returns 0 to 4, so level 3 gives 3 / 4 × 100 = 75.
            float fPercentage = (asignalStrength.getLevel() / 4.0f) * 100.0f;
            m_nSignalStrength = (int)fPercentage;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState)
        {
            super.onServiceStateChanged(serviceState);

            // Service states not listed, if any, are ignored.
            switch (serviceState.getState())
            {
                case ServiceState.STATE_EMERGENCY_ONLY:
                    Log.d(TAG, "3G STATUS : STATE_EMERGENCY_ONLY");
                    break;

                case ServiceState.STATE_IN_SERVICE:
                    Log.d(TAG, "3G STATUS : STATE_IN_SERVICE");
                    break;

                case ServiceState.STATE_OUT_OF_SERVICE:
                    Log.d(TAG, "3G STATUS : STATE_OUT_OF_SERVICE");
                    break;

                case ServiceState.STATE_POWER_OFF:
                    Log.d(TAG, "3G STATUS : STATE_POWER_OFF");
                    break;
            }
        }
    }

    public static void OnLogin()
    {
    }

    /**
     * Always reports that the order may start.
     */
    public static boolean PlatformStoreOrderStart(String strProductID)
    {
        return true;
    }

    public static void PlatformStoreOrderEnd(String strString)
    {
    }

    public static void PlatformStoreOrderRetry()
    {
    }

    /**
     * Needs a live instance; a CBuglyNotify is passed as the notifier.
     */
    public static void InitBugly()
    {
        BuglySDK.Init(thisActivity,new CBuglyNotify());
    }

    /**
     * Sets up the Java crash path before loading the native crash handler.
     */
    public static void InitCrashRpt()
    {
        CrashHandler.getInstance().initPath();
        GAMELib.OnLoadNativeCrashHandler();
    }

    /**
     * Also stores the result in m_kDeviceID2.
     */
    public static String GetDeviceID2()
    {
        return GetDeviceID_inner(thisActivity);
    }

    /**
     * Combines a hardware serial, or ANDROID_ID when the serial reads "unknown", with "+" and the
     * model, then turns whitespace into underscores. E.g. serial "unknown", ANDROID_ID "a1b2" and
     * model "X 5" give "a1b2+X_5".
     */
    public static String GetDeviceID_inner(Activity activity)
    {
        String szImei = "";

        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            szImei = Build.SERIAL;
            // A null activity keeps the "unknown" serial, since ANDROID_ID needs a content
            // resolver.
            if (activity != null && szImei.equalsIgnoreCase(Build.UNKNOWN))
            {
                szImei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        else
        {
            szImei = getMacAddr2();
        }

        // If ANDROID_ID came back null, string concatenation turns it into "null" here.
        szImei += "+" + Build.MODEL;

        szImei = szImei.replaceAll("\\s", "_");

        m_kDeviceID2 = szImei;
        return m_kDeviceID2;
    }

    /**
     * Reads the MAC of the "wlan0" interface only. Bytes are printed in hex without zero padding,
     * so 0x0A becomes "a". An interface without a hardware address gives "", and no wlan0 or any
     * exception gives a fixed string.
     */
    public static String getMacAddr2()
    {
        try
        {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all)
            {
                //it is required to filter wlan data only
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null)
                {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }

                // Removes the trailing colon left by the loop.
                if (res1.length() > 0)
                {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Free space in bytes as block size × available blocks, both long, so large volumes do not
     * overflow, e.g. 4096 × 1,000,000 = 4,096,000,000. An unmounted volume reports 0.
     */
    public static long GetSDCardFreeSpace()
    {
        long lFreespace = 0L;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            StatFs KFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = KFs.getBlockSize();
            long availableBlocks = KFs.getAvailableBlocks();
            lFreespace = blockSize * availableBlocks;
            Log.i(TAG,"GetSDCardFreeSpace :" + lFreespace);
        }
        return lFreespace;
    }

    /**
     * Until this runs, SetVibrate does nothing.
     */
    public void InitVibrator()
    {
        m_kVibratorMgr = (Vibrator) GAMEActivity.this.getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * From API 26 the amplitude is used and must be 1 to 255 or DEFAULT_AMPLITUDE (-1), with a
     * positive duration, or createOneShot throws. Older versions ignore the amplitude.
     */
    public static void SetVibrate(int nTimeInterval, int nAmplitude)
    {
        if (m_kVibratorMgr == null)
        {
            return;
        }

        // Vibrate the phone for the given time interval in different platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            m_kVibratorMgr.vibrate(VibrationEffect.createOneShot(nTimeInterval,nAmplitude));
        }
        else
        {
            m_kVibratorMgr.vibrate(nTimeInterval);
        }
    }

    /**
     * Copies each asset in pack/data/movies to mobilepack/data/movies only when the target file is
     * missing, so existing files are never refreshed. An IOException stops the remaining copies.
     */
    private void InitMoviesData()
    {
        String strPackFile = FileHandler.RESOURCE_PATH + "mobilepack/" + "data/movies/";

        File KPath = new File(strPackFile);
        if (!KPath.exists()) {
            KPath.mkdirs();
        }

        String fileName;
        String infile;
        try {
            String[] dataFiles = getResources().getAssets().list("pack/data/movies");
            for (int dataFilesIndex = 0; dataFilesIndex < dataFiles.length; dataFilesIndex++) {
                fileName = dataFiles[dataFilesIndex];
                infile = "pack/data/movies" + File.separator + fileName;

                String outFile = strPackFile + File.separator + fileName;
                File f = new File(outFile);

                // The existence check makes later launches skip files already copied.
                if (!f.exists()) {
                    Log.e("tag", "=========" +
                            " assets: " + "pack/data/movies" +
                            "  filename: " + fileName +
                            " infile: " + infile +
                            " outFile: "+ outFile );
                    // Streams through a 1 KB buffer so large movies are never held in memory
                    // whole.
                    InputStream ins = getAssets().open(infile);
                    OutputStream outs = new FileOutputStream(outFile);
                    int byteCount;
                    byte[] buffer = new byte[1024];
                    while ((byteCount = ins.read(buffer)) != -1) {
                        outs.write(buffer, 0, byteCount);
                    }
                    ins.close();
                    outs.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("InitMoviesData", "InitMoviesData done.");
    }

    /**
     * Any editor action, such as Done or Enter, commits the text and closes the box. Returning
     * false leaves the event to default handling as well.
     */
    public class EditTextActionListener implements TextView.OnEditorActionListener
    {
        GAMEView m_kGameView;

        public EditTextActionListener(GAMEView view)
        {
            m_kGameView = view;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            ApplyText();
            HideEdit();
            return false;
        }
    }

    /**
     * Runs on the UI thread from ShowEdit's post. It activates and fills the box, chooses the
     * keyboard for the input type, forces the keyboard open and shows the system bars when the
     * keyboard is not full screen.
     */
    public class ShowEditRunnable implements Runnable
    {
        EditText kEditText;
        int nKeyBoardType;
        String kEditShowText;

        public ShowEditRunnable(EditText kEditText, int nKeyBoardType, String kEditShowText)
        {
            this.kEditText = kEditText;
            this.nKeyBoardType = nKeyBoardType;
            this.kEditShowText = kEditShowText;
        }

        public void run()
        {
            // Activating first makes SetFullScreen return early while the keyboard is up.
            kEditText.setActivated(true);
            kEditText.setVisibility(View.VISIBLE);
            // setText passes through TextWatcherEx with the new keyboard type, so a default longer
            // than the limit is trimmed right away.
            kEditText.setText(kEditShowText);

            switch (nKeyBoardType)
            {
                case GAMELib.INPUT_TYPE_ACCOUNT:
                    // setInputType, unlike setRawInputType, also sets the key listener and
                    // transformation, which is what masks passwords.
                    kEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                    break;
                case GAMELib.INPUT_TYPE_PASSWORD:
                    kEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case GAMELib.INPUT_TYPE_TEXT:
                case GAMELib.INPUT_TYPE_SERIAL:
                case GAMELib.INPUT_TYPE_USERNAME:
                    kEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case GAMELib.INPUT_TYPE_ID:
                    // setRawInputType changes only the keyboard requested; digit filtering is done
                    // by TextWatcherEx.
                    kEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case GAMELib.INPUT_TYPE_NUM:
                    kEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case GAMELib.INPUT_TYPE_PHONE:
                    kEditText.setRawInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                default:
                    kEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                    break;
            }
            kEditText.requestFocus();
            GAMELib.m_kInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            // Forcing the toggle opens the keyboard even when the implicit request below would be
            // ignored.
            GAMELib.m_kInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            GAMELib.m_kInputMethodManager.showSoftInput(kEditText, InputMethodManager.SHOW_IMPLICIT);
            // Selecting all lets the first keystroke replace the default text.
            kEditText.selectAll();

            // Show the system bars while the soft keyboard is not fullscreen
            if (!GAMELib.m_kInputMethodManager.isFullscreenMode() &&
                Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            {
                // The bars are shown only when the keyboard leaves part of the window visible.
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            // On API 30 exactly the insets controller also shows the bars, matching the hide in
            // SetFullScreen.
            if (!GAMELib.m_kInputMethodManager.isFullscreenMode() &&
                Build.VERSION.SDK_INT == Build.VERSION_CODES.R)
            {
                getWindow().getDecorView().
                getWindowInsetsController().show(
                WindowInsets.Type.statusBars() |
                WindowInsets.Type.navigationBars());
            }
        }
    }

    public void SetARMode(boolean bOn)
    {
    }

    /**
     * Back reaches this view before the keyboard handles it.
     */
    public class KeyBackEditText extends EditText
    {
        public KeyBackEditText(Context context)
        {
            super(context);
        }

        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event)
        {
            // With a handler present, Back ends text input through the same message as
            // EndTextInput and is consumed; otherwise it gets normal handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && GAMELib.m_kGameActivityHandler != null)
            {
                GAMELib.m_kGameActivityHandler.sendEmptyMessage(GameActivityHandler.GAH_MSGID_END_TEXT_INPUT);
                return true;
            }

            return super.dispatchKeyEventPreIme(event);
        }
    }

    /**
     * Queued on the GL thread by ApplyText, so the renderer gets text on its own thread.
     */
    public class TextInputRunnable implements Runnable
    {
        GAMEView.Renderer m_kRenderer;
        int m_nStatus;
        byte[] m_ktext;

        public TextInputRunnable(GAMEView.Renderer kRenderer, int nStatus, byte[] ktext)
        {
            m_kRenderer = kRenderer;
            m_nStatus = nStatus;
            m_ktext = ktext;
        }

        /**
         * The text is always marked UTF-8, matching the encoding in ApplyText; the bytes can be
         * null for empty input.
         */
        public void run()
        {
            if (m_kRenderer != null)
            {
                m_kRenderer.OnTextInput(m_nStatus, GAMELib.ENCODE_UTF8, m_ktext);
            }
        }
    }

    /**
     * Limits input by keyboard type. Edits made inside afterTextChanged fire the watcher again, so
     * each trim is checked again on re-entry.
     */
    public class TextWatcherEx implements TextWatcher
    {
        GAMEView m_kGameView;

        public TextWatcherEx(GAMEView view)
        {
            m_kGameView = view;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Empty text, including the clear in HideEdit, skips all checks.
            if (s.length() == 0)
            {
                return;
            }

            //A leading "\n" is not wanted, clear the text.
            if (s.charAt(0) == '\n')
            {
                s.clear();
                return;
            }

            // Number and ID input keep at most 10 characters and drop a last character that is not
            // a digit, e.g. "12a" becomes "12". Only the last character is checked, so pasted text
            // is checked one re-entry at a time.
            if (m_nKeyBoardType == GAMELib.INPUT_TYPE_ID || m_nKeyBoardType == GAMELib.INPUT_TYPE_NUM)
            {
                //Number input: limit the length and keep digits only
                if (s.length() > CHARACTERID_LENGTH)
                {
                    // Trims to 10 characters before the digit check.
                    s.delete(CHARACTERID_LENGTH,s.length());
                }

                // The check runs on the possibly shortened text.
                if (    s.charAt(s.length() - 1) < '0' ||
                    s.charAt(s.length() - 1) > '9')
                {
                    //delete the last inputted character
                    s.delete(s.length() - 1, s.length());
                }

                return;
            }

            //we can't limit by length directly, because non-ASCII characters count as two
            if (m_nKeyBoardType == GAMELib.INPUT_TYPE_USERNAME)
            {
                // Count is rebuilt from zero on each change. Printable ASCII from 0x20 to 0x7F
                // counts 1, anything else 2.
                m_nInputTextLimitCount = 0;
                if (s.length() > USERNAME_LENGTH)
                {
                    s.delete(USERNAME_LENGTH,s.length());
                }

                // E.g. 14 ASCII letters plus one two-unit char make 16 and are kept; a second
                // two-unit char makes 18, the last char is removed, and the re-entry recounts 16.
                for (int i=0; i< s.length(); i++)
                {
                    if (s.charAt(i) >= 0x20 && s.charAt(i) <= 0x7F)
                    {
                        m_nInputTextLimitCount += 1;
                    }
                    else
                    {
                        m_nInputTextLimitCount += 2;
                    }
                }

                // Only one character goes per pass; the deletion fires the watcher again, which
                // repeats until the count is within the limit.
                if (m_nInputTextLimitCount > USERNAME_LENGTH)
                {
                    s.delete(s.length() - 1, s.length());
                }
            }
            else if (m_nKeyBoardType == GAMELib.INPUT_TYPE_SERIAL)
            {
                // Same weighted rule as usernames, capped at SERIAL_LENGTH.
                m_nInputTextLimitCount = 0;
                if (s.length() > SERIAL_LENGTH)
                {
                    s.delete(SERIAL_LENGTH,s.length());
                }

                for (int i=0; i< s.length(); i++)
                {
                    if (s.charAt(i) >= 0x20 && s.charAt(i) <= 0x7F)
                    {
                        m_nInputTextLimitCount += 1;
                    }
                    else
                    {
                        m_nInputTextLimitCount += 2;
                    }
                }

                if (m_nInputTextLimitCount > SERIAL_LENGTH)
                {
                    s.delete(s.length() - 1, s.length());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        /**
         * All edits to the text happen in afterTextChanged; this callback logs and recounts
         * username units only.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            Log.i("afterTextChanged", s.length() + " : " + s.toString());

            if (s.length() == 0)
            {
                return;
            }

            // The number and ID branches have no effect apart from returning before the username
            // count.
            if (m_nKeyBoardType == GAMELib.INPUT_TYPE_NUM)
            {
                if ((s.charAt(s.length() - 1) >= '0') ||
                    (s.charAt(s.length() - 1) >= '0'))
                {

                }
                return;
            }

            if (m_nKeyBoardType == GAMELib.INPUT_TYPE_ID)
            {
                if((s.charAt(s.length() - 1) >= '0' &&
                    s.charAt(s.length() - 1) <= '9') ||
                    s.length() <= CHARACTERID_LENGTH)
                {

                }
                return;
            }

            if (m_nKeyBoardType == GAMELib.INPUT_TYPE_USERNAME)
            {
                m_nInputTextLimitCount = 0;
                for (int i=0; i< s.length(); i++)
                {
                    if (s.charAt(i) >= 0x20 && s.charAt(i) <= 0x7F)
                    {
                        m_nInputTextLimitCount +=1;
                    }
                    else
                    {
                        m_nInputTextLimitCount +=2;
                    }
                }

                if (m_nInputTextLimitCount > USERNAME_LENGTH)
                {

                }
            }
        }
    }

    /**
     * Implemented by m_kLocationResult; the context calls UpdateLocation from its timer thread,
     * sometimes with null.
     */
    public static abstract class LocationResult
    {
        public abstract void UpdateLocation(Location location);
    }

    /**
     * Manages one location session. Enabling registers both providers on the UI thread and starts
     * a Timer that polls the last known fixes; disabling cancels the timer and removes the
     * listeners.
     */
    class CLocationContext
    {
        private LocationManager m_kLocateMgr;
        public LocationResult m_kLocateResult;
        private boolean m_bEnable;

        /**
         * Starts disabled with no timer.
         */
        public CLocationContext(LocationManager kLocateMgr, LocationResult kLocateResult)
        {
            m_kLocateMgr = kLocateMgr;
            m_kLocateResult = kLocateResult;
            m_bEnable = false;
        }

        /**
         * Ignores calls that repeat the current state, so balanced pause and resume calls cannot
         * stack timers or registrations.
         */
        public void SetEnable(boolean bEnable)
        {
            if (bEnable == m_bEnable)
            {
                return;
            }

            // The flag changes before the manager check, so IsEnabled reports the request even
            // without a location manager.
            m_bEnable = bEnable;

            if (m_kLocateMgr == null)
            {
                return;
            }

            if (bEnable)
            {
                // requestLocationUpdates with a listener needs a Looper thread, so registration
                // runs on the UI thread even when EnableLocate comes from native code.
                thisActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // A provider that throws on the check is treated as disabled.
                            m_bGpsEnabled = m_kLocateMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        }
                        catch (Exception ex)
                        {

                        }

                        //try to get network way for locating.
                        try
                        {
                            m_bNetworkEnabled = m_kLocateMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        }
                        catch (Exception ex)
                        {

                        }

                        if (m_bNetworkEnabled)
                        {
                            // Network updates every 1 s and GPS every 2 s, both with no minimum
                            // distance. The listeners ignore the fixes; registering keeps the
                            // providers updating what the timer reads.
                            m_kLocateMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListenerNetwork);
                        }

                        if (m_bGpsEnabled)
                        {
                            m_kLocateMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2*1000, 0, locationListenerGps);
                        }

                        // Cancelling the previous timer keeps a re-enable from leaving two pollers
                        // running.
                        if (timerScheulde != null)
                        {
                            timerScheulde.cancel();
                        }

                        timerScheulde = new Timer();
                        // First poll after 1 s, then every 5 s.
                        timerScheulde.schedule(new CGetLastLocation(),1000,5000);
                    }
                });
            }
            else
            {
                // Disabling is also posted to the UI thread, so it runs in order after a pending
                // enable.
                thisActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (timerScheulde != null)
                        {
                            timerScheulde.cancel();
                        }

                        m_kLocateMgr.removeUpdates(locationListenerNetwork);
                        m_kLocateMgr.removeUpdates(locationListenerGps);
                    }
                });
            }
        }

        public boolean IsEnabled()
        {
            return m_bEnable;
        }

        //flags for GPS or network status
        boolean m_bGpsEnabled = false;
        /**
         * Read by the timer thread to decide which providers to poll.
         */
        boolean m_bNetworkEnabled = false;

        //timer that polls the last known location
        Timer timerScheulde = null;

        //Listening to GPS, the callbacks are not used
        LocationListener locationListenerGps = new LocationListener()
        {
            public void onLocationChanged(Location location) {}
            public void onProviderDisabled(String provider) {}
            public void onProviderEnabled(String provider) {}
            public void onStatusChanged(String provider, int status, Bundle extras) {}
        };

        // Listening to network, the callbacks are not used
        LocationListener locationListenerNetwork = new LocationListener()
        {
            public void onLocationChanged(Location location) {}
            public void onProviderDisabled(String provider) {}
            public void onProviderEnabled(String provider) {}
            public void onStatusChanged(String provider, int status, Bundle extras) {}
        };

        //here we can get the last location
        class CGetLastLocation extends TimerTask
        {
            /**
             * Holds the chosen fix only for the length of one run and is reset to null at the end.
             */
            Location cachelocate;

            /**
             * Runs on the Timer's own background thread, so UpdateLocation and the native call
             * behind it also run off the UI thread.
             */
            @Override
            public void run()
            {
                //set when not both locations are available
                boolean CacheLocationIsLatest = false;

                Location locationGps = null;
                if (m_bGpsEnabled) {
                    locationGps = m_kLocateMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                Location locationNetwork = null;
                if (m_bNetworkEnabled) {
                    locationNetwork = m_kLocateMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                //if there are both location messages, we will just get the latest one
                if (locationGps != null && locationNetwork != null)
                {
                    // When both fixes exist the newer one wins, e.g. GPS time 1000 and network
                    // time 1500 give the network fix.
                    if (locationGps.getTime() > locationNetwork.getTime())
                    {
                        cachelocate = locationGps;
                    }
                    else
                    {
                        cachelocate = locationNetwork;
                    }

                    // The flag false means the choice is already made and the single-source steps
                    // below are skipped.
                    CacheLocationIsLatest = false;
                }

                else
                {
                    // With one or no fix, the steps below pick whichever exists. With none, null
                    // reaches the callback, which ignores it.
                    CacheLocationIsLatest = true;
                }

                //otherwise use whichever one is available
                if (locationGps != null && CacheLocationIsLatest)
                {
                    cachelocate = locationGps;
                }

                if (locationNetwork != null && CacheLocationIsLatest)
                {
                    cachelocate = locationNetwork;
                }

                //report the location
                m_kLocateResult.UpdateLocation(cachelocate);

                //clear the cached location
                cachelocate = null;
            }
        }
    }

    /**
     * Wraps one sensor type with a requested flag kept separately from pause and resume. The
     * sensor is registered only when the call enables it, the game has requested it and the device
     * has it.
     */
    class CSensorContext
    {
        private SensorEventListener m_kListener;
        private SensorManager m_kSensorMgr;
        private boolean m_bEnable;
        private int m_nSensorType;

        public CSensorContext(SensorEventListener kListener, SensorManager kSensorMgr, int nSensorType)
        {
            m_kListener = kListener;
            m_kSensorMgr = kSensorMgr;
            m_nSensorType = nSensorType;
            m_bEnable = false;
        }

        /**
         * Non-forced calls, from EnableSensor, update the requested flag. Forced calls, from pause
         * and resume, leave it alone, e.g. a gyroscope the game enabled is unregistered on pause
         * and registered again on resume, while a never-enabled accelerometer stays off.
         */
        public void SetEnable(boolean bEnable, boolean bForced)
        {
            if(!bForced)
            {
                m_bEnable = bEnable;
            }

            // The sensor is looked up on every call, so a missing one gives null here each time.
            Sensor kSensor = m_kSensorMgr.getDefaultSensor(m_nSensorType);
            int nSampling = SensorManager.SENSOR_DELAY_NORMAL;
            // The gyroscope samples at the UI rate, faster than NORMAL, for camera tracking.
            if (m_nSensorType == Sensor.TYPE_GYROSCOPE)
            {
                //Gyro sampling rate
                nSampling = SensorManager.SENSOR_DELAY_UI;
                if (kSensor == null)
                {
                    // Native code is told there is no gyroscope on every enable or disable call
                    // for that type.
                    GAMELib.SetNoGryoSensor(true);
                }
            }

            if (bEnable && m_bEnable && kSensor != null)
            {
                m_kSensorMgr.registerListener(m_kListener, kSensor, nSampling);
            }
            else
            {
                // Unregistering is used for every other case, including a forced enable of a
                // sensor the game never requested.
                m_kSensorMgr.unregisterListener(m_kListener, kSensor);
            }
        }

        public Sensor GetSensor()
        {
            return m_kSensorMgr.getDefaultSensor(m_nSensorType);
        }

        public int GetSensorType()
        {
            return m_nSensorType;
        }

        public boolean IsEnabled()
        {
            return m_bEnable;
        }
    }

    /**
     * Keeps the last raw EXTRA_LEVEL, or 0 when the extra is missing; read through
     * GetBatteryLevel.
     */
    public class BatteryReceiver extends BroadcastReceiver
    {
        public int m_nLevel;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            m_nLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
    }

    /**
     * States for the MediaRecorder and MediaPlayer path; raw recording keeps its own state.
     */
    public enum EMediaState
    {
        eMS_Stop,
        eMS_Play,
        eMS_Record
    }

    /**
     * Called from onCreate after thisActivity is set and after JXLSDKMgr.Init, so the crash
     * handler gets the live activity and the device id.
     */
    public void InitCrachHandler()
    {
        // 取得UncaughtExceptionHandler
        CrashHandler.init(thisActivity);
        CrashHandler.setDeviceID(JXLSDKMgr.getDeviceID());
    }
}
