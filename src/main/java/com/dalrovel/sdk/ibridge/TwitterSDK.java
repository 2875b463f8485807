/*
 * Wraps the Twitter Kit SDK for a single Activity. The constructor reads a consumer key and secret
 * from string resources and initializes the SDK only when both are non-empty, and only then stores
 * the activity in the static field that the other methods check or use. Login runs the auth
 * client's authorize flow, stores the token and secret, and reports the outcome through an
 * optional event listener. Sharing builds composer intents either from a file path or from a
 * gallery pick. The gallery path needs the host activity to forward its onActivityResult here,
 * which resumes with the chosen URI and the text saved earlier in m_Content.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.dalrovel.sdk.XlUtil;

import java.io.File;
import java.util.List;

public class TwitterSDK {
    static final String TAG = "TwitterSDK";
    /**
     * Share sends any iType other than SHARE_PICK to ImgShare, so SHARE_URL_IMG is simply one
     * value that takes that path.
     */
    public static final int SHARE_URL_IMG = 0;
    public static final int SHARE_PICK = 1;
    /**
     * These two strings become dialog messages in ShowShareDialogErr when a picked file is missing
     * or has no resolvable MIME type.
     */
    public static final String TWITTER_SHARE_ERR_NOTFOUND = "File not found.";
    public static final String TWITTER_SHARE_ERR_INVALIDFILE = "File not supported.";
    public static final String EVENT_TWITTER_SHARE_SUCCESS = "TwitterShareSuccess";
    public static final String EVENT_TWITTER_LOGIN_SUCCESS = "TwitterLoginSuccess";
    public static final String EVENT_TWITTER_LOGIN_FAIL = "TwitterLoginFail";
    /**
     * Static, so every instance shares the activity set by the last successful construction, and
     * the static OnUploadFailed relies on it. Null means initialization was skipped, and most
     * methods return early in that case.
     */
    private static Activity m_MainAC;
    TwitterCore m_TwitterCore = null;
    Callback<TwitterSession>m_TwitterSessionCallback ;
    /**
     * Filled only by a successful Login. Both start empty, and Logout does not reset them.
     */
    public String m_Token = "";
    public String m_Secret = "";
    TwitterAuthClient m_TwitterAuthClient;
    OnEventListener m_OnEventListener = null;
    /**
     * Holds the share text between ShareFromAlbum and ShareFromAlbumResult, because the gallery
     * result arrives later in a separate call.
     */
    String m_Content;
    public Button m_TwitterButton;

    public interface OnEventListener {
        void onEventCall(String event, Object... args);

    }

    /**
     * Only one listener is held at a time, so this replaces any earlier one. Passing null turns
     * notifications off.
     */
    public void setOnEventListener(OnEventListener onEventListener){
        if(m_OnEventListener!=null){
            m_OnEventListener = null;
        }
        m_OnEventListener = onEventListener;
    }
    void notifyOnEventListener(String event,Object... args){
        if(m_OnEventListener!=null){
            m_OnEventListener.onEventCall(event, args);
        }
    }

    public TwitterSDK(Activity act) {

        // getIdentifier returns 0 when no such string resource exists; the key then falls back to
        // empty, and initialization is skipped.
        int twitter_key 		= act.getResources().getIdentifier("twitter_key", "string", act.getPackageName());
        String consumer_key 	= twitter_key != 0 ? act.getResources().getString(twitter_key) : "";
        int twitter_secret 		= act.getResources().getIdentifier("twitter_secret", "string", act.getPackageName());
        String consumer_secret 	= twitter_secret != 0 ? act.getResources().getString(twitter_secret) : "";
        Log.d(TAG, String.format("twitter_key: %s", consumer_key));
        // Both values are required. For example, a key with no secret leaves m_MainAC,
        // m_TwitterAuthClient and m_TwitterCore unset, so later public calls return early.
        if(!consumer_key.isEmpty() && !consumer_secret.isEmpty()){
            m_MainAC = act;
            TwitterConfig config = new TwitterConfig.Builder(act)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(consumer_key, consumer_secret))
                    .debug(true)
                    .build();
            // Must run before TwitterAuthClient and TwitterCore.getInstance, which depend on the
            // globally initialized SDK.
            Twitter.initialize(config);
            m_TwitterAuthClient = new TwitterAuthClient();
            m_TwitterCore = TwitterCore.getInstance();
            Log.d(TAG, String.format("TwitterSDK Init Success! version:%s", m_TwitterCore.getVersion()));
            return;
        }
        Log.d(TAG, "TwitterSDK Not Init");

    }

    /**
     * The host activity has to call this from its own onActivityResult, since both the login
     * result and the gallery pick come back through it.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data){
        if(m_MainAC==null)return;
        if ( m_TwitterAuthClient!=null){
            // Forwarded on every call, because the auth client needs the result to finish the
            // authorize flow that Login started.
            m_TwitterAuthClient.onActivityResult(requestCode, responseCode, data);
            Log.d(TAG, String.format("onActivityResult - requestCode:%d responseCode:%d", requestCode, responseCode));
        }

        // Must match the request code passed to startActivityForResult in ShareFromAlbum. A
        // cancelled pick (any non-OK result) is ignored, and a null getData() is handled in
        // ShareFromAlbumResult.
        if (6013 == requestCode && responseCode == Activity.RESULT_OK) {
            ShareFromAlbumResult(data.getData());
        }
    }

    public void Login() {
        if(m_MainAC==null)return;
        if(m_TwitterAuthClient==null)return;
        // authorize opens the login screen. Its result returns through onActivityResult and then
        // reaches one of the callbacks below.
        m_TwitterAuthClient.authorize(m_MainAC, new Callback<TwitterSession>(){

            @Override
            public void success(Result<TwitterSession> result) {

                TwitterSession session = result.data;
                TwitterAuthToken authToken = session.getAuthToken();
                // Stored in public fields so callers can read the credentials once the
                // login-success event fires.
                m_Token = authToken.token;
                m_Secret = authToken.secret;
                Log.d(TAG, "logIn success!");
                Log.d(TAG, "twitter id: " + session.getId());
                Log.d(TAG, "twitter userid: " + session.getUserId());
                Log.d(TAG, "twitter username: " + session.getUserName());
                notifyOnEventListener(EVENT_TWITTER_LOGIN_SUCCESS);
            }

            @Override
            public void failure(TwitterException e) {
                String msg = e.getMessage();
                Log.d(TAG, "logIn failure: "+ msg);
                // Only this particular failure message shows a dialog to the user. Every failure
                // still logs and sends the fail event.
                if(msg.contains("Failed to get request token")){
                    XlUtil.GetDialog(m_MainAC, "Login Failure", "Please check network connecting or date time.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
                notifyOnEventListener(EVENT_TWITTER_LOGIN_FAIL);
            }
        });

    }

    public void Logout(){
        if(m_MainAC==null)return;
        if (m_TwitterCore != null) {
            // Once the stored session is cleared, IsLogin returns false and every share method
            // stops at its "Login first" check.
            m_TwitterCore.getSessionManager().clearActiveSession();
            Log.d(TAG, "Twitter logout!");
        }

    }

    public boolean IsLogin(){
        if(m_MainAC==null)return false;
        // Login state comes from the session manager's active session, not from m_Token.
        return m_TwitterCore != null && m_TwitterCore.getSessionManager().getActiveSession() != null;

    }

    public void RequestEmail(){
        if(m_MainAC==null)return;
        if (m_TwitterAuthClient != null) {
            // Passes whatever the active session is. The email is only logged and is never
            // delivered to the listener.
            TwitterSession session = m_TwitterCore.getSessionManager().getActiveSession();
            m_TwitterAuthClient.requestEmail(session, new Callback<String>() {

                @Override
                public void success(Result<String> result) {
                    Log.d(TAG, "RequestEmail success: " + result);
                }

                @Override
                public void failure(TwitterException e) {
                    Log.d(TAG, "RequestEmail failure: " + e);
                }
            });
        }

    }

    /**
     * Example: title "Hi" with url "u" gives the text "Hi\nu". With an empty title, the url is
     * dropped and the text stays empty.
     */
    public void Share(int iType, String str_title, String str_url, String path){
        if(!"".equals(str_title)){
            str_title = str_title +"\n"+str_url;
        }
        // For SHARE_PICK the path argument is unused, because the file comes from the gallery
        // instead.
        if(iType != SHARE_PICK){
            ImgShare(str_title, path);
        }
        else{
            ShareFromAlbum(str_title);
        }
    }

    public void ShareLink(String text){
        if(m_TwitterCore==null)return;
        TwitterSession session = m_TwitterCore.getSessionManager().getActiveSession();
        if (session == null) {
            Log.e(TAG, "Login first");
            return;
        }

        // The composer is opened with text only and no media attached.
        Intent intent = new ComposerActivity.Builder(m_MainAC)
                .session(session)
                .text(text)
                .createIntent();

        m_MainAC.startActivity(intent);
    }

    public void ImgShare(String text, String imgPath){

        if(m_TwitterCore==null)return;
        TwitterSession session = m_TwitterCore.getSessionManager().getActiveSession();
        if (session == null ) {
            Log.d(TAG, "Login first");
            return;
        }

        ComposerActivity.Builder builder = new ComposerActivity.Builder(m_MainAC).session(session);
        builder.text(text);

        Log.d(TAG, "ShareLink image path: " + imgPath);
        // A missing file does not stop the share; the composer still opens with the text alone.
        File img = new File(imgPath);
        if (!img.exists()) {
            Log.d(TAG, "ImgShare file not found. path: " + imgPath);
        } else {
            try {
                Uri imgUri = Uri.fromFile(img);
                builder.image(imgUri);
                Log.d(TAG, "ShareLink image uri: " + imgUri);
            }catch (NullPointerException e){
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        m_MainAC.startActivity(builder.createIntent());
    }


    public void ShareFromAlbum(String text) {
        if(m_TwitterCore==null)return;
        m_Content = text;
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        // On API 20 and above, the picker accepts both images and videos through EXTRA_MIME_TYPES.
        // Older devices are limited to video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            galleryIntent.setType("*/*");
            String[] mimeTypes = {"image/*", "video/*"};
            galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            galleryIntent.setType("video/*");
        }
        List<ResolveInfo> resInfos = m_MainAC.getPackageManager()
                .queryIntentActivities(galleryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // The picker launches only if some activity can handle the intent. Otherwise the method
        // returns silently, with m_Content already overwritten.
        if (resInfos.size() > 0) {
            m_MainAC.startActivityForResult(galleryIntent, 6013);
        }
    }

    /**
     * Reached only from onActivityResult after an OK gallery result, so m_Content holds the text
     * from the matching ShareFromAlbum call.
     */
    private void ShareFromAlbumResult(Uri selectedFile) {
        TwitterSession session = m_TwitterCore.getSessionManager().getActiveSession();
        if (session == null ) {
            Log.e(TAG, "Login first");
            return;
        }

        if (selectedFile == null){
            Log.d(TAG, "selectedFile is null");
            ShowShareDialogErr(TWITTER_SHARE_ERR_NOTFOUND);
            return;
        }
        String type = null;

        // The extension is taken from the URI string. Content URIs often carry none, which leaves
        // type null and triggers the resolver fallback below.
        String ext = MimeTypeMap.getFileExtensionFromUrl(selectedFile.toString());

        if (ext != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        Log.d(TAG, "selectedFile type: " + type);

        // fall back to the content resolver when the extension gives no type
        if (type == null) {
            ContentResolver contentResolver = m_MainAC.getContentResolver();
            type = contentResolver.getType(selectedFile);

        }

        // The MIME prefix picks the route. A type that is neither image nor video, such as
        // "application/pdf", ends with no composer and no dialog.
        if (type == null  ) {
            Log.d(TAG, "File invalid. Path: " + selectedFile.toString());
            ShowShareDialogErr(TWITTER_SHARE_ERR_INVALIDFILE);
        } else if (type.startsWith("image")) {

            Intent intent = new ComposerActivity
                    .Builder(m_MainAC)
                    .session(session)
                    .image( selectedFile)
                    .text(m_Content)
                    .createIntent();
            m_MainAC.startActivity(intent);

        } else if (type.startsWith("video")) {

            Intent intent = new ComposerActivity
                    .Builder(m_MainAC)
                    .session(session)
                    .image(selectedFile)
                    .text(m_Content)
                    .createIntent();
            m_MainAC.startActivity(intent);

        }
    }
    /**
     * Posts to the UI thread, so it is safe to call from any thread. The OK button only dismisses
     * the dialog.
     */
    private void ShowShareDialogErr(final String _msg) {
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XlUtil.GetDialog(m_MainAC, "",  _msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
    }
    /**
     * Uses the static m_MainAC directly, so it depends on a successful earlier construction. It
     * shows the dialog without posting to the UI thread, so the caller must already be on it.
     */
    static void OnUploadFailed(){
        XlUtil.GetDialog(m_MainAC, "",  "Tweet upload Failed.")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
