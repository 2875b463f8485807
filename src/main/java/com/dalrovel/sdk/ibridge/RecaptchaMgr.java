/*
 * Keeps a single reCAPTCHA manager shared across activities and reads a client key and a web page
 * address from string resources. Init registers the key with the Play services reCAPTCHA client
 * and stores the handle it returns. Verify uses that handle to request a token for a "login"
 * action, and onDestroy closes it. Verify's results go to the one registered OnEventListener under
 * the XLSDK_RECAPTCHA event. WebviewRecaptcha instead opens a web page in the SDK web view and
 * passes the current app, user, server and character identifiers as query parameters.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.recaptcha.Recaptcha;
import com.google.android.gms.recaptcha.RecaptchaAction;
import com.google.android.gms.recaptcha.RecaptchaActionType;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.android.gms.recaptcha.RecaptchaResultData;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dalrovel.sdk.XlAccountAPI;
import com.dalrovel.sdk.XlUtil;
import com.dalrovel.sdk.XlWebViewImp;

public class RecaptchaMgr {
    static final String TAG = "RecaptchaMgr";

    /**
     * Event name for every Verify outcome. An empty string argument means it was cancelled or
     * failed.
     */
    private static final String XL_RECAPTCHA = "XLSDK_RECAPTCHA";

    private static Activity m_AC = null;
    /**
     * Single instance: each getInstance call gives it the caller's activity, so a recreated
     * activity replaces the old one.
     */
    private static RecaptchaMgr m_Inst = null;

    /**
     * Set only by Init's success callback; Verify and onDestroy pass whatever it holds when they
     * are called.
     */
    private RecaptchaHandle m_recapchahandle;
    /**
     * Stays empty unless Init finds the recaptcha_client_key resource; while it is empty Init
     * skips client setup altogether.
     */
    String m_ClientKey = "";
    /**
     * Stays empty unless Init finds xlrecaptcha_url; WebviewRecaptcha returns without doing
     * anything while it is empty.
     */
    String m_RecaptchaUrl = "";

    RecaptchaMgr(Activity ac) {
        m_AC = ac;
    }

    public static RecaptchaMgr getInstance(Activity ac) {
        if(m_Inst == null) {
            m_Inst = new RecaptchaMgr(ac);
        }
        m_AC = ac;
        return m_Inst;
    }

    /** Event listener definition */
    public static interface OnEventListener{
        void onEventCall(String eventName, String... args);
    }

    /** Define listener property */
	OnEventListener m_OnEventListener = null;

	/** Setting listener method */
	public void setOnEventListener(OnEventListener eventListener){
		// Only one listener is kept, and a later call replaces the earlier one.
		m_OnEventListener = eventListener;
    }
    
	/** Execution listener method*/
	void notifyOnEventListener(String EVENT_NAME, String... args)
	{
		// Events are dropped when no listener is set.
		if(null != m_OnEventListener)
			m_OnEventListener.onEventCall(EVENT_NAME, args);
    }

    public void Init() {
        // A string is read only for a nonzero resource ID; otherwise the field keeps its empty
        // default.
        int resourceId = XlUtil.GetResourseIdByName(m_AC, "string", "recaptcha_client_key");
        if (resourceId != 0) {
            m_ClientKey = m_AC.getResources().getString(resourceId);
        }

        resourceId = XlUtil.GetResourseIdByName(m_AC, "string", "xlrecaptcha_url");
        if (resourceId != 0) {
            m_RecaptchaUrl = m_AC.getResources().getString(resourceId);
        }

        if (!m_ClientKey.isEmpty()) {
            Recaptcha.getClient(m_AC).init(m_ClientKey)
			.addOnSuccessListener(m_AC, new OnSuccessListener<RecaptchaHandle>() {
				@Override
				public void onSuccess(RecaptchaHandle handle) {
					m_recapchahandle = handle;
					Log.i(TAG, "Recaptcha init success");
				}
			})
			.addOnFailureListener(m_AC, new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					// Init failures are only logged, and the handle stays unset.
					if (e instanceof ApiException) {
						String errorMessage =
								CommonStatusCodes.getStatusCodeString(
								((ApiException)e).getStatusCode());
						Log.d(TAG, "Error: " + errorMessage);
					} else {
						e.printStackTrace();
					}
				}
            });
        }
    }

    public void onDestroy() {
        // Closes the handle created by Init; the outcome is only logged.
        Recaptcha.getClient(m_AC).close(m_recapchahandle)
		.addOnSuccessListener(m_AC, new OnSuccessListener<Boolean>() {
    		@Override
    		public void onSuccess(Boolean result) {
                Log.i(TAG, "Recaptcha onDestroy Success");
    		}
    	})
    	.addOnFailureListener(m_AC, new OnFailureListener() {
	        @Override
		        public void onFailure(Exception e) {
		        if (e instanceof ApiException) {
		        	String statusMessage =
		        			CommonStatusCodes.getStatusCodeString(
		        			((ApiException) e).getStatusCode());
		        	Log.i(TAG, "Recaptcha onDestroy Failed. error: " + statusMessage);
		        } else {
		        	e.printStackTrace();
		        }
		    }
        });
    }

    public void Verify() {
        // Runs a reCAPTCHA check for the "login" action, and the token arrives later on the
        // success listener, which is tied to m_AC.
        Recaptcha.getClient(m_AC)
        .execute(m_recapchahandle, new RecaptchaAction(new RecaptchaActionType("login")))
        .addOnSuccessListener(m_AC, new OnSuccessListener<RecaptchaResultData>() {
    		@Override
    		public void onSuccess(RecaptchaResultData recaptchaResultData) {
    			// Get the response token from recaptchaResultData.
    			String userResponseToken = recaptchaResultData.getTokenResult();
    			// A successful call that returns an empty token sends no event at all.
    			if (!userResponseToken.isEmpty()) {
    				Log.d(TAG, "reCAPTCHA response token received");
                    notifyOnEventListener(XL_RECAPTCHA, userResponseToken);
    			}
    		}
    	})
        .addOnFailureListener(m_AC, new OnFailureListener() {
	        @Override
		        public void onFailure(Exception e) {
		        // Every failure gives the listener an empty result; ApiException failures are logged.
		        if (e instanceof ApiException) {
		            // An error occurred when communicating with the
		            // reCAPTCHA API.
		            String errorMessage =
		                    CommonStatusCodes.getStatusCodeString(
		                    ((ApiException)e).getStatusCode());
		            Log.d(TAG, "Error: " + errorMessage);
		            notifyOnEventListener(XL_RECAPTCHA, "");
		        } else {
                    // Unknown type of error has occurred.
                    notifyOnEventListener(XL_RECAPTCHA, "");
		            e.printStackTrace();
		        }
		    }
        })
    	.addOnCanceledListener(m_AC, new OnCanceledListener() {
		    @Override
		    public void onCanceled() {
		        Log.i(TAG, "user cancel");
				// Cancellation reports the same empty string as a failure, so listeners cannot
				// tell the two apart.
				notifyOnEventListener(XL_RECAPTCHA, "");
		    }
        });
    }

    public void WebviewRecaptcha(int lang) {
        if(m_RecaptchaUrl.isEmpty()) {
            return;
        }

        Uri.Builder uriBuilder = Uri.parse(m_RecaptchaUrl).buildUpon();

        // lang 0 appends an empty path segment and 1 appends gre2; any other value leaves the base
        // path unchanged.
        if (lang == 0) {
            uriBuilder.appendPath("");
        } else if (lang == 1) {
            uriBuilder.appendPath("gre2");
        }

        // All four identifiers are read from XlAccountAPI at call time, so each call uses the
        // values it currently holds.
        uriBuilder.appendQueryParameter("appid", XlAccountAPI.GetAppid());
        uriBuilder.appendQueryParameter("os", "android");
        uriBuilder.appendQueryParameter("xluserid", XlAccountAPI.GetUserID());
        uriBuilder.appendQueryParameter("server", XlAccountAPI.GetWorldid());
        uriBuilder.appendQueryParameter("charid", XlAccountAPI.GetCharid());

        Uri uri = uriBuilder.build();

        Log.i(TAG, "uri: " + uri);

        // Opens the built address in the SDK web view with the RECAPTCHA UI type.
        XlAccountAPI.OpenWebView(uri.toString(), XlWebViewImp.EUITYPE.RECAPTCHA, true);
    }
}
