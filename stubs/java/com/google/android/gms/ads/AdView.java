// Stand-in for Google Mobile Ads' AdView: a banner. loadAd is answered on the main looper: for a
// unit id the banner fills with its ad (a text of the banner's size) and the AdListener hears
// onAdLoaded; for an empty id it hears onAdFailedToLoad. A destroyed banner loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize m_Size;
    private String m_kUnitId;
    private AdListener m_Listener;
    private boolean m_bDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        m_Size = size;
    }

    public void setAdUnitId(String adUnitId) {
        m_kUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        m_Listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (m_bDestroyed) {
                return;
            }
            if (m_kUnitId == null || m_kUnitId.isEmpty()) {
                m_Listener.onAdFailedToLoad(LoadAdError.missingUnitId());
                return;
            }
            TextView ad = new TextView(getContext());
            ad.setText("Banner " + m_kUnitId);
            float dp = getResources().getDisplayMetrics().density;
            removeAllViews();
            addView(ad, new LayoutParams((int) (m_Size.m_nWidth * dp), (int) (m_Size.m_nHeight * dp)));
            m_Listener.onAdLoaded();
        });
    }

    /** The stand-in's banner does not refresh, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        m_bDestroyed = true;
        removeAllViews();
    }
}
