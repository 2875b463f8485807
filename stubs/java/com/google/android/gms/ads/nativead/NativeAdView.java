// Stand-in for Google Mobile Ads' NativeAdView: the frame a native ad is shown in. The ad's
// impression is recorded when the frame with its ad is on screen (attached to the window).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd m_Ad;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd ad) {
        m_Ad = ad;
        if (isAttachedToWindow()) {
            ad.recordImpression();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (m_Ad != null) {
            m_Ad.recordImpression();
        }
    }
}
