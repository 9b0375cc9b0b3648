/*
 * Sets out the common contract for an ad provider: set up the SDK and views, then request, show,
 * check and destroy banner, interstitial, rewarded and native ads.
 */
package com.zalvevel.adsdk;

public interface AdSdkInterface {

    void setupSDK();

    void setupAdBannerView();
    void setupAdNativeView();

    void requestBannerAd();
    void requestInterstitialAd();
    void requestRewardedAd();
    void requestNativeAd();

    void destroyBannerAd();
    void destroyInterstitial();
    void destroyRewardedAd();
    void destroyNativeAd();

    void showInterstitial();
    void showRewardedAd();

    Boolean checkBannerReady();
    Boolean checkInterstitialReady();

}
