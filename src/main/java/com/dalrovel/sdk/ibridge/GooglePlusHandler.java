/*
 * Signs a user in with Google Sign-In and passes the resulting ID token to an optional listener.
 * The constructor builds a GoogleApiClient that requests an ID token for the web client ID read
 * from a string resource; if that resource is missing, the client stays null and the public
 * methods return early. GooglePlusLogin checks Play Services and then launches either the
 * resolution of a cached connection failure or the plain sign-in intent. The host activity must
 * forward onStart, onStop and onActivityResult, because the sign-in result is parsed only in
 * onActivityResult. There handleSignInResult stores the account ID and token and notifies the
 * listener. The client connection itself is not kept: onConnected logs out straight away.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.dalrovel.sdk.XlProgressDialog;
import com.dalrovel.sdk.XlUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives its own client's connection callbacks, so the state below is shared between the login
 * calls and those callbacks.
 */
public class GooglePlusHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    static final String TAG = "GooglePlusHandler";
    /** Track whether the sign-in button has been clicked so that we know to resolve all issues preventing sign-in
     * without waiting. */
    private boolean mSignInClicked;
    private Activity mThisAc;
    public Button mSignInButton;
    public String m_GoogleID = "";
    public String m_GoogleToken = "";

    OnGetTokenListener m_OnGetTokenListener;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Set only by onConnectionFailed, and only for failures that have a resolution;
     * resolveSignInError uses it once and then clears it.
     */
    private ConnectionResult mConnectionResult = null;

    private XlProgressDialog mConnectionProgressDialog;

    /**
     * Request codes matched in onActivityResult; the host must pass its activity results through
     * unchanged for these to arrive.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

    private static final String KEY_NEW_CODE_REQUIRED = "codeRequired";
    private final AtomicBoolean mServerAuthCodeRequired = new AtomicBoolean(false);

    public GooglePlusHandler(Activity Ac){

        mThisAc = Ac;

        // A lookup result of 0 means the resource is missing. Returning here leaves both
        // mGoogleApiClient and the progress dialog null, and the methods that use them check for
        // null first.
        int resId = XlUtil.GetResourseIdByName(Ac, "string", "default_web_client_id");
        if(resId == 0){

            Log.e(TAG, "please check your <default_web_client_id> value!");
            return;

        }
        String clientId = mThisAc.getResources().getString(resId);

        // The ID token requested here for clientId is what handleSignInResult later reads with
        // getIdToken and hands to the listener.
        GoogleSignInOptions options =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(clientId)
                        .requestEmail()
                        .build();

        // The client is only built here; it does not connect until onStart calls connect().
        mGoogleApiClient = new GoogleApiClient.Builder(mThisAc)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();

        // The dialog style is looked up by resource name.
        mConnectionProgressDialog = new XlProgressDialog(Ac, XlUtil.GetResourseIdByName(Ac, "style", "xlRealTimeDialog"));
        mConnectionProgressDialog.setMessage("Signing in...");

        Log.d(TAG, "GooglePlusHandler Create! " + clientId);

    }

    public interface OnGetTokenListener{
        public void onCompleted(String token);
    }
    public void setOnGetTokenListener(OnGetTokenListener mOnGetTokenListener){
        m_OnGetTokenListener = mOnGetTokenListener;
    }
    /**
     * With no listener set, the token is dropped here but still kept in m_GoogleToken.
     */
    void notifyOnGetTokenListener(String token){
        if(m_OnGetTokenListener != null){
            m_OnGetTokenListener.onCompleted(token);
        }
    }

    private void ShowConnectingDialog(){

        if(mConnectionProgressDialog != null)
            mConnectionProgressDialog.show();

    }

    private void DissmissConnectingDialog(){

        if(mConnectionProgressDialog != null) {

            // An IllegalArgumentException from dismiss is logged instead of thrown, so callers
            // such as onActivityResult keep running.
            try{
                mConnectionProgressDialog.dismiss();
            }catch (IllegalArgumentException e){
                Log.e(TAG, e.toString());
            }

        }

    }

    private void googleSignInApi(){
        Log.d(TAG, "GoogleSignInApi");
        // The result returns through the host's onActivityResult with REQUEST_CODE_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mThisAc.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
    }

    private void resolveSignInError(){

        // With no cached failure, login goes straight to the plain sign-in intent.
        if(mConnectionResult == null){
            Log.d(TAG, "mConnectionResult = null, No connecting!" );
            googleSignInApi();
            return;
        }

        if (mConnectionResult.hasResolution()) {

            // We can resolve the error, so flip the intent-in-progress flag and start the resolution intent
            // with the request code REQUEST_CODE_SIGN_IN.
            mIntentInProgress = true;

            Log.d(TAG, "Start the resolution intent, flipping the intent-in-progress bit." );
            try {
                mConnectionResult.startResolutionForResult(mThisAc, REQUEST_CODE_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the in-progress flag is cleared and the
                // plain sign-in intent is used instead.
                e.printStackTrace();
                mIntentInProgress = false;
                googleSignInApi();
                Log.d(TAG, "Error sending the resolution Intent, connect() again.");
            }
            // A failure is resolved once; the next login, unless a new failure is cached, starts
            // the plain sign-in intent.
            mConnectionResult = null;

        }else{

            Log.d(TAG, "mConnectionResult.hasResolution() = false! " );

        }

    }

    /**
     * Returns false only when the client was never built or Play Services is unavailable. While
     * the client is still connecting, nothing beyond showing the dialog happens, and true is
     * returned. A connected client is logged out instead of signed in.
     */
    public boolean GooglePlusLogin(){

        // GoogleApiClient is null if the <default_web_client_id> resource is missing.
        if(mGoogleApiClient == null) return false;

        ShowConnectingDialog();

        if(!mGoogleApiClient.isConnecting()){
            if(mGoogleApiClient.isConnected()){
                GooglePlusLogout();
            }else{
                Log.i(TAG, "GooglePlusLogin!");
                int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mThisAc);
                Log.i(TAG, "isGooglePlayServicesAvailable check");
                if (status != ConnectionResult.SUCCESS){
                    Log.d(TAG, "GooglePlayServices is not Available!");
                    DissmissConnectingDialog();
                    alert("GooglePlayServices is not Available!");
                    return false;
                }
                // Setting this first makes any later onConnectionFailed with a resolution start
                // resolving it at once.
                mSignInClicked = true;
                resolveSignInError();
            }
        }

        return true;

    }

    public void GooglePlusLogout(){

        if(mGoogleApiClient == null) return;

        // Does nothing unless connected; it clears the default account and then drops the
        // connection.
        if(mGoogleApiClient.isConnected()) {

            mGoogleApiClient.clearDefaultAccountAndReconnect();
            mGoogleApiClient.disconnect();
            Log.i(TAG, "GooglePlus Logout !");
            DissmissConnectingDialog();
        }

    }

    /**
     * revokeAccess completes asynchronously. The callback dismisses the dialog, disconnects, and
     * reconnects only when _bReConnect is true.
     */
    public void revokeGplusAccess(final boolean _bReConnect){

        if(mGoogleApiClient == null) return;

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.clearDefaultAccountAndReconnect();
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            Log.i(TAG, "User access revoked!");
                            DissmissConnectingDialog();
                            mGoogleApiClient.disconnect();
                            if(_bReConnect){
                                mGoogleApiClient.connect();
                            }
                        }

                    });
        }
    }

    /**
     * Meant to be called from the host's onStart; it is the only place in this class that connects
     * the client outside of reconnect paths.
     */
    public void onStart() {
        Log.i(TAG, "onStart connecting GoogleApiClient");
        if(mGoogleApiClient == null) return;
        mGoogleApiClient.connect();
    }

    public void onStop() {
        Log.i(TAG, "onStop disconnecting GoogleApiClient");
        if(mGoogleApiClient == null) return;
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saves the flag under KEY_NEW_CODE_REQUIRED in the host's state bundle.
        outState.putBoolean(KEY_NEW_CODE_REQUIRED, mServerAuthCodeRequired.get());
    }

    /** A flag indicating that a PendingIntent is in progress and prevents us from starting further intents. */
    private boolean mIntentInProgress;

    /**
     * Any other request code only logs and dismisses the dialog.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, responseCode));

        DissmissConnectingDialog();

        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
            case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:

                // Clearing the flag lets onConnectionFailed cache new failures again.
                mIntentInProgress = false;

                if (requestCode == REQUEST_CODE_SIGN_IN) {
                    // For sign-in, the intent is parsed whatever the response code; a cancelled
                    // flow yields a failed result that handleSignInResult only logs.
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                    handleSignInResult(result);
                }

                if(responseCode == Activity.RESULT_OK){
                    // Reconnecting after RESULT_OK leads to onConnected, which logs out again.
                    if(mGoogleApiClient == null || mGoogleApiClient.isConnected()){
                        return;
                    }
                    Log.i(TAG, "Previous resolution completed successfully, try connecting again" );
                    mGoogleApiClient.reconnect();
                }else{

                    // After a cancel or error, later connection failures are only cached and no
                    // longer resolved automatically.
                    mSignInClicked = false;

                    if(responseCode == Activity.RESULT_CANCELED){

                        Log.i(TAG, "Error during RESULT_CANCELED." );
                    }else{
                        Log.i(TAG, "Error during resolving recoverable error.");
                    }
                }

                break;
        }
    }

    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {

        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;

                tv.setText(buttonText);
                return;
            }
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if(result == null) {
            Log.d(TAG, "handleSignInResult == null");
            return;
        }
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // A successful result without an account returns without notifying the listener.
            if(acct == null) {
                Log.e(TAG, "getSignInAccount == null!");
                return;
            }

            Log.d(TAG, "Name: " + acct.getDisplayName() + ", email: " + acct.getEmail());

            // The ID and token stay in public fields for callers that read them directly.
            m_GoogleID = acct.getId();
            m_GoogleToken = acct.getIdToken();

            Log.d(TAG, String.format("Google id: %s", m_GoogleID));

            notifyOnGetTokenListener(m_GoogleToken);

        }else{

            // On failure the listener is not called, so callers get no callback for a cancelled
            // sign-in.
            Log.e(TAG, "user cancel or check GoogleAPIs website <keystore-SHA-1> & <default_web_client_id>");
        }

    }

    // Called once the GoogleApiClient is connected; the connection is dropped again right away.
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "GoogleApiClient onConnected");
        mSignInClicked = false;
        // Clearing the cached failure here means the next login starts the plain sign-in intent.
        mConnectionResult = null;
        GooglePlusLogout();
    }

    // What do you want to do when the GoogleApiClient connection is lost.
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "GoogleApiClient onConnectionSuspended");
        // Reconnects immediately on every suspension.
        mGoogleApiClient.connect();
    }

    // What to do when your GoogleApiClient connection was not successful.
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        DissmissConnectingDialog();

        Log.i(TAG, String.format("GoogleApiClient onConnectionFailed, error code: %d, with resolution: %b", result.getErrorCode(), result.hasResolution()));

        // Failures without a resolution are dropped, so any cached result always has one.
        if(!result.hasResolution()){
            return;
        }

        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the user clicks on the Google+ login button.
            Log.i(TAG, "Caching the failure result");
            // The latest failure replaces any earlier cached one.
            mConnectionResult = result;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to resolve all errors until the user is signed in, or
                // they cancel.
                resolveSignInError();
            }

        } else {
            // While a resolution or sign-in intent is open, the new failure is neither cached nor
            // resolved.
            Log.i(TAG, "Intent already in progress, ignore the new failure");
        }
    }

    void alert(String message) {
        // Without an activity no dialog can be built, so the message is not shown.
        if(mThisAc == null) return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mThisAc);

        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNeutralButton("OK", null);
        alertDialogBuilder.create().show();
    }

}
