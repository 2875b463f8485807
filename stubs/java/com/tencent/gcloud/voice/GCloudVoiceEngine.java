/*
 * Stand-in for GCloud Voice's engine (com.tencent.gcloud.voice.GCloudVoiceEngine, the Java side of
 * libGCloudVoice) together with its voice server, which is not here. It keeps the engine's state
 * (app info, server, mode, message key, rooms, the recording, the files stored on the server).
 * As in the engine, a call in the wrong state returns its error code at once, and every server
 * result reaches the IGCloudVoiceNotify during a later Poll(). There is no microphone: a recording
 * is a line naming the speaker and its length, and speech to text gives that line back.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GCloudVoiceEngine
{
    // error codes of the calls
    static final int PARAM_NULL = 0x1001, NEED_SETAPPINFO = 0x1002, RECORDING_ERR = 0x1004,
            MODE_STATE_ERR = 0x1006, PARAM_INVALID = 0x1007, NEED_INIT = 0x1009,
            REALTIME_STATE_ERR = 0x2001, QUIT_ROOMNAME_ERR = 0x2003, PATH_ACCESS_ERR = 0x3002,
            NEED_AUTHKEY = 0x3004;
    // completion codes of the results
    static final int JOINROOM_SUCC = 0x2001, QUITROOM_SUCC = 0x2006, MESSAGE_KEY_APPLIED_SUCC = 0x3001,
            UPLOAD_RECORD_DONE = 0x3005, DOWNLOAD_RECORD_DONE = 0x3007, DOWNLOAD_RECORD_ERROR = 0x3008,
            STT_SUCC = 0x4001, STT_APIERR = 0x4003, PLAYFILE_DONE = 0x6001;

    private static GCloudVoiceEngine s_Inst;

    private String m_kAppID, m_kOpenID, m_kServer, m_kRecordPath, m_kPlayPath;
    private boolean m_bInit, m_bMessageKey;
    private int m_nMode, m_nMembers;
    private long m_lRecordStart;
    private IGCloudVoiceNotify m_Notify;
    private final Set<String> m_Rooms = new HashSet<>();
    private final Map<String, byte[]> m_ServerFiles = new HashMap<>();
    private final List<Runnable> m_Results = new ArrayList<>();

    public static synchronized GCloudVoiceEngine getInstance()
    {
        if (s_Inst == null)
            s_Inst = new GCloudVoiceEngine();
        return s_Inst;
    }

    private static boolean empty(String s)
    {
        return s == null || s.isEmpty();
    }

    public int init(Context context, Activity activity)
    {
        return 0;
    }

    public int SetAppInfo(String appID, String appKey, String openID)
    {
        if (empty(appID) || empty(appKey) || empty(openID))
            return PARAM_NULL;
        m_kAppID = appID;
        m_kOpenID = openID;
        return 0;
    }

    public int SetServerInfo(String url)
    {
        if (empty(url))
            return PARAM_NULL;
        m_kServer = url;
        return 0;
    }

    public int Init()
    {
        if (m_kAppID == null || m_kServer == null)
            return NEED_SETAPPINFO;
        m_bInit = true;
        return 0;
    }

    public int SetNotify(IGCloudVoiceNotify notify)
    {
        if (notify == null)
            return PARAM_NULL;
        m_Notify = notify;
        return 0;
    }

    /** Hands the results that arrived since the last Poll to the notify, on the caller's thread. */
    public int Poll()
    {
        if (!m_bInit)
            return NEED_INIT;
        List<Runnable> results = new ArrayList<>(m_Results);
        m_Results.clear();
        for (Runnable r : results)
            r.run();
        return 0;
    }

    public int Pause()
    {
        return m_bInit ? 0 : NEED_INIT;
    }

    public int Resume()
    {
        return m_bInit ? 0 : NEED_INIT;
    }

    public int SetMode(int mode)
    {
        if (!m_bInit)
            return NEED_INIT;
        if (mode < 0 || mode > 2)
            return PARAM_INVALID;
        m_nMode = mode;
        return 0;
    }

    public int ApplyMessageKey(int msTimeout)
    {
        if (!m_bInit)
            return NEED_INIT;
        if (m_nMode == 0)
            return MODE_STATE_ERR;
        m_Results.add(() -> {
            m_bMessageKey = true;
            m_Notify.OnApplyMessageKey(MESSAGE_KEY_APPLIED_SUCC);
        });
        return 0;
    }

    /** 0 when offline calls (messages, translation) may run. */
    private int offline()
    {
        return !m_bInit ? NEED_INIT : m_nMode == 0 ? MODE_STATE_ERR : !m_bMessageKey ? NEED_AUTHKEY : 0;
    }

    public int StartRecording(String filePath)
    {
        int err = offline();
        if (err != 0)
            return err;
        if (empty(filePath))
            return PARAM_NULL;
        if (m_kRecordPath != null)
            return RECORDING_ERR;
        m_kRecordPath = filePath;
        m_lRecordStart = SystemClock.elapsedRealtime();
        return 0;
    }

    public int StopRecording()
    {
        int err = offline();
        if (err != 0)
            return err;
        if (m_kRecordPath == null)
            return RECORDING_ERR;
        String voice = m_kOpenID + " speaking for " + (SystemClock.elapsedRealtime() - m_lRecordStart) + " ms";
        File file = new File(m_kRecordPath);
        m_kRecordPath = null;
        try
        {
            Files.write(file.toPath(), voice.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            return PATH_ACCESS_ERR;
        }
        return 0;
    }

    public int UploadRecordedFile(final String filePath, int msTimeout)
    {
        int err = offline();
        if (err != 0)
            return err;
        final byte[] data;
        try
        {
            data = Files.readAllBytes(new File(filePath).toPath());
        }
        catch (IOException e)
        {
            return PATH_ACCESS_ERR;
        }
        final String fileID = UUID.nameUUIDFromBytes(data).toString();
        m_Results.add(() -> {
            m_ServerFiles.put(fileID, data);
            m_Notify.OnUploadFile(UPLOAD_RECORD_DONE, filePath, fileID);
        });
        return 0;
    }

    public int DownloadRecordedFile(final String fileID, final String downloadFilePath, int msTimeout)
    {
        int err = offline();
        if (err != 0)
            return err;
        if (empty(fileID) || empty(downloadFilePath))
            return PARAM_NULL;
        m_Results.add(() -> {
            byte[] data = m_ServerFiles.get(fileID);
            int code = data != null ? DOWNLOAD_RECORD_DONE : DOWNLOAD_RECORD_ERROR;
            try
            {
                if (data != null)
                    Files.write(new File(downloadFilePath).toPath(), data);
            }
            catch (IOException e)
            {
                code = DOWNLOAD_RECORD_ERROR;
            }
            m_Notify.OnDownloadFile(code, downloadFilePath, fileID);
        });
        return 0;
    }

    public int PlayRecordedFile(final String downloadFilePath)
    {
        int err = offline();
        if (err != 0)
            return err;
        if (empty(downloadFilePath) || !new File(downloadFilePath).isFile())
            return PATH_ACCESS_ERR;
        m_kPlayPath = downloadFilePath;
        m_Results.add(() -> {
            if (downloadFilePath.equals(m_kPlayPath))
            {
                m_kPlayPath = null;
                m_Notify.OnPlayRecordedFile(PLAYFILE_DONE, downloadFilePath);
            }
        });
        return 0;
    }

    public int StopPlayFile()
    {
        int err = offline();
        if (err != 0)
            return err;
        m_kPlayPath = null;
        return 0;
    }

    public int SpeechToText(final String fileID, int msTimeout, int language)
    {
        int err = offline();
        if (err != 0)
            return err;
        if (empty(fileID))
            return PARAM_NULL;
        m_Results.add(() -> {
            byte[] data = m_ServerFiles.get(fileID);
            if (data != null)
                m_Notify.OnSpeechToText(STT_SUCC, fileID, new String(data, StandardCharsets.UTF_8));
            else
                m_Notify.OnSpeechToText(STT_APIERR, fileID, "");
        });
        return 0;
    }

    /** 0 when real-time calls may run. */
    private int realTime()
    {
        return !m_bInit ? NEED_INIT : m_nMode != 0 ? MODE_STATE_ERR : 0;
    }

    private int join(final String roomName)
    {
        int err = realTime();
        if (err != 0)
            return err;
        if (empty(roomName))
            return PARAM_NULL;
        final int memberID = ++m_nMembers;
        m_Results.add(() -> {
            m_Rooms.add(roomName);
            m_Notify.OnJoinRoom(JOINROOM_SUCC, roomName, memberID);
        });
        return 0;
    }

    public int JoinTeamRoom(String roomName, int msTimeout)
    {
        return join(roomName);
    }

    public int JoinNationalRoom(String roomName, int role, int msTimeout)
    {
        return join(roomName);
    }

    public int QuitRoom(final String roomName, int msTimeout)
    {
        int err = realTime();
        if (err != 0)
            return err;
        if (!m_Rooms.remove(roomName))
            return QUIT_ROOMNAME_ERR;
        m_Results.add(() -> m_Notify.OnQuitRoom(QUITROOM_SUCC, roomName));
        return 0;
    }

    /** 0 when the player is in a room, where mic, speaker and members can be set. */
    private int inRoom()
    {
        int err = realTime();
        return err != 0 ? err : m_Rooms.isEmpty() ? REALTIME_STATE_ERR : 0;
    }

    public int ForbidMemberVoice(int member, boolean enable)
    {
        // Only the room state is checked and nothing about the member is kept, so no one is muted
        // here. GCloud Voice's engine would stop that member's voice.
        return inRoom();
    }

    public int OpenMic()
    {
        // Opening or closing the mic or the speaker only checks that a room has been joined, and
        // no audio device is touched. GCloud Voice's engine would start or stop capture and
        // playback.
        return inRoom();
    }

    public int CloseMic()
    {
        return inRoom();
    }

    public int OpenSpeaker()
    {
        return inRoom();
    }

    public int CloseSpeaker()
    {
        return inRoom();
    }

    /** No microphone here, so the level is that of silence. */
    public int GetMicLevel()
    {
        return 0;
    }
}
