/*
 * Wraps one AdMob rewarded ad. The constructor starts MobileAds initialization, creates the
 * RewardedAd for the given unit id, attaches the user id as server-side verification custom data
 * when one is given, and starts the load. Load results go to AdCallBack. Once isReady reports the
 * ad as loaded, showAd displays it and forwards close, reward and show-failure events to
 * AdMobCallBack. The ad is requested only once, in the constructor.
 */
package com.velrorex.openadsdk.AdMob;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

public class AdMobImpl {

    private static final String Admod_TAG = "EMASDK_ADMOB";

    /**
     * Receives the display-time events from showAd. It is assigned first, so it is set before any
     * callback can fire.
     */
    private AdMobCallBack adMobCallBack;

    public AdMobImpl(Activity activity, String id, String mUserId, AdCallBack adBack, AdMobCallBack adMobCallBack) {
        this.adMobCallBack = adMobCallBack;
        // MobileAds.initialize is asynchronous, and the load below is requested without waiting
        // for its completion callback.
        init(activity);

        // isReady and showAd dereference this field, so they rely on the constructor having
        // reached this point.
        rewardedAd = new RewardedAd(activity,
                id);

        // Load outcomes go to adBack unchanged. The SDK error code is passed straight through to
        // onAdFailedToLoad.
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                adBack.onAdLoaded();
                log(activity,"onRewardedAdLoaded!");
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                adBack.onAdFailedToLoad(errorCode);
                log(activity,"onRewardedAdFailedToLoad!" + errorCode);

            }
        };
        // TextUtils.isEmpty is true for both null and "", so custom data is attached only for a
        // real user id. It has to be set before loadAd so that this request carries it.
        if (!TextUtils.isEmpty(mUserId)) {
            ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                    .setCustomData(mUserId)
                    .build();
            rewardedAd.setServerSideVerificationOptions(options);
        }
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * Public, so it can be called again, and each call starts MobileAds.initialize once more.
     */
    public void init(Activity activity) {
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                log(activity," MobileAds onInitializationComplete end!"+initializationStatus.toString());

            }
        });
        // Logged immediately, before the completion listener runs, so it marks the request being
        // made rather than initialization finishing.
        Log.i(Admod_TAG, " MobileAds init end!");

    }

    /**
     * True only once the single load started in the constructor has succeeded.
     */
    public boolean isReady() {
        return rewardedAd.isLoaded();
    }

    private RewardedAd rewardedAd;

    public void showAd(Activity activity) {

        try {
            // When the ad is not loaded, onAdFailedToShow receives -1, the same method that
            // receives SDK show errors, so callers get one failure path either way.
            if (rewardedAd.isLoaded()) {
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        // Ad opened.
                        log(activity,"onRewardedAdOpened!");

                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // Ad closed.
                        adMobCallBack.onAdClosed();
                        log(activity,"onRewardedAdClosed!");

                    }

                    // The reward type and amount in RewardItem are not forwarded. Only the fact
                    // that a reward was earned reaches onUserEarnedAd.
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        // User earned reward.

                        adMobCallBack.onUserEarnedAd();
                        log(activity,"onUserEarnedReward!");

                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        // Ad failed to display.
                        adMobCallBack.onAdFailedToShow(errorCode);
                        log(activity,"onRewardedAdFailedToShow!");

                    }
                };

                log(activity,"onRewardedAdThe rewardedAd show");
                rewardedAd.show(activity, adCallback);
            } else {
                adMobCallBack.onAdFailedToShow(-1);
                log(activity,"onRewardedAdThe rewarded ad wasn't loaded yet.");
            }
        } catch (Exception e) {
            // A thrown exception ends in a long toast, a log line and a stack trace. No
            // AdMobCallBack method is called on this path.
            Toast.makeText(activity, "onRewardedAd Exception", Toast.LENGTH_LONG).show();
            log(activity,"onRewardedAd Exception:"+e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Load-phase listener, kept separate from AdMobCallBack, which gets show-phase events.
     */
    public interface AdCallBack {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);
    }

    private void log(Activity activity, String msg) {
        // Runs at once when already on the UI thread. Otherwise the log line is queued and written
        // later on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(Admod_TAG, msg);
            }
        });
    }

}
