// Stand-in for Google Play services' GoogleApiClient (absent from the served basement). connect()
// is answered on the main looper: connected when Play services are available, else the
// ConnectionResult of GoogleApiAvailability (with its resolution) goes to the failure listener.
// A disconnect drops a connect still under way.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context m_Context;
    private final ConnectionCallbacks m_Callbacks;
    private final OnConnectionFailedListener m_FailedListener;
    private final Map<Api<?>, Object> m_ApiOptions;
    private boolean m_bConnecting;
    private boolean m_bConnected;
    private int m_nAttempt;

    GoogleApiClient(Builder b) {
        m_Context = b.m_Context;
        m_Callbacks = b.m_Callbacks;
        m_FailedListener = b.m_FailedListener;
        m_ApiOptions = b.m_ApiOptions;
    }

    public Context getContext() {
        return m_Context;
    }

    /** Stand-in plumbing (not in the real SDK): the options the API was added with. */
    public Object getApiOptions(Api<?> api) {
        return m_ApiOptions.get(api);
    }

    public boolean isConnecting() {
        return m_bConnecting;
    }

    public boolean isConnected() {
        return m_bConnected;
    }

    public void connect() {
        if (m_bConnecting || m_bConnected) {
            return;
        }
        m_bConnecting = true;
        final int attempt = ++m_nAttempt;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (attempt != m_nAttempt) {
                return;
            }
            m_bConnecting = false;
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int code = availability.isGooglePlayServicesAvailable(m_Context);
            if (code == ConnectionResult.SUCCESS) {
                m_bConnected = true;
                m_Callbacks.onConnected(null);
            } else {
                m_FailedListener.onConnectionFailed(new ConnectionResult(code,
                        availability.getErrorResolutionPendingIntent(m_Context, code, 0)));
            }
        });
    }

    public void disconnect() {
        m_nAttempt++;
        m_bConnecting = false;
        m_bConnected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    /** The stand-in's client holds no account of its own (its sign-in page always asks), so this only reconnects. */
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        if (!m_bConnected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        reconnect();
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public static final class Builder {
        final Context m_Context;
        ConnectionCallbacks m_Callbacks;
        OnConnectionFailedListener m_FailedListener;
        final Map<Api<?>, Object> m_ApiOptions = new HashMap<>();

        public Builder(Context context) {
            m_Context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_Callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            m_FailedListener = listener;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            m_ApiOptions.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
