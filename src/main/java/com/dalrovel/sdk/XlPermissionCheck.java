/*
 * Runs Android runtime permission requests one permission at a time, wrapping each system prompt
 * in localized dialogs and reporting the outcome to a single listener. StartupPermission loads its
 * list from the xlpermissions_array resource, and RequestPermission uses one given name. Both fill
 * m_kPermissionList and call CheckPermissions, which walks the list from m_nPermissionCount and
 * stops at the first permission not yet granted. The host activity must forward its
 * onRequestPermissionsResult here; that call either advances the walk, shows a retry or settings
 * dialog, or finishes. notifyResult sends "name:1" or "name:0" and empties the list, and while the
 * list is non-empty no new request can start.
 */
package com.dalrovel.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class XlPermissionCheck
{
    private static final String TAG = "XlPermissionCheck";

    /**
     * Request codes passed to requestPermissions and echoed back as the listener's result value;
     * onRequestPermissionsResult ignores any other code.
     */
    public static final int PERMISSION_STARTUP = 1000;
    public static final int PERMISSION_REQUEST = 1001;
    public static final int PERMISSION_FLOATWEBVIEW = 1002;
    public static final int PERMISSION_XLPHOTO = 1003;

    /**
     * Static, so constructing any instance, including one made directly rather than through
     * getInstance, replaces the activity that every instance uses for dialogs, resources and
     * requests.
     */
    static Activity m_MainAC = null;
    static XlPermissionCheck m_Inst = null;

    /**
     * Set only when the xlpermissions_enable string resource equals "1"; while it is false, both
     * request methods return without notifying the listener.
     */
    boolean m_bEnable = false;
    int m_nRequestCode;
    /**
     * When true, CheckPermissions shows an explanation dialog before the system prompt. It is
     * cleared after the user taps Access on the rationale dialog, so the retry goes straight to
     * the system prompt, and it is set again once a permission is granted.
     */
    boolean m_bShouldShowRequestMsg = true;
    /**
     * Index into m_kPermissionList of the permission being checked; all entries before it are
     * known to be granted.
     */
    int m_nPermissionCount = 0;
    /**
     * A non-empty list marks a request in progress: both request methods refuse to start while it
     * has entries, and onRequestPermissionsResult drops callbacks once it is empty.
     */
    String[] m_kPermissionList = new String[0];
    /**
     * Dialog labels: these defaults apply until setUIResource finds a matching string resource,
     * and a loaded value stays until a later load replaces it.
     */
    String m_kRequestTitle = "Title";
    String m_kAttentionMsg = "Notice";
    String m_kAccessMsg = "Access";
    String m_kOKMsg = "OK";
    String m_kCancelMsg = "Cancel";
    String m_kSettingMsg = "Setting";

    /**
     * Suffixes for the per-permission message resources looked up by getMessage.
     */
    final String TYPE_REQUEST = "request";
    final String TYPE_NOTICE1 = "notice1";
    final String TYPE_NOTICE2 = "notice2";

    // 이벤트를 외부에 알리기 위한 리스너
    public interface OnEventListener {
        /**
         * result carries the request code; params holds one entry, "permission:1" for granted or
         * "permission:0" for denied.
         */
        void onEventCall(int result, String... params);
    }
    OnEventListener m_OnEventListener = null;

    public void setOnEventListener(OnEventListener onEventListener) {
        m_OnEventListener = onEventListener;
    }

    void notifyOnEventListener(int result, String... params) {
        if (m_OnEventListener!=null)
            m_OnEventListener.onEventCall(result, params);
    }


    /**
     * Reads only the enable flag here; a missing xlpermissions_enable resource leaves checking
     * disabled.
     */
    public XlPermissionCheck(Activity mainAC)
    {
        m_MainAC = mainAC;

        // xlpermissions_enable 값이 1일 때만 활성화
        int rID = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlpermissions_enable");
        if ( rID==0 )
            return;

        String kEnable = m_MainAC.getResources().getString(rID);
        if ( kEnable.equals("1") )
            m_bEnable = true;
    }

    /**
     * Creates the shared instance on first use; later calls return it and ignore ac.
     */
    public static XlPermissionCheck getInstance(Activity ac)
    {
        if ( m_Inst==null )
            m_Inst = new XlPermissionCheck(ac);
        return m_Inst;
    }

    /**
     * Checks every permission listed in the xlpermissions_array resource. If that resource is
     * absent the list stays empty, so CheckPermissions finds nothing to check and reports success
     * with an empty name, giving ":1".
     */
    public void StartupPermission()
    {
        if ( !m_bEnable ) {
            Log.d(TAG, "Permission check is disable.");
            return;
        }

        if ( m_kPermissionList.length!=0 ) {
            Log.e(TAG, "Duplicate request.");
            return;
        }

        // 필요 퍼미션 목록 조회
        int rID = XlUtil.GetResourseIdByName(m_MainAC, "array", "xlpermissions_array");
        if ( rID!=0 ) {
            m_kPermissionList = m_MainAC.getResources().getStringArray(rID);
        }

        // Reapplies the language from XlUtil and reloads the labels before any dialog is built.
        setUIResource();

        // Resetting the index and the dialog flag starts the walk at the first entry with the
        // explanation dialog enabled.
        m_nPermissionCount = 0;
        m_nRequestCode = PERMISSION_STARTUP;
        m_bShouldShowRequestMsg = true;

        // 현재 퍼미션 체크
        CheckPermissions();
    }

    /**
     * Uses PERMISSION_REQUEST as the code reported to the listener.
     */
    public void RequestPermission(String kPermission)
    {
        RequestPermission(kPermission, PERMISSION_REQUEST);
    }

    /**
     * Checks a single permission. The code given is the one reported back, and
     * onRequestPermissionsResult continues the flow only if it is one of the four constants.
     */
    public void RequestPermission(String kPermission, int nRequestCode)
    {
        if ( !m_bEnable ) {
            Log.d(TAG, "Permission check is disable.");
            return;
        }

        if ( m_kPermissionList.length!=0 ) {
            Log.e(TAG, "Duplicate request.");
            return;
        }

        setUIResource();

        m_kPermissionList = new String[]{ kPermission };
        m_nPermissionCount = 0;
        m_nRequestCode = nRequestCode;
        m_bShouldShowRequestMsg = true;

        // 현재 퍼미션 체크
        CheckPermissions();
    }

    /**
     * Walks the list from m_nPermissionCount, skipping granted entries. At the first missing one
     * it asks the system for that permission alone, optionally after an explanation dialog, and
     * returns to wait for onRequestPermissionsResult. Example: with [CAMERA, RECORD_AUDIO] and
     * only CAMERA granted, the index moves to 1 and RECORD_AUDIO is requested.
     */
    public void CheckPermissions()
    {
        // Below API 23 there is no runtime prompt, so the whole request counts as granted.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            notifyResult(m_nRequestCode, true);
            return;
        }

        while ( m_nPermissionCount < m_kPermissionList.length )
        {
            if ( m_MainAC.checkSelfPermission(m_kPermissionList[m_nPermissionCount])
                    != PackageManager.PERMISSION_GRANTED ) {

                Log.d(TAG, String.format("Checking permission: %s permissionCount: %d",
                        m_kPermissionList[m_nPermissionCount], m_nPermissionCount));

                String msg = getMessage(m_kPermissionList[m_nPermissionCount], TYPE_REQUEST);

                // The dialog has only an OK button, and the permission is read from the list when
                // OK is tapped, not when the dialog is built.
                if ( m_bShouldShowRequestMsg )
                {
                    m_MainAC.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XlUtil.GetDialog(m_MainAC, m_kRequestTitle, msg)
                                    .setPositiveButton(m_kOKMsg, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            m_MainAC.requestPermissions(
                                                    new String[]{m_kPermissionList[m_nPermissionCount]},
                                                    m_nRequestCode);
                                        }
                                    }).show();
                        }
                    });
                }
                else
                {
                    // Reached on a retry after the user tapped Access, so the system prompt
                    // appears without the explanation dialog.
                    m_MainAC.requestPermissions(
                            new String[]{ m_kPermissionList[m_nPermissionCount] },
                            m_nRequestCode);
                }

                // The walk resumes only from onRequestPermissionsResult, which increments the
                // index on a grant.
                return;
            }

            m_nPermissionCount++;
        }

        // 모든 퍼미션이 허용되었음
        notifyResult(m_nRequestCode, true);
    }

    /**
     * Handles only the four codes above. Because requests go out one permission at a time, only
     * the first entry of each array is examined. An empty permissions array, which Android
     * delivers when the request is interrupted, is reported as denied.
     */
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults)
    {
        switch ( requestCode )
        {
            case PERMISSION_STARTUP:
            case PERMISSION_REQUEST:
            case PERMISSION_FLOATWEBVIEW:
            case PERMISSION_XLPHOTO:
                // No request is pending, for example because notifyResult already ran, so the
                // callback is dropped.
                if ( m_kPermissionList.length==0 )
                    return;

                if ( permissions.length==0 ) {
                    notifyResult(requestCode, false);
                    return;
                }

                Log.d(TAG, "onRequestPermissionsResult: "+permissions[0]);

                // A denial is handled by one of two dialogs. Neither advances the index, so a
                // retry asks for the same permission again.
                if ( grantResults[0] != PackageManager.PERMISSION_GRANTED )
                {
                    // dont show message 체크를 하지 않았을 경우
                    if ( m_MainAC.shouldShowRequestPermissionRationale(permissions[0]) )
                    {
                        // Reached when Android says a rationale should be shown. Access retries
                        // the same permission at once, while Cancel ends the request as denied.
                        m_MainAC.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = getMessage(permissions[0], TYPE_NOTICE1);
                                AlertDialog.Builder dlg = XlUtil.GetDialog(m_MainAC, m_kAttentionMsg, msg)
                                        .setPositiveButton(m_kAccessMsg, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                m_bShouldShowRequestMsg = false;
                                                CheckPermissions();
                                            }
                                        });

                                // The startup check gets no Cancel button, so from this dialog the
                                // user can only retry.
                                if (requestCode != PERMISSION_STARTUP) // PERMISSION_STARTUP이 아닐때만
                                    dlg.setNegativeButton(m_kCancelMsg, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            notifyResult(requestCode, false);
                                        }
                                    });

                                dlg.show();
                            }
                        });
                    }
                    else
                    {
                        // dont show message 체크를 한 상태
                        // 시스템 설정으로 안내
                        m_MainAC.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reached when Android reports that no rationale should be shown;
                                // the dialog offers the app details settings page instead of
                                // another prompt.
                                String msg = getMessage(permissions[0], TYPE_NOTICE2);
                                AlertDialog.Builder dlg = XlUtil.GetDialog(m_MainAC, m_kAttentionMsg, msg)
                                        .setPositiveButton(m_kSettingMsg, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                intent.setData(Uri.fromParts("package", m_MainAC.getPackageName(), null));
                                                m_MainAC.startActivity(intent);
                                                // The request ends as denied even when the user
                                                // opens settings; a grant made there is seen only by
                                                // a later request.
                                                notifyResult(requestCode, false);
                                            }
                                        });

                                dlg.setNegativeButton(m_kCancelMsg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        notifyResult(requestCode, false);
                                    }
                                });
                                dlg.show();
                            }
                        });

                    }
                } else {
                    // continue checking
                    m_nPermissionCount++;
                    // Reset so the next missing permission gets its explanation dialog again; the
                    // call below continues with the next entry.
                    m_bShouldShowRequestMsg = true;
                    CheckPermissions();
                }
                break;
        }
    }

    /**
     * Reports the first entry of the list even when a later one was denied, or an empty name for
     * an empty list. For single-permission requests that is the requested permission. Clearing the
     * list afterwards is what allows the next request.
     */
    void notifyResult(int requestCode, boolean bResult)
    {
        String kPermission = m_kPermissionList.length!=0 ? m_kPermissionList[0] : "";
        notifyOnEventListener(requestCode, kPermission + ":"+(bResult?"1":"0"));
        // The list is emptied only after notifying, so a listener that starts a new request from
        // its callback is refused as a duplicate.
        m_kPermissionList = new String[0];      // reset list
    }


    /**
     * Builds the resource name x_permission_<group>_<type> from the permission's group; for
     * example, CAMERA with TYPE_NOTICE1 looks up x_permission_camera_notice1. A permission outside
     * the switch gets an empty group, giving x_permission__request, and a missing resource falls
     * back to the fixed English text.
     */
    private String getMessage(String permission, String type)
    {
        String kPermissionName = "";

        switch ( permission ) {
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
            case Manifest.permission.WRITE_CONTACTS:
                kPermissionName = "contacts";
                break;

            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                kPermissionName = "calendar";
                break;

            case Manifest.permission.CAMERA:
                kPermissionName = "camera";
                break;

            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                kPermissionName = "phone";
                break;

            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                kPermissionName = "sms";
                break;

            case Manifest.permission.BODY_SENSORS:
                kPermissionName = "sensors";
                break;

            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                kPermissionName = "location";
                break;

            case Manifest.permission.RECORD_AUDIO:
                kPermissionName = "microphone";
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                kPermissionName = "storage";
                break;
        }


        int rID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_permission_"+kPermissionName+"_"+type);
        if ( rID!=0 )
            return m_MainAC.getResources().getString(rID);

        return "Please Agree Permission.";
    }

    /**
     * Each label is replaced only when its string resource exists, so an absent resource keeps the
     * previous or default text.
     */
    private void setUIResource()
    {
        XlUtil.setLanguage(m_MainAC, XlUtil.loadLanguage(m_MainAC));

        int nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_permission_title");
        if ( nID!=0 )
            m_kRequestTitle = m_MainAC.getResources().getString(nID);

        nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_notice");
        if ( nID!=0 )
            m_kAttentionMsg = m_MainAC.getResources().getString(nID);

        nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_access");
        if ( nID!=0 )
            m_kAccessMsg = m_MainAC.getResources().getString(nID);

        nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok");
        if ( nID!=0 )
            m_kOKMsg = m_MainAC.getResources().getString(nID);

        nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_cancel");
        if ( nID!=0 )
            m_kCancelMsg = m_MainAC.getResources().getString(nID);

        nID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_setting");
        if ( nID!=0 )
            m_kSettingMsg = m_MainAC.getResources().getString(nID);
    }
}
