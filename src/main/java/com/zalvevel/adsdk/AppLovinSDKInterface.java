/*
 * Callbacks through which the AppLovin wrapper reports banner loads, failures and destruction, and
 * interstitial load failures, to its owner.
 */
package com.zalvevel.adsdk;

import android.view.View;

public interface AppLovinSDKInterface {
    void onAppLovinBannerLoaded(View bannerView);
    void onAppLovinBannerFailedToLoad();
    void onAppLovinBannerDidDestroy();
    void onAppLovinInterstitialFailedToLoad();
}
