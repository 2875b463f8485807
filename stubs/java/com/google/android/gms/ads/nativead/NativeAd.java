// Stand-in for Google Mobile Ads' NativeAd: a native ad of one unit, whose headline names the
// unit. Its one impression goes to the loader's AdListener (on the main looper) when a
// NativeAdView shows it; a destroyed ad records none.
package com.google.android.gms.ads.nativead;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    private final String m_kUnitId;
    private final AdListener m_Listener;
    private boolean m_bImpression;
    private boolean m_bDestroyed;

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public NativeAd(String unitId, AdListener listener) {
        m_kUnitId = unitId;
        m_Listener = listener;
    }

    public String getHeadline() {
        return "Ad " + m_kUnitId;
    }

    public void destroy() {
        m_bDestroyed = true;
    }

    void recordImpression() {
        if (m_bImpression || m_bDestroyed) {
            return;
        }
        m_bImpression = true;
        new Handler(Looper.getMainLooper()).post(m_Listener::onAdImpression);
    }
}
