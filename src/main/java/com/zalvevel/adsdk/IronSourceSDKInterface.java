package com.zalvevel.adsdk;

import android.view.View;

/**
 * Callbacks that IronSourceSDK sends to its owner as banner and interstitial states change.
 */
public interface IronSourceSDKInterface {
    void onIronSourceBannerLoaded(View bannerView);
    void onIronSourceBannerFailedToLoad();
    /**
     * Sent on every destroyBannerAd call, even when no banner had been created.
     */
    void onIronSourceBannerDidDestroy();
    void onIronSourceInterstitialFailedToLoad();
}
