/*
 * Static wrapper over Google Mobile Ads for rewarded, interstitial, banner and native ads,
 * reporting ad state to an optional IAdMobEvent listener and rewarded-ad analytics through
 * XlHttpLog. Init must run first because it stores the activity that every load, show and view
 * call uses. Rewarded and interstitial ads share one pattern: show uses a cached ad if one was
 * loaded for the same unit; otherwise it sets a pending-show flag and loads, and the load callback
 * calls show again. For rewarded ads, a lazily created session ID links the call log to exactly
 * one finish log ("1" rewarded, "0" closed without reward, "-1" failed) and is cleared afterwards.
 * The single banner view is attached at the bottom centre once it loads, and its lifecycle follows
 * onResume, onPause and onDestroy.
 */
package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dalrovel.sdk.XlHttpLog;
import com.dalrovel.sdk.XlNativeAdFragment;
import com.dalrovel.sdk.XlUtil;

public class AdMob {

    private static final String TAG = "AdMob";

    /**
     * A loaded ad waiting to be shown; null means the next show must load first. It is cleared
     * when the requested unit changes, when the ad is dismissed, and when a show or load fails.
     */
    private static InterstitialAd m_InterstitialAd;
    private static RewardedAd m_RewardedVideoAd;
    private static AdView m_BannerAdView;
    /**
     * True while a load runs on behalf of a show call, so the load callback shows the ad at once;
     * false means a load only caches the ad.
     */
    private static boolean m_bInterstitialShow = false;
    private static boolean m_bRewardedAdShow = false;
    /**
     * Set when the user earns a reward, so the dismiss handler can tell a rewarded close from an
     * unrewarded one.
     */
    private static boolean m_bGetAdsRewardFlag = false;
    private static Activity m_AC;
    /**
     * Unit IDs of the last load, compared against the ID passed to show to decide whether the
     * cached ad can be reused.
     */
    private static String m_kPreInterADUnitID = "";
    private static String m_kPreRewardADUnitID = "";

    /**
     * An empty value means no rewarded attempt is open; getAdSessionID creates an ID on first use.
     */
    private static String m_AdSessionID = "";
    private static IAdMobEvent m_AdMobEvent;

    /**
     * Receives one of the ADMOB_EVENT tags with arguments such as "start", "close", "error", or
     * the unit ID of an earned reward.
     */
    public interface IAdMobEvent{
        void onEvent(String tag, String... args);
    }

    public static final String ADMOB_EVENT_INTER_STATE  = "XLSDK_INTER_AD_STATE";
    public static final String ADMOB_EVENT_REWARD_STATE = "XLSDK_REWARD_AD_STATE";
    public static final String ADMOB_EVENT_REWARD_GET = "XLSDK_REWARD_AD_GET";

    /**
     * Does nothing when Init was called without a listener.
     */
    public static void onNotifyEvent(String tag, String... args){
        if (m_AdMobEvent != null){
            m_AdMobEvent.onEvent(tag, args);
        }
    }

    public static void Init(Activity _ac, IAdMobEvent adMobEvent){
        m_AdMobEvent = adMobEvent;
        AdMob.Init(_ac);
    }

    /**
     * The activity is stored before the thread starts, so loads issued right after Init do not
     * wait for SDK initialization; initialization failures are only logged.
     */
    public static void Init(final Activity _ac){
        m_AC = _ac;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MobileAds.initialize(
                            _ac,
                            new OnInitializationCompleteListener() {
                                @Override
                                public void onInitializationComplete(
                                        InitializationStatus initializationStatus) {
                                    Log.i(TAG, "Admob init complete:\n"+initializationStatus.getAdapterStatusMap().toString());
                                }
                            });
                }catch (Exception e){
                    Log.i(TAG, "Admob init Failed!");
                }

