/*
 * The callbacks through which a rewarded ad's show stage reports: a reward, a close, or a failure
 * with its code.
 */
package com.velrorex.openadsdk.AdMob;

/**
 * Show-stage results of a rewarded ad (AdMobImpl.showAd). onAdFailedToShow gets -1 when the ad
 * had not finished loading.
 */
public interface AdMobCallBack {

    void onUserEarnedAd();

    void onAdClosed();

    void onAdFailedToShow(int errorCode);
}
