package com.dalrovel.sdk;

import android.app.Activity;
import android.os.AsyncTask;

import java.nio.charset.StandardCharsets;

/**
 * GET request to the game server; the body reaches the listener as text on the UI thread.
 */
public class XlWebDataAsynTask extends AsyncTask<String, Integer, String> {

    public interface OnLoginTaskListener {
        void onCompleted(String result);
    }

    OnLoginTaskListener m_OnLoginTaskListener;
    Activity mAC;

    public XlWebDataAsynTask(Activity ac) {
        mAC = ac;
    }

    public void setOnLoginTaskListener(OnLoginTaskListener listener) {
        m_OnLoginTaskListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // An error gives an empty body, as the download does.
        byte[] body = new XlHttpDownloadAsynTask(mAC).DownloadFile(params[0]);
        return new String(body, StandardCharsets.UTF_8);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (m_OnLoginTaskListener != null)
            m_OnLoginTaskListener.onCompleted(result);
    }
}
