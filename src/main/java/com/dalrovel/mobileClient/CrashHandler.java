/*
 * Gathers crash details into one shared static Bundle and, on a Java or native crash, starts
 * CrashHandlerActivity with it. init must run first: it creates the single instance, which
 * installs itself as the default uncaught exception handler and keeps the previous one. Static
 * setters and initPath fill the Bundle, crashes add the call stack, and onCrashed starts the
 * activity.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalrovel.Util.XlUtil;

import java.io.File;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static String GOOGLEBREAK_DIR = "";
    
    private Activity mActivity;
    
    private static Bundle m_bundle;   
    
    /**
     * A new instance always has a null mDefaultHandler here, so construction always records the
     * previous handler and installs this one.
     */
    private CrashHandler(Activity activity){
        set(activity);
        if (mDefaultHandler == null) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }
    
    private static CrashHandler msSingletonInstance = null;
    public static CrashHandler getInstance() {
        return msSingletonInstance;
    }

    /**
     * Later calls keep the installed handler and only replace the Activity used to read resources
     * and start the report.
     */
    public static void init(Activity activity){
        if(msSingletonInstance == null) {
            msSingletonInstance = new CrashHandler(activity);
        } else {
            msSingletonInstance.set(activity);
        }
    }

    public static void setDeviceID(String deviceID){
        CrashHandler.setBundleInfo("m_DeviceID", deviceID);
    }

    public static void setGLInfo(String glInfo){
        CrashHandler.setBundleInfo("m_GLInfo", glInfo);
    }

    private void set(Activity activity){
        this.mActivity = activity;
    }
    /**
     * The first call creates the Bundle and seeds three default keys by calling itself; the Bundle
     * is then non-null, so the recursion stops, and the caller's key is written last. Example: a
     * first setDeviceID("abc") leaves m_Account "null", m_CommderCrashTag "", m_Houdini "" and
     * m_DeviceID "abc".
     */
    private static void setBundleInfo(String key, String value) {
        if(m_bundle == null) {
            m_bundle = new Bundle();
            setBundleInfo("m_Account", "null");
            setBundleInfo("m_CommderCrashTag", "");
            setBundleInfo("m_Houdini", "");
        }
        
        m_bundle.putString(key, value);
    }
    
    /**
     * Example: account 42, isCommandCrash true and hasHoudini false store "42", "X" and "NO". With
     * no instance there is no Activity to start the report from, so the process is killed with
     * exit status 10.
     */
    public static void nativeCrashed(String dump, int account, boolean isCommandCrash, boolean hasHoudini) {
    	Log.e(TAG, "CrashHandler.nativeCrashed.");
    	
        if(msSingletonInstance != null) {
            CrashHandler.setBundleInfo("m_Account", Integer.toString(account));
            CrashHandler.setBundleInfo("m_CommderCrashTag", (isCommandCrash? "X":""));
            CrashHandler.setBundleInfo("m_Houdini", (hasHoudini? "YES":"NO"));
            CrashHandler.setBundleInfo("m_CallStack", dump);
            msSingletonInstance.onCrashed();
        } else {
            Log.e(TAG, "CrashHandler.nativeCrashed : msSingletonInstance == null");
            android.os.Process.killProcess(android.os.Process.myPid()); 
            System.exit(10); 
        }
    }
    
    /**
     * Needs init first, since it reads resources through mActivity; GOOGLEBREAK_DIR stays empty
     * until this call, so the cleanup runs only after it is set.
     */
    public void initPath() {
    	GOOGLEBREAK_DIR = FileHandler.RESOURCE_PATH + "mobilepack/googlebreak";
    	
    	CrashHandler.setBundleInfo("RESOURCE_PATH", FileHandler.RESOURCE_PATH);
    	CrashHandler.setBundleInfo("ASSETS_PATH", "mobilepack");
    	CrashHandler.setBundleInfo("GOOGLEBREAK_DIR", GOOGLEBREAK_DIR);
        String crashReportDir = mActivity.getResources().getString(XlUtil.GetResourseIdByName(mActivity.getPackageName(), "string", "crash_report_dir"));
        CrashHandler.setBundleInfo("m_WorkDir", crashReportDir + "/");
        
        deleteBreakpadDir();
    }
    
    /**
     * Returns false when nothing exists at the path; otherwise deletes only the plain files
     * directly inside, leaving subdirectories untouched.
     */
    public static boolean deleteBreakpadDir() {
        File dirBreakPad =  new File(GOOGLEBREAK_DIR);
        if (!dirBreakPad.exists() && !dirBreakPad.isDirectory()) {
            // not a directory
            return false;
        } else {
            File[] fileList = dirBreakPad.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                File subFile = fileList[i];
                if (subFile.isDirectory()) {
                    continue;
                }

                subFile.delete();
            }
        }
        
        return true;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is started before the previous handler runs; after it returns, the process is
        // killed two seconds later.
        handleException(ex);
        
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } 
        try {   
            Thread.sleep(2000);   
        } catch (InterruptedException e) {   
            ;
        } 
        android.os.Process.killProcess(android.os.Process.myPid()); 
        System.exit(10);       
    }

    private Thread.UncaughtExceptionHandler mDefaultHandler = null;

    public boolean handleException(java.lang.Throwable ex) {
        // Only the direct cause is written, and its header appears even when there is none; the
        // text replaces any earlier m_CallStack, and the result is always true.
        StringBuffer sb = new StringBuffer();
        sb.append(ex.toString());

        StackTraceElement[] elements = ex.getStackTrace();       
        sb.append("\n\n");       
        sb.append("--------- Stack trace ---------\n\n"); 
        for (int i = 0; i < elements.length; i++) {
            sb.append("    ");
            sb.append(elements[i].toString());
            sb.append("\n");
        }
        sb.append("-------------------------------\n\n");

        sb.append("--------- Cause ---------\n\n");      
        Throwable cause = ex.getCause();       
        if (cause != null) {
            sb.append(cause.toString());
            sb.append("\n\n");
            elements = cause.getStackTrace();       
            for (int i = 0; i < elements.length; i++) {
                sb.append("    ");
                sb.append(elements[i].toString());
                sb.append("\n");
            }
        }
        CrashHandler.setBundleInfo("m_CallStack", sb.toString());

        Log.e(TAG, sb.toString());
        
        onCrashed();
    	mActivity.finish();

        return true;
    }
    
    private void onCrashed() {
    	Log.e(TAG, "CrashHandler.onCrashed.");
    	// Any Throwable from starting the report is logged and swallowed so the caller's shutdown
    	// steps still run.
    	try {
    		this.createUploadPromtAlert();
    	} catch(Throwable e) {
    		Log.e(TAG, "CrashHandler.onCrashed.Error.", e);
    	}
    	Log.e(TAG, "CrashHandler.onCrashed.exit");
    }

    private void createUploadPromtAlert(){
        // The whole shared Bundle goes in as extras, so every key set so far reaches the report
        // activity.
        Intent intent = new Intent(mActivity.getApplicationContext(), CrashHandlerActivity.class);
        intent.putExtras(m_bundle);
        mActivity.startActivity(intent);
    }
}
