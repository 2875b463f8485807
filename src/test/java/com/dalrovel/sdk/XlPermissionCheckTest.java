/*
 * Tests the permission helper's dialogs and request flow on a plain Robolectric activity. An
 * explanation dialog comes before each request, and a denial leads to a retry dialog when a
 * rationale is due, or to an app settings offer when it is not. Answers are fed straight to the
 * helper's result callback, and the listener records the reported code and first parameter, a
 * permission name with 1 or 0. The tests also show that a second request is dropped while one is
 * pending and that an empty answer counts as denied.
 */
package com.dalrovel.sdk;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class XlPermissionCheckTest
{
    Activity m_kAC;
    XlPermissionCheck m_kCheck;
    List<String> m_kResults = new ArrayList<>();

    @Before
    public void setUp()
    {
        // Clearing the singleton makes getInstance bind a fresh helper to this test's activity.
        XlPermissionCheck.m_Inst = null;
        m_kAC = Robolectric.buildActivity(Activity.class).setup().get();
        m_kCheck = XlPermissionCheck.getInstance(m_kAC);
        m_kCheck.setOnEventListener((nCode, params) -> m_kResults.add(nCode + " " + params[0]));
    }

    static AlertDialog dialog()
    {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(int nButton)
    {
        // Presses a button on the newest dialog, then runs the main looper so that any work posted
        // by the click is done.
        dialog().getButton(nButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    PermissionsRequest asked()
    {
        return shadowOf(m_kAC).getLastRequestedPermission();
    }

    void answer(int nCode, String kPermission, int nResult)
    {
        // Calls the helper's callback directly with one permission and one result, so no system
        // prompt is needed.
        m_kCheck.onRequestPermissionsResult(nCode, new String[]{ kPermission }, new int[]{ nResult });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startupExplainsAsksForTheMissingPermissionsOfTheListAndReports()
    {
        shadowOf(m_kAC.getApplication()).grantPermissions(RECORD_AUDIO, ACCESS_FINE_LOCATION);
        // Location and audio are already granted, so only WRITE_EXTERNAL_STORAGE from the list is
        // requested, and the report names RECORD_AUDIO with 1.
        m_kCheck.StartupPermission();

        assertEquals("Please Agree Permission.", shadowOf(dialog()).getMessage().toString());
        click(BUTTON_POSITIVE);
        assertEquals(XlPermissionCheck.PERMISSION_STARTUP, asked().requestCode);
        assertArrayEquals(new String[]{ WRITE_EXTERNAL_STORAGE }, asked().requestedPermissions);

        shadowOf(m_kAC.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answer(XlPermissionCheck.PERMISSION_STARTUP, WRITE_EXTERNAL_STORAGE, PERMISSION_GRANTED);
        assertEquals(List.of("1000 " + RECORD_AUDIO + ":1"), m_kResults);
    }

    @Test
    public void denialWithRationaleAsksAgainWithoutExplanationOrCancels()
    {
        shadowOf(m_kAC.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        m_kCheck.RequestPermission(CAMERA);
        click(BUTTON_POSITIVE);
        PermissionsRequest kFirst = asked();
        answer(XlPermissionCheck.PERMISSION_REQUEST, CAMERA, PERMISSION_DENIED);

        AlertDialog kRationale = dialog();
        click(BUTTON_POSITIVE);
        // Retrying makes a new request but shows no new dialog, so the rationale stays the newest
        // one.
        assertNotSame(kFirst, asked());
        assertSame(kRationale, dialog());

        answer(XlPermissionCheck.PERMISSION_REQUEST, CAMERA, PERMISSION_DENIED);
        // Cancel on the second denial ends the request and reports CAMERA with 0.
        click(BUTTON_NEGATIVE);
        assertEquals(List.of("1001 " + CAMERA + ":0"), m_kResults);

        // at startup the rationale has no Cancel: the player can only retry
        shadowOf(m_kAC.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        m_kCheck.StartupPermission();
        click(BUTTON_POSITIVE);
        answer(XlPermissionCheck.PERMISSION_STARTUP, RECORD_AUDIO, PERMISSION_DENIED);
        assertEquals(View.GONE, dialog().getButton(BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void denialWithoutRationaleOffersTheSettingsAndReportsDenied()
    {
        m_kCheck.RequestPermission(CAMERA, XlPermissionCheck.PERMISSION_FLOATWEBVIEW);
        click(BUTTON_POSITIVE);
        answer(XlPermissionCheck.PERMISSION_FLOATWEBVIEW, CAMERA, PERMISSION_DENIED);
        // Without a rationale the denial offers the settings, and its positive button opens the
        // app's details page for this package.
        click(BUTTON_POSITIVE);

        Intent kIntent = shadowOf(m_kAC).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, kIntent.getAction());
        assertEquals("package:com.dalrovel.g2", kIntent.getDataString());

        m_kCheck.RequestPermission(RECORD_AUDIO);
        click(BUTTON_POSITIVE);
        answer(XlPermissionCheck.PERMISSION_REQUEST, RECORD_AUDIO, PERMISSION_DENIED);
        click(BUTTON_NEGATIVE);
        // The FLOATWEBVIEW request reports under its own code, 1002, while a plain
        // RequestPermission reports 1001.
        assertEquals(List.of("1002 " + CAMERA + ":0", "1001 " + RECORD_AUDIO + ":0"), m_kResults);
    }

    @Test
    public void requestWhileOneIsPendingIsDropped()
    {
        m_kCheck.RequestPermission(CAMERA);
        AlertDialog kFirst = dialog();
        // Both calls come while CAMERA's dialog is open, so they leave no dialog, request or
        // report behind.
        m_kCheck.StartupPermission();
        m_kCheck.RequestPermission(RECORD_AUDIO);
        assertSame(kFirst, dialog());

        click(BUTTON_POSITIVE);
        assertArrayEquals(new String[]{ CAMERA }, asked().requestedPermissions);
        assertEquals(List.of(), m_kResults);
    }

    @Test
    public void interruptedRequestReportsDeniedAndTheNextIsAsked()
    {
        m_kCheck.RequestPermission(CAMERA);
        click(BUTTON_POSITIVE);
        // Empty arrays, as when a request is interrupted, count as a denial and free the helper
        // for the next request.
        m_kCheck.onRequestPermissionsResult(XlPermissionCheck.PERMISSION_REQUEST, new String[0], new int[0]);
        m_kCheck.RequestPermission(RECORD_AUDIO);
        click(BUTTON_POSITIVE);
        assertArrayEquals(new String[]{ RECORD_AUDIO }, asked().requestedPermissions);
        assertEquals(List.of("1001 " + CAMERA + ":0"), m_kResults);
    }

    // An app whose resources have no xlpermissions_array
    public static class NoListActivity extends Activity
    {
        @Override
        public String getPackageName()
        {
            return "com.dalrovel.none";
        }
    }

    @Test
    public void startupWithoutAPermissionListReportsGranted()
    {
        // every instance uses the newest instance's activity
        new XlPermissionCheck(Robolectric.buildActivity(NoListActivity.class).setup().get());
        m_kCheck.StartupPermission();
        assertEquals(List.of("1000 :1"), m_kResults);
    }
}
