// Stand-in for Google Play services' PendingResult (absent from the served basement): a result
// that reaches its callback on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R m_Result;

    public PendingResult(R result) {
        m_Result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(m_Result));
    }
}
