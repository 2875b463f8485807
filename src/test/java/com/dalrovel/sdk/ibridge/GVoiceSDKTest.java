/*
 * Tests GVoiceSDK's voice messages and rooms, its permission flow, and its refusal of calls
 * outside the current mode or state. GVoiceSDK is static: init() registers a callback recording
 * "event code msg" strings and expects InitCB straight away. initGVoice grants the permissions and
 * initializes against a local UDP address. Most results come from GVoiceSDK's poll, so next()
 * idles the main looper and sleeps until the wanted event appears, removing it so later lookups
 * see only newer results. Permission answers reach the SDK through onRequestPermissionsResult, as
 * a host activity would forward them.
 */
package com.dalrovel.sdk.ibridge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GVoiceSDKTest
{
    /**
     * The Android values for a granted (0) and a denied (-1) permission, used in the grant-result
     * arrays.
     */
    static final int GRANTED = 0, DENIED = -1;

    private Activity m_Activity;
    // "event code msg" of every result, in order
    private final List<String> m_Results = new ArrayList<>();

    @Before
    public void init()
    {
        m_Activity = Robolectric.buildActivity(Activity.class).create().get();
        GVoiceSDK.Init(m_Activity, new GVoiceSDK.IGvoiceSDKCallBack()
        {
            public void InitCB()
            {
                m_Results.add("InitCB");
            }

            public void GVoiceCB(String event, int errorCode, String msg)
            {
                m_Results.add(event + " " + errorCode + " " + msg);
            }
        });
        // InitCB arrives during Init itself and is removed, so m_Results holds only GVoiceCB
        // results.
        assertEquals("InitCB", m_Results.remove(0));
    }

    private void initGVoice()
    {
        // Granting the whole RequirePermissionList first lets InitGVoice report Init with code 0
        // and an empty message.
        shadowOf(m_Activity.getApplication()).grantPermissions(GVoiceSDK.RequirePermissionList);
        GVoiceSDK.InitGVoice("player1", "gvappid", "gvappkey", "udp://127.0.0.1:10001");
        assertEquals("0 ", next("Init"));
    }

    /** The code and message of the first result of the event, waiting for GVoiceSDK's poll (every 500 ms). */
    private String next(String event)
    {
        // 300 rounds of an idle plus a 10 ms sleep, at least three seconds, spanning several 500
        // ms polls.
        for (int i = 0; i < 300; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            for (String r : m_Results)
                if (r.startsWith(event + " "))
                {
                    // Removing during the for-each is followed at once by a return, so the
                    // iterator is never advanced again and throws no
                    // ConcurrentModificationException.
                    m_Results.remove(r);
                    // Drops the event name and its space, leaving "code msg", for example "0 1"
                    // after SetMode(1).
                    return r.substring(event.length() + 1);
                }
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("no " + event + " in " + m_Results);
    }

    @Test
    public void voiceMessagesThenTeamRoom() throws Exception
    {
        initGVoice();
        GVoiceSDK.SetMode(1);
        assertEquals("0 1", next("SetMode"));
        GVoiceSDK.StartRecord();
        assertEquals("0 ", next("StartRecord"));
        GVoiceSDK.FinishRecord();
        // The result is "0 " followed by the file id; substring(2) keeps only the id.
        String fileID = next("FinishRecord").substring(2);
        GVoiceSDK.StartPlay(fileID);
        assertEquals("0 ", next("StartPlay"));
        // Playback ends by itself and reports StopPlay.
        assertEquals("0 ", next("StopPlay"));
        // The recorded file in the files directory must equal the file at m_kDownloadPath, so
        // playback fetched exactly the recorded bytes.
        byte[] voice = Files.readAllBytes(new File(m_Activity.getFilesDir(), "xl_gv_recording.dat").toPath());
        assertArrayEquals(voice, Files.readAllBytes(new File(GVoiceSDK.m_kDownloadPath).toPath()));
        GVoiceSDK.SpeechToText(0);
        // The expected text is the recorded bytes decoded as UTF-8.
        assertEquals("0 " + new String(voice, StandardCharsets.UTF_8), next("SpeechToText"));

        GVoiceSDK.SetMode(0);
        assertEquals("0 0", next("SetMode"));
        GVoiceSDK.JoinTeamRoom("team1");
        // The join result's message is a number.
        assertTrue(next("JoinTeamRoom").matches("0 \\d+"));
        GVoiceSDK.OpenMic();
        GVoiceSDK.OpenSpeaker();
        GVoiceSDK.CloseMic();
        GVoiceSDK.CloseSpeaker();
        GVoiceSDK.QuitRoom("team1");
        // These four results are already in m_Results right after the calls, in call order, with
        // no wait. QuitRoom's result is not among them yet.
        assertEquals(asList("OpenMic 0 ", "OpenSpeaker 0 ", "CloseMic 0 ", "CloseSpeaker 0 "), m_Results);
        // Cleared so that only newer results remain when next looks for QuitRoom.
        m_Results.clear();
        assertEquals("0 ", next("QuitRoom"));
    }

    @Test
    public void deniedPermissionShowsTheDialogAndReports12291()
    {
        initGVoice();
        GVoiceSDK.SetMode(0);
        assertEquals("0 0", next("SetMode"));
        // With only index 2 denied, InitGVoice has to request permissions again.
        shadowOf(m_Activity.getApplication()).denyPermissions(GVoiceSDK.RequirePermissionList[2]);
        GVoiceSDK.InitGVoice("player1", "gvappid", "gvappkey", "udp://127.0.0.1:10001");
        PermissionsRequest request = shadowOf(m_Activity).getLastRequestedPermission();
        // The request covers the whole list, not only the denied permission.
        assertArrayEquals(GVoiceSDK.RequirePermissionList, request.requestedPermissions);
        // the activity hands the answer on; another request's answer is not GVoice's
        GVoiceSDK.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, new int[] {GRANTED, GRANTED, GRANTED, GRANTED});
        // With index 2 denied, a dialog appears and no result is reported until its positive
        // button is clicked; then Init is reported with 12291.
        GVoiceSDK.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {GRANTED, GRANTED, DENIED, GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please agree permissions to use functions!", shadowOf(dialog).getMessage());
        assertTrue(m_Results.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Init 12291 "), m_Results);
        m_Results.clear();

        // without the permissions the voice calls are refused (else the engine would answer these)
        GVoiceSDK.OpenMic();
        GVoiceSDK.QuitRoom("team9");
        assertTrue(m_Results.isEmpty());

        // granted on a later request, initialization goes on
        GVoiceSDK.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {GRANTED, GRANTED, GRANTED, GRANTED});
        assertEquals("0 ", next("Init"));
    }

    @Test
    public void callsOutsideTheirModeOrStateAreRefused()
    {
        initGVoice();
        GVoiceSDK.SetMode(0);
        assertEquals("0 0", next("SetMode"));
        // voice messages need mode 1 or 2: refused with no result
        GVoiceSDK.StartRecord();
        GVoiceSDK.FinishRecord();
        GVoiceSDK.StartPlay("f1");
        GVoiceSDK.SpeechToText(0);
        // Mode 3 is outside the accepted modes and is also refused with no result.
        GVoiceSDK.SetMode(3);
        assertTrue(m_Results.isEmpty());
        // the engine's errors: mic outside a room, quitting a room not joined
        GVoiceSDK.OpenMic();
        GVoiceSDK.QuitRoom("team9");
        // The engine's error codes arrive at once, in call order.
        assertEquals(asList("OpenMic 8193 ", "QuitRoom 8195 "), m_Results);
        m_Results.clear();

        GVoiceSDK.SetMode(1);
        assertEquals("0 1", next("SetMode"));
        // rooms, mic and speaker need mode 0
        GVoiceSDK.JoinTeamRoom("team1");
        GVoiceSDK.JoinNationalRoom("nation1", 8);
        GVoiceSDK.OpenSpeaker();
        assertTrue(m_Results.isEmpty());
        // finishing with no recording; a file the server does not have
        GVoiceSDK.FinishRecord();
        assertEquals("4100 ", next("FinishRecord"));
        GVoiceSDK.StartPlay("unknown");
        // The failed fetch is reported under DownloadRecord, not StartPlay.
        assertEquals("12296 ", next("DownloadRecord"));
        GVoiceSDK.SetMode(0);
        assertEquals("0 0", next("SetMode"));
    }

    /** A host checking request codes as a compat (fragment) activity does: the lower 16 bits only. */
    public static class CompatActivity extends Activity implements ActivityCompat.RequestPermissionsRequestCodeValidator
    {
        /**
         * Any bit set above the lower 16 makes the code invalid: 0x10000 throws, while 0xffff
         * passes.
         */
        public void validateRequestPermissionsRequestCode(int requestCode)
        {
            if ((requestCode & 0xffff0000) != 0)
                throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
    }

    @Test
    public void compatActivityHostAsksForThePermissions()
    {
        Activity host = Robolectric.buildActivity(CompatActivity.class).create().get();
        // The one-argument Init switches the SDK to this host. Results still reach the callback
        // registered in init(), as next below relies on.
        GVoiceSDK.Init(host);
        GVoiceSDK.InitGVoice("player1", "gvappid", "gvappkey", "udp://127.0.0.1:10001");
        // A request was recorded without the validator throwing, so its code fits in the lower 16
        // bits.
        PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        GVoiceSDK.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {GRANTED, GRANTED, GRANTED, GRANTED});
        assertEquals("0 ", next("Init"));
    }
}
