/*
 * Stand-in for GCloud Voice's IGCloudVoiceNotify (com.tencent.gcloud.voice): the results the
 * engine hands over during Poll().
 */
package com.tencent.gcloud.voice;

public interface IGCloudVoiceNotify
{
    void OnJoinRoom(int code, String roomName, int memberID);

    void OnQuitRoom(int code, String roomName);

    void OnApplyMessageKey(int code);

    void OnUploadFile(int code, String filePath, String fileID);

    void OnDownloadFile(int code, String filePath, String fileID);

    void OnPlayRecordedFile(int code, String filePath);

    void OnSpeechToText(int code, String fileID, String result);
}
