/*
 * Copies bundled APK assets out to the app's external files folder and manages folders beneath it.
 * setAssetManager must run first: it stores the shared AssetManager and the RESOURCE_PATH and
 * EXTRESOURCE_PATH prefixes that the other methods build paths from. Each copy method logs and
 * returns early while assetManager is null. copyFileOrDir walks an asset tree recursively,
 * creating folders and passing each leaf to the one-argument copyFileToSDCard, while the
 * three-argument overload copies one named asset between explicit folders; both stream bytes
 * through copyFile.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandler
{
	/**
	 * Shared by all copy methods; null until setAssetManager has run.
	 */
	public static AssetManager assetManager;
	public static final String ASSETS_PATH = "mobilepack";
    public static final String SAVEDATA_FILE = ".savedata";
    public static final String GAME_VERSION_FILE = "gameversion.md5";
    public static final String GAMEDATAFILELIST_FILE = "gamedatafilelist.md5";
    public static final String GOOGLEBREAK_DIR = "googlebreak";
    public static final String PACK_VERSION = "PackVersion";
    public static String TAG = "FileHandler";
    /**
     * Both path prefixes end in '/', so callers append relative names directly, e.g. RESOURCE_PATH
     * + "mobilepack/data/".
     */
    public static String RESOURCE_PATH = "";
    public static String EXTRESOURCE_PATH = "";
    public static String LOGIN_SDK_USERID = "";

    public static void setAssetManager (Activity kActivity)
	{
		assetManager = kActivity.getAssets();
		EXTRESOURCE_PATH = kActivity.getObbDir().toString() + "/";
		Log.i(TAG, "EXTRESOURCE_PATH : " + EXTRESOURCE_PATH);
		RESOURCE_PATH = kActivity.getExternalFilesDir(null).toString() + "/";
		Log.i(TAG, "EXTRESOURCE_PATH : " + RESOURCE_PATH);
	
		String DATA_PATH =  RESOURCE_PATH + ASSETS_PATH + "/data/";
        File kDataDir = new File(DATA_PATH);
        if (!kDataDir.exists())
        {
            // mkdir creates only the last level, so data appears only if RESOURCE_PATH/mobilepack
            // already exists; GetRecordFilePath and checkGoogleBreakDir use mkdirs, which builds
            // the whole chain.
            kDataDir.mkdir();
        }
        Log.i(TAG, "DATA_PATH : " + DATA_PATH);
	}
    /**
     * Returns the record folder with a trailing slash, creating any missing parents first so
     * callers can write into it at once.
     */
    public static String GetRecordFilePath()
    {
        String RecordPath = RESOURCE_PATH + ASSETS_PATH + "/record/";

        File kRecordDir = new File(RecordPath);
        if (!kRecordDir.exists())
        {
            kRecordDir.mkdirs();
        }
        return RecordPath;
    }

    public static void checkGoogleBreakDir() {
        String googleBreakDir = RESOURCE_PATH + ASSETS_PATH + "/" +  GOOGLEBREAK_DIR;
        File kGoogleBreakDir = new File(googleBreakDir);
        if (!kGoogleBreakDir.exists()) {
            kGoogleBreakDir.mkdirs();
        }
    }

	/**
	 * Deletes depth-first: children, including nested folders through recursion, go before the
	 * folder itself, because File.delete fails on a non-empty directory. Results of the child
	 * deletes are ignored; the return value reports only whether dir itself was removed, so a dir
	 * that does not exist gives false.
	 */
	public static boolean deleteDir(File dir) 
	{
		if(dir.exists())
		{
	        File[] files = dir.listFiles();
	        if (files == null) 
	        {
	            return true;
	        }
	        for (int i = 0; i < files.length; i++) 
	        {
	            if(files[i].isDirectory())
	            {
	            	deleteDir(files[i]);
	            }
	            else
	            {
	            	files[i].delete();
	            }
	        }
		}
        
        return (dir.delete());
    }
    
    /**
     * Copies only bgm099.ogg, and only when the data folder already exists; both branches end by
     * returning false.
     */
    public static boolean copyAssets() throws Exception
    {
    	String DATA_PATH =  RESOURCE_PATH + ASSETS_PATH + "/data/";
    	           	    
 	    File kDataDir = new File(DATA_PATH);
 	    if (!kDataDir.exists() || !kDataDir.isDirectory())
 	    {
		    Log.i(TAG,DATA_PATH + " dose not exist!");
	    }
	    else
	    {
		    Log.i(TAG,DATA_PATH + " already exist!");
		    copyFileToSDCard("bgm099.ogg","pack/data/bgm/",DATA_PATH + "bgm/");
	    }
	    
        return false;
    }
    
    /**
     * path is relative to the assets root. AssetManager.list returns an empty array for a plain
     * file, so that case is copied as a file; otherwise the matching folder is created under
     * RESOURCE_PATH and each child is visited. Example: copyFileOrDir("mobilepack") with a child
     * "data" makes RESOURCE_PATH/mobilepack and then recurses on "mobilepack/data".
     */
    public static void copyFileOrDir(String path) 
    {
    	if(assetManager == null)
    	{
    		Log.i(TAG,"setAssetManager() first!");
    		return;
    	}
    	
        String dir = null;
        try {
            String assets[] = assetManager.list(path);
            // An empty asset folder also lists as empty, so it reaches copyFileToSDCard, whose
            // open fails and is logged.
            if (assets.length == 0) {
                copyFileToSDCard(path);
            } else {
                dir = RESOURCE_PATH + path;
                File kDir = new File(dir);
                if(!kDir.exists())
                {
                    kDir.mkdirs();
                }
                for (int i = 0; i < assets.length; ++i) {
                    copyFileOrDir(path + "/" + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, "[CopyAssets] I/O Exception", ex);
        }
    }
    
    /**
     * src and dest are joined to filename by plain concatenation, so both must end in '/'; e.g.
     * src "pack/data/bgm/" with filename "bgm099.ogg" opens asset pack/data/bgm/bgm099.ogg.
     */
    public static void copyFileToSDCard(String filename, String src, String dest)
    {
    	if(assetManager == null)
    	{
    		Log.i(TAG,"setAssetManager() first!");
    		return;
    	}
    	
    	try 
    	{
    		String srcFile = src + filename;
    		String destFile = dest + filename;
        	InputStream is = assetManager.open(srcFile);
        	
        	Log.i(TAG,"[CopyFile]" + destFile );
        	File kDir = new File(dest);
            if(!kDir.exists())
            {
                kDir.mkdirs();
            }
        	
			File f = new File(destFile);

			OutputStream out;
            // FileOutputStream truncates an existing file, so repeated copies overwrite the
            // previous one.
            out = new FileOutputStream(f);
            
            copyFile(is, out);
            
            is.close();
            
            out.flush();
            
            out.close();

        } catch (IOException e) {
            
            Log.e(TAG,"[CopyFile] Fail" + e.getMessage());
        }  
        
    }
    
    /**
     * Writes the asset to the same relative path under RESOURCE_PATH without creating folders; the
     * parent must already exist, which copyFileOrDir ensures by creating each folder before
     * visiting its children.
     */
    public static void copyFileToSDCard(String filename)
    {
    	if(assetManager == null)
    	{
    		Log.i(TAG,"setAssetManager() first!");
    		return;
    	}
    	
    	try 
    	{
        	InputStream is = assetManager.open(filename);
        	String sRealPath = RESOURCE_PATH + filename; 
        	Log.i(TAG,"[CopyFile]" + sRealPath );

			File f = new File(sRealPath);

			OutputStream out;
            out = new FileOutputStream(f);

			copyFile(is, out);

			is.close();

			out.flush();

			out.close();
	        
        } catch (IOException e) {

        	Log.e(TAG,"[CopyFile]" + e.getMessage());
        }

    }    
    
    /**
     * Reads in 1024-byte chunks until read returns -1, writing only the count actually read so a
     * short last chunk is not padded. Neither stream is closed here; the callers close both.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException 
    {
		
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1)
        {
          out.write(buffer, 0, read);
        }
    }
}
