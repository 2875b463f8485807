// Stand-in (no class of the real SDK): what Google Mobile Ads' full-screen formats, InterstitialAd
// and RewardedAd, share. A load is answered on the main looper: an ad for a unit id, a LoadAdError
// for an empty one. A shown ad plays on a full-screen page over the activity for AD_LENGTH_MS; the
// player may close the page (back) at any time, and the end only comes while it is still open.
// An ad shows once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.Function;

public abstract class FullScreenAd {
    public static final long AD_LENGTH_MS = 15000;

    private final String m_kUnitId;
    private FullScreenContentCallback m_Callback;
    private boolean m_bShown;

    protected FullScreenAd(String unitId) {
        m_kUnitId = unitId;
    }

    protected static <T> void answerLoad(final String unitId, final AdLoadCallback<T> callback,
                                         final Function<String, T> make) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unitId == null || unitId.isEmpty()) {
                callback.onAdFailedToLoad(LoadAdError.missingUnitId());
            } else {
                callback.onAdLoaded(make.apply(unitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        m_Callback = callback;
    }

    /** Plays the ad; onEnd (may be null) runs if the page is still open at the end. */
    protected void present(Activity activity, final Runnable onEnd) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (m_bShown) {
            main.post(() -> m_Callback.onAdFailedToShowFullScreenContent(
                    new AdError("The ad has already been shown.")));
            return;
        }
        m_bShown = true;
        Dialog page = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText("Ad " + m_kUnitId);
        page.setContentView(text);
        page.setOnDismissListener(d -> {
            if (onEnd != null) {
                main.removeCallbacks(onEnd);
            }
            m_Callback.onAdDismissedFullScreenContent();
        });
        page.show();
        main.post(() -> m_Callback.onAdShowedFullScreenContent());
        if (onEnd != null) {
            main.postDelayed(onEnd, AD_LENGTH_MS);
        }
    }
}
