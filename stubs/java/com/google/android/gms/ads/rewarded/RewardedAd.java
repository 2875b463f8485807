// Stand-in for Google Mobile Ads' RewardedAd: a full-screen ad (see FullScreenAd) that pays the
// ad unit's reward when it has played to the end.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    /** The reward set for the ad units in the ads console; the stand-in's units all pay this. */
    static final RewardItem UNIT_REWARD = new RewardItem("Reward", 1);

    private RewardedAd(String unitId) {
        super(unitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        answerLoad(adUnitId, callback, RewardedAd::new);
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        present(activity, () -> listener.onUserEarnedReward(UNIT_REWARD));
    }
}
