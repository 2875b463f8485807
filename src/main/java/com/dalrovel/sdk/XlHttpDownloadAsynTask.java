/*
 * Downloads the body of one URL with an HTTP(S) GET on a background thread and hands the bytes to
 * a listener on the main thread. The work runs in this order: execute(url), doInBackground,
 * DownloadFile, convertStreamToByteArray, then onPostExecute and the listener's onCompleted. A
 * listener should be set before the task finishes, or the result is dropped. On failure the result
 * is an empty array, not null.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Http 파일 다운로드를 위한 AsyncTask
 * 리스너를 셋팅하여 호출 스레드에 결과 전달
 */
public class XlHttpDownloadAsynTask extends AsyncTask<String, Integer, byte[]> {
    static final String TAG = "XlHttpDownloadAsynTask";

    /**
     * Timeout in milliseconds, 30 seconds, used for both connecting and reading.
     */
    final int nTimeOut = 30000;
    /**
     * 리스너 인터페이스
     */
    public interface OnTaskListener {
        /**
         * Receives the response body, or an empty array after an empty URL, an exception or a
         * missing stream.
         */
        void onCompleted(byte[] result);
    }

    /**
     * Set on each DownloadFile call, either from Content-Disposition or from the last URL segment;
     * here it is only logged.
     */
    private String m_kDLFileName = "";
    OnTaskListener m_OnTaskListener;
    Activity mAC;

    public XlHttpDownloadAsynTask(Activity ac) {
        mAC = ac;
    }

    /**
     * 리스너 셋팅 메소드
     * @param listener 리스너 오브젝트
     */
    public void setOnTaskListener(OnTaskListener listener) {
        m_OnTaskListener = listener;
    }

    /**
     * 리스너 호출 메소드
     * @param byteResult 리스너 핸들러로 전달할 파라미터
     */
    void notifyOnTaskListener(byte[] byteResult) {
        // Runs on the main thread from onPostExecute, so the listener may update the UI.
        if (m_OnTaskListener != null)
            m_OnTaskListener.onCompleted(byteResult);
    }


    @Override
    protected byte[] doInBackground(String... params) {
        // Only the first argument is downloaded, and calling execute with no arguments fails here.
        String url = params[0];
        return DownloadFile(url);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final byte[] byteResult) {
        super.onPostExecute(byteResult);
        notifyOnTaskListener(byteResult);
    }

    /**
     * http 또는 https로 다운로드 후 바이트 배열 반환
     */
    public byte[] DownloadFile(String url) {
        byte[] byteResult = new byte[0];
        // A null or empty URL returns the empty array without opening a connection.
        if (url == null || url.isEmpty()) return byteResult;

        HttpURLConnection urlConnection = null;

        // InputStream
        InputStream is = null;
        try {
            URL u = new URL(url);

            // Only an https URL gets an HttpsURLConnection.
            if (u.getProtocol().equals("https")) {
                urlConnection = (HttpsURLConnection) u.openConnection();
            } else {
                urlConnection = (HttpURLConnection) u.openConnection();
            }

            urlConnection.setReadTimeout(nTimeOut);
            urlConnection.setConnectTimeout(nTimeOut);

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            // 커넥션 수립
            urlConnection.connect();

            // 이름 구하기
            String strFilename = urlConnection.getHeaderField("Content-Disposition");

            if (strFilename != null) {
                int nIdx = strFilename.indexOf("filename=");
                // The name is parsed only when filename= appears after index 0; otherwise
                // m_kDLFileName keeps its earlier value.
                if (nIdx > 0) {
                    // 따옴표로 감싼 파일명: 앞뒤 따옴표 제외
                    int gap = "filename=".length();
                    // The value runs to the next ';', its quotes dropped, so both
                    // attachment; filename="a.zip" and attachment; filename=a.zip; size=9 give a.zip.
                    m_kDLFileName = strFilename.substring(nIdx + gap).split(";", 2)[0].trim().replace("\"", "");
                }

            } else {
                int nIdx = url.lastIndexOf("/");
                m_kDLFileName = url.substring(nIdx + 1, url.length());
            }

            Log.d(TAG, "Download fileName: " + m_kDLFileName);

            // 응답 값 구하기
            int nResponse = urlConnection.getResponseCode();

            // 리턴 응답 코드가 200일경우 성공
            if (nResponse == HttpsURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
            } else {
                // A non-200 response still yields bytes: the server's error body is returned, and
                // the caller gets no status code.
                Log.i(TAG, "HTTP Status-Code: " + nResponse);
                is = urlConnection.getErrorStream();
            }

            // If getErrorStream returns null, this yields an empty array.
            byteResult = convertStreamToByteArray(is);
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a timeout, leaves byteResult as the empty
            // array.
            Log.d(TAG, "Download error. url: " + url);
            e.printStackTrace();
        } finally {
            // 해제
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return byteResult;
    }

    /**
     * Copies the stream in 1024-byte reads until -1, so 2500 bytes arrive as 1024, 1024 and 452.
     * The stream is closed even if a read throws.
     */
    public static byte[] convertStreamToByteArray(InputStream is) throws IOException {
        // Is Null
        if (is == null) {
            return new byte[0];
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];

        try {
            for (int n; (n = is.read(buf)) != -1;) {
                baos.write(buf, 0, n);
            }
        } finally {
            is.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
            // afterwards.
            baos.close();
        }

        return baos.toByteArray();
    }

}
