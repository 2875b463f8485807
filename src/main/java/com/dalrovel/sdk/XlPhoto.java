/*
 * Saves image bytes as a PNG entry under DCIM/<application name> after asking for
 * WRITE_EXTERNAL_STORAGE through a private XlPermissionCheck, using the PERMISSION_XLPHOTO code.
 * SavePictureToAlbum stores the bytes and starts the request. The host must forward
 * onRequestPermissionsResult so the permission listener can call SaveToAlbum on a grant. Each save
 * attempt that runs is reported to the listener as XLSDK_PHOTO_SAVE_STATE, with "1" for saved or
 * "0" for denied or failed.
 */
package com.dalrovel.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class XlPhoto
{
    private static final String TAG = "XlPhoto";

    private static final String XL_PHOTO_SAVE_STATE = "XLSDK_PHOTO_SAVE_STATE";


    static Activity m_MainAC = null;
    static XlPhoto m_Inst = null;

    /**
     * Held between the permission request and its result so the listener can save it. A later call
     * replaces it even while a request is pending, and that pending request then saves the newer
     * bytes.
     */
    byte[] m_aImgData;

    XlPermissionCheck m_kPermission;

    // 이벤트를 외부에 알리기 위한 리스너
    public interface OnEventListener {
        void onEventCall(String message, String... params);
    }
    OnEventListener m_OnEventListener = null;

    public void setOnEventListener(XlPhoto.OnEventListener onEventListener) {
        m_OnEventListener = onEventListener;
    }

    void notifyOnEventListener(String message, String... params) {
        if (m_OnEventListener!=null)
            m_OnEventListener.onEventCall(message, params);
    }


    XlPhoto(Activity mainAC)
    {
        m_MainAC = mainAC;
        // Created with new rather than getInstance, so this checker has its own pending list but
        // shares XlPermissionCheck's static activity.
        m_kPermission = new XlPermissionCheck(mainAC);
        m_kPermission.setOnEventListener(new XlPermissionCheck.OnEventListener() {
            @Override
            public void onEventCall(int requestCode, String... params) {
                switch (requestCode)
                {
                    case XlPermissionCheck.PERMISSION_XLPHOTO:
                        // Splits the "permission:flag" string from notifyResult. Only the storage
                        // permission is acted on; any other name is ignored without an event.
                        String kResult[] = params[0].split(":");

                        switch ( kResult[0] )
                        {
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                if ( kResult[1].contentEquals("1")) {
                                    SaveToAlbum(m_aImgData);
                                }
                                else {
                                    Log.i(TAG, "storage permission denied!");
                                    notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
                                }
                                break;
                        }
                        break;
                }
            }
        });
    }

    public static XlPhoto getInstance(Activity ac)
    {
        if ( m_Inst==null )
            m_Inst = new XlPhoto(ac);
        return m_Inst;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_kPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * If the checker is disabled or already has a request pending, RequestPermission returns
     * without a callback, so nothing is saved and no save-state event is sent.
     */
    public void SavePictureToAlbum(byte[] aImgData)
    {
        m_aImgData = aImgData;
        m_kPermission.RequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, XlPermissionCheck.PERMISSION_XLPHOTO);
    }

    void SaveToAlbum(byte[] aImgData)
    {
        // The name comes from the current time in milliseconds. The name and MIME type always say
        // PNG, and the bytes are written as given.
        String imgName = "IMG_" + System.currentTimeMillis() + ".png";
        Log.d(TAG, "imgName: "+imgName+" size: "+aImgData.length);

        try {
            // From Android 10 the image goes through MediaStore with a DCIM-relative path instead
            // of a direct file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, imgName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM+"/"+ XlUtil.getApplicationName(m_MainAC));

                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = m_MainAC.getContentResolver();
                Uri insertUri = resolver.insert(uri, values);

                try (OutputStream os = resolver.openOutputStream(insertUri)) {
                    Log.d(TAG, "insertUri: "+insertUri.toString());

                    os.write(aImgData);
                }
            }
            else {    // Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + XlUtil.getApplicationName(m_MainAC);
                File rootDir = new File(saveDir);
                // mkdir creates only the last folder, so this step relies on the DCIM directory
                // already existing.
                if (!rootDir.exists()) rootDir.mkdir();     // 폴더 없을 경우 생성

                File imgFile = new File(saveDir, imgName);
                Log.d(TAG, "imagesDir: "+imgFile.getAbsolutePath());

                try (OutputStream output = new FileOutputStream(imgFile)) {
                    output.write(aImgData);
                }
            }

            // Reached only when the write completes without an exception. A SecurityException or
            // FileNotFoundException is logged as a storage denial, and every catch below reports
            // "0".
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "1");
        } catch (SecurityException | FileNotFoundException e) {
            Log.i(TAG, "storage permission denied!");
            e.printStackTrace();
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
        } catch (Exception e) {
            e.printStackTrace();
            notifyOnEventListener(XL_PHOTO_SAVE_STATE, "0");
        }
    }

}