                Log.i(TAG, "Init. mediatio-facebook version: 6.5.1.0");
            }
        });
        thread.start();
    }

    private static void loadRewardedVideoAd(final String adUnitId) {
        // The unit is recorded first so the callbacks below and the reload after a reward all use
        // the ID that was actually loaded.
        m_kPreRewardADUnitID = adUnitId;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(m_AC, adUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        Log.i(TAG, "RewardedAd onAdLoaded");
                        m_RewardedVideoAd = rewardedAd;
                        m_RewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.i(TAG, "RewardedAd onAdShowed");
                                onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "start");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.i(TAG, "RewardedAd onAdDismissed");
                                // An ad preloaded after the reward is kept.
                                if (m_RewardedVideoAd == rewardedAd){
                                    m_RewardedVideoAd = null;
                                }
                                // A dismissal means the ad is no longer showing, so clearing the
                                // flag keeps a later load from being shown automatically.
                                m_bRewardedAdShow = false;
                                // When a reward was earned, the finish event "1" was already sent
                                // and the session cleared, so this branch runs only for an
                                // unrewarded close.
                                if (!isGetAdsReward()){
                                    // 广告被关闭，但是未获得广告奖励。
                                    XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID, getAdSessionID(), "0");
                                    clearAdSessionID();
                                    // 重置广告奖励标志。
                                    setGetAdsRewardFlag(false);
                                }
                                // The close event is sent whether or not a reward was earned;
                                // ADMOB_EVENT_REWARD_GET separately tells the listener about a
                                // reward.
                                onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "close");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.i(TAG, "RewardedAd onAdFailedToShow");
                                // The failed ad is dropped so the next show loads a fresh one
                                // instead of retrying this one.
                                m_RewardedVideoAd = null;
                                m_bRewardedAdShow = false;
                                // 广告因意外错误而被关闭，未能获得广告奖励。
                                XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID, getAdSessionID(), "-1");
                                clearAdSessionID();
                                onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "error");
                            }
                        });

                        // A show is pending. The stored unit matches the ad just cached, so the
                        // second show call uses it instead of loading again; because the flag is
                        // still true, that call skips the reward reset and the call log.
                        if (m_bRewardedAdShow){
                            XlUtil.HideLoadingProgress(m_AC);
                            AdMob.showRewardedVideoAd(m_kPreRewardADUnitID);
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        // The "-1" finish is logged only for a pending show; a failed preload
                        // sends no finish, but the listener still gets "error".
                        if (m_bRewardedAdShow){
                            // load暂时不能显示的视屏广告，由于失败，未能获得广告奖励。
                            XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID, getAdSessionID(), "-1");
                        }
                        m_RewardedVideoAd = null;
                        m_bRewardedAdShow = false;
                        XlUtil.HideLoadingProgress(m_AC);
                        clearAdSessionID();
                        onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "error");
                    }
                });
    }

    /**
     * Trace with nothing cached: the flag is false, so the reward flag is reset and the call is
     * logged (creating the session ID). The cache is null, so a loading indicator appears, the
     * flag is set, and a load starts. The loaded callback then calls this method again, and this
     * time the ad is shown.
     */
    public static void showRewardedVideoAd(String adUnitId) {

        // 视频广告显示前的emit，需要在下面的!m_bRewardedAdShow后面，因为load结束后会再显示一次视频广告，不再重复emit。
        if (!m_bRewardedAdShow){
            // 重置广告奖励状态标志。
            setGetAdsRewardFlag(false);
            XlHttpLog.EventLog_Ads_Call(adUnitId, getAdSessionID());
        }
        // For example, with an ad cached for unit A, show("B") drops it and loads B instead of
        // showing A's ad.
        if (!(m_kPreRewardADUnitID.equals(adUnitId))){
            // 只内部自动reload用当前的adUnitId，实际显示前外部指定adUnitId，进行判断。
            m_RewardedVideoAd = null;
        }
        if (m_RewardedVideoAd != null) {
            m_RewardedVideoAd.show(m_AC, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.i(TAG, "onUserEarnedReward! currency: " + rewardItem.getType() + "  amount: " +
                            rewardItem.getAmount());
                    // Marks the attempt as rewarded so the later dismiss callback skips its "0"
                    // finish log.
                    setGetAdsRewardFlag(true);
                    // Report completion as soon as the reward is earned.
                    XlHttpLog.EventLog_Ads_Finish(m_kPreRewardADUnitID, getAdSessionID(), "1");
                    clearAdSessionID();
                    onNotifyEvent(ADMOB_EVENT_REWARD_GET, m_kPreRewardADUnitID);
                    // The next ad is preloaded only after a reward. A dismissal without reward
                    // leaves the cache empty until the next show call.
                    m_bRewardedAdShow = false;
                    loadRewardedVideoAd(m_kPreRewardADUnitID);
                }
            });
        }else {
            // The loading indicator stays up until the load callback hides it on either success or
            // failure.
            XlUtil.ShowLoadingProgress(m_AC, "loading");
            m_bRewardedAdShow = true;
            loadRewardedVideoAd(adUnitId);
        }
    }

    /**
     * The first call creates the view, loads it, and attaches it only once it has loaded. Later
     * calls do nothing unless the ID is empty, which removes and destroys the banner; a new unit
     * ID does not replace an existing banner.
     */
    public static void showBannerAd(String adUnitID) {
        if (m_BannerAdView == null){
            // Create a banner ad.
            m_BannerAdView = new AdView(m_AC);
            m_BannerAdView.setAdSize(AdSize.BANNER);
            m_BannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    Log.i(TAG, "Banner: onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    Log.i(TAG, "Banner: onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Log.i(TAG, "Banner: onAdFailedToLoad : " +adError.getMessage());
                }

                @Override
                public void onAdLoaded() {
                    Log.i(TAG, "Banner: onAdLoaded");
                    // Attaching only after a successful load keeps an empty banner frame off the
                    // screen.
                    attachBannerView(true);
                }

                @Override
                public void onAdOpened() {
                    Log.i(TAG, "Banner: onAdOpened");
                }
            });

            m_BannerAdView.setAdUnitId(adUnitID);
            AdRequest adRequest =
                    new AdRequest.Builder().build();
            m_BannerAdView.loadAd(adRequest);
        }else {
            if (adUnitID.isEmpty()){
                attachBannerView(false);
            }
        }
    }

    /**
     * true attaches the banner on top of the activity content at the bottom centre; false detaches
     * and destroys it so the next showBannerAd builds a new one.
     */
    private static void attachBannerView(boolean flag){
        if (flag){
            FrameLayout.LayoutParams adParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            adParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            // An Android view can have only one parent, so the banner is removed from any current
            // parent before it is added again.
            ViewGroup parentView = (ViewGroup) m_BannerAdView.getParent();
            if (parentView != null){
                parentView.removeView(m_BannerAdView);
            }
            m_AC.addContentView(m_BannerAdView, adParams);
        }else {
            ViewGroup parentView;
            if (m_BannerAdView != null){
                parentView = (ViewGroup) m_BannerAdView.getParent();
                if (parentView != null){
                    parentView.removeView(m_BannerAdView);
                }
                m_BannerAdView.destroy();
                m_BannerAdView = null;
            }
        }
    }

    /**
     * Uses the same cached-or-load-then-show pattern as rewarded ads, but without reward tracking
     * or session logging.
     */
    public static void showInterstitialAd(String adUnitId){
        if (!(adUnitId.equals(m_kPreInterADUnitID))){
            m_InterstitialAd = null;
        }
        if (m_InterstitialAd != null){
            m_InterstitialAd.show(m_AC);
        }else {
            m_bInterstitialShow = true;
            XlUtil.ShowLoadingProgress(m_AC, "loading");
            loadInterstitialAd(adUnitId);
        }
    }

    private static void loadInterstitialAd(String adUnitId){
        // Recorded before loading so the callback's show call sees a matching unit and uses the
        // cached ad.
        m_kPreInterADUnitID = adUnitId;
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(m_AC, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Log.i(TAG, "InterstitialAd onAdLoaded");
                        m_InterstitialAd = interstitialAd;
                        m_InterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.i(TAG, "InterstitialAd onAdShowed");
                                onNotifyEvent(ADMOB_EVENT_INTER_STATE, "start");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.i(TAG, "InterstitialAd onAdDismissed");
                                m_InterstitialAd = null;
                                m_bInterstitialShow = false;
                                onNotifyEvent(ADMOB_EVENT_INTER_STATE, "close");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.i(TAG, "InterstitialAd onAdFailedToShow");
                                m_InterstitialAd = null;
                                m_bInterstitialShow = false;
                                onNotifyEvent(ADMOB_EVENT_INTER_STATE, "error");
                            }
                        });

                        // Shows only when a show call triggered this load; otherwise the ad just
                        // stays cached.
                        if (m_bInterstitialShow){
                            XlUtil.HideLoadingProgress(m_AC);
                            AdMob.showInterstitialAd(m_kPreInterADUnitID);
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        m_InterstitialAd = null;
                        // The pending request is abandoned, so a later show starts a new load.
                        m_bInterstitialShow = false;
                        XlUtil.HideLoadingProgress(m_AC);
                        onNotifyEvent(ADMOB_EVENT_INTER_STATE, "error");
                    }
                });

    }

    /**
     * Each call shows a loading indicator and makes a new load request with no caching. The loaded
     * ad is handed to XlNativeAdFragment, and the indicator is hidden on the first impression or
     * on failure. Both of those report under the rewarded-ad state tag.
     */
    public static void showNativeAd(final String _kADUnitID){
        XlUtil.ShowLoadingProgress(m_AC, "loading");
        AdLoader adLoader = new AdLoader.Builder(m_AC, _kADUnitID)
            .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    Log.i(TAG, "onCustomFormatAdLoaded");
                    XlNativeAdFragment.instanceView(m_AC, ad, _kADUnitID);
                }
            })
            .withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Log.i(TAG, "NativeAd onAdFailedToLoad: "+ adError.getMessage());
                    XlUtil.HideLoadingProgress(m_AC);
                    onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "error");
                }

                @Override
                public void onAdImpression() {
                    Log.i(TAG, "NativeAd onAdImpression");
                    XlUtil.HideLoadingProgress(m_AC);
                    onNotifyEvent(ADMOB_EVENT_REWARD_STATE, "start");
                }

                @Override
                public void onAdLoaded() {
                    Log.i(TAG, "NativeAd onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    Log.i(TAG, "NativeAd onAdOpened");
                }

                @Override
                public void onAdClicked() {
                    Log.i(TAG, "NativeAd onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    Log.i(TAG, "NativeAd onAdClosed");
                }
            })
            .withNativeAdOptions(
                new NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .setMediaAspectRatio (2)
                    .setVideoOptions(new VideoOptions.Builder()
                            .setStartMuted(false)
                            .setCustomControlsRequested(true)
                            .build())
                    .build())
            .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * The banner is paused and resumed with the activity only while it exists.
     */
    public static void onResume(){
        if (m_BannerAdView != null){
            m_BannerAdView.resume();
        }
    }

    public static void onPause(){
        if (m_BannerAdView != null){
            m_BannerAdView.pause();
        }
    }

    /**
     * The field is cleared after destroying, so a later showBannerAd creates a fresh banner.
     */
    public static void onDestroy(){
        if (m_BannerAdView != null){
            m_BannerAdView.destroy();
            m_BannerAdView = null;
        }
    }


    /**
     * Returns the same 10-character random ID until clearAdSessionID runs, so a rewarded call log
     * and its finish log share one ID.
     */
    public static String getAdSessionID() {
        if (m_AdSessionID.isEmpty()){
            m_AdSessionID = XlUtil.GetRandomString(10);
        }
        return m_AdSessionID;
    }

    public static void clearAdSessionID() {
        // The next getAdSessionID call generates a new ID for the next attempt.
        m_AdSessionID = "";
    }

    public static void setGetAdsRewardFlag(boolean flag){
        m_bGetAdsRewardFlag = flag;
    }

    public static boolean isGetAdsReward(){
        return m_bGetAdsRewardFlag;
    }
}
