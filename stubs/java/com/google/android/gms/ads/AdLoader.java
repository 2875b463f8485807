// Stand-in for Google Mobile Ads' AdLoader: loads native ads. loadAd is answered on the main
// looper: for a unit id a NativeAd goes to the OnNativeAdLoadedListener (its impression reaches
// the AdListener once a NativeAdView shows it); for an empty id the AdListener hears
// onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String m_kUnitId;
    private final NativeAd.OnNativeAdLoadedListener m_NativeListener;
    private final AdListener m_Listener;

    AdLoader(Builder b) {
        m_kUnitId = b.m_kUnitId;
        m_NativeListener = b.m_NativeListener;
        m_Listener = b.m_Listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (m_kUnitId == null || m_kUnitId.isEmpty()) {
                m_Listener.onAdFailedToLoad(LoadAdError.missingUnitId());
            } else {
                m_NativeListener.onNativeAdLoaded(new NativeAd(m_kUnitId, m_Listener));
            }
        });
    }

    public static class Builder {
        final String m_kUnitId;
        NativeAd.OnNativeAdLoadedListener m_NativeListener;
        AdListener m_Listener;

        public Builder(Context context, String adUnitId) {
            m_kUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            m_NativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            m_Listener = listener;
            return this;
        }

        /** The stand-in's native ads have no media, so the options are taken and not used. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
