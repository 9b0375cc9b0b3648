/*
 * Wraps the AppLovin MAX SDK behind AdSdkInterface as a lazily created singleton that handles
 * banner and interstitial ads. Callers must set the context and ad unit ids before setupSDK,
 * because initialization and view creation read them. Requests are ignored until the SDK reports
 * that it is initialized. Banner load results and interstitial load failures go back through the
 * AppLovinSDKInterface delegate. The banner view is created once on demand and kept until
 * destroyBannerAd, while the interstitial is rebuilt after each dismissal or display failure.
 */
package com.zalvevel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.zalvevel.R;

import java.util.Collections;

public class AppLovinSDK implements AdSdkInterface {

    private static final String sTag = "AppLovinSDK";
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static AppLovinSDK instance;
    private AppLovinSDKInterface delegate;
    private Context mContext;
    /**
     * True from a banner load until a load failure or destroyBannerAd. While it is true,
     * requestBannerAd skips loading.
     */
    private Boolean isBannerAdLoaded = false;
    private int retryAttempt;
    private MaxInterstitialAd interstitialAd;
    private String bannerAdUnitId;
    private String interstitialAdUnitId;
    private String rewardedAdUnitId;
    private MaxAdView bannerAdView;
    /**
     * Set only by the SDK initialization callback. Both request methods return early until then.
     */
    private boolean isSDKReady = false;

    public static AppLovinSDK getInstance() {
        if (instance == null) {
            instance = new AppLovinSDK();
        }
        return instance;
    }

    public void setDelegate(AppLovinSDKInterface delegate) {
        this.delegate = delegate;
    }
    public void setContext(Context ctx) {
        this.mContext = ctx;
    }

    public void setBannerAdUnitId(String bannerAdUnitId) {
        this.bannerAdUnitId = bannerAdUnitId;
    }

    public void setInterstitialAdUnitId(String interstitialAdUnitId) {
        this.interstitialAdUnitId = interstitialAdUnitId;
    }

    public void setRewardedAdUnitId(String rewardedAdUnitId) {
        this.rewardedAdUnitId = rewardedAdUnitId;
    }

    public View getBannerAdView() {
        return bannerAdView;
    }




    @Override
    public void setupSDK() {
        // The context must already be set, since every SDK call here takes it.
        AppLovinSdk.getInstance( mContext ).setMediationProvider( AppLovinMediationProvider.MAX );
        AppLovinSdk.getInstance(mContext).getSettings().setVerboseLogging( true );
        AppLovinSdk.getInstance( mContext ).getSettings().setTestDeviceAdvertisingIds( Collections.singletonList( "YOUR_TEST_DEVICE_ADVERTISING_ID" ) );
        AppLovinSdk.initializeSdk( mContext, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // Only the flag is set here and nothing is loaded. Requests made before this point
                // were dropped, not queued, so they must be made again.
                isSDKReady = true;
            }
        } );
    }

    @Override
    public void setupAdBannerView() {
        Log.d(sTag, "setupAdBannerView: with id = "+bannerAdUnitId);
        // The view takes the banner ad unit id as it is at this moment. A later id change has no
        // effect until the view is destroyed and rebuilt.
        bannerAdView = new MaxAdView(bannerAdUnitId, mContext);
        bannerAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd maxAd) {

            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {

            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                isBannerAdLoaded = true;
                Log.d(sTag, "onAdLoaded: banner loaded, ready to show");
                // A delegate must be set before any banner loads, since it is called here
                // directly.
                delegate.onAppLovinBannerLoaded(bannerAdView);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {

            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                Log.d(sTag, "onAdLoadFailed: banner load fail...");
                isBannerAdLoaded = false;
                delegate.onAppLovinBannerFailedToLoad();
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

            }
        });

        // The size comes from the same banner_width and banner_height pixel dimensions that
        // ReactAdBannerManager uses for its wrapper.
        int width = mContext.getResources().getDimensionPixelSize( R.dimen.banner_width );
        int height = mContext.getResources().getDimensionPixelSize( R.dimen.banner_height );
        bannerAdView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        bannerAdView.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void requestBannerAd() {
        // For example, a call made before initialization finishes returns here without creating a
        // view or loading an ad.
        if (!isSDKReady) return;

        if (bannerAdView == null) {
            setupAdBannerView();
        }

        // After one successful load, later calls stop here until a failure or destroyBannerAd
        // clears the flag.
        if (isBannerAdLoaded) {
            Log.d(sTag, "requestBannerAd: ad banner did load, do not load more");
            return;
        }
        Log.d(sTag, "requestBannerAd: request banner ad");
        bannerAdView.loadAd();
    }

    /**
     * Releases the banner view and clears the loaded flag, so the next requestBannerAd builds a
     * fresh view and loads again. The delegate is told even when no view existed.
     */
    @Override
    public void destroyBannerAd() {
        Log.d(sTag, "destroyBannerAd: ");
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        isBannerAdLoaded = false;
        if (delegate != null) {
            delegate.onAppLovinBannerDidDestroy();
        }
    }

    /**
     * Does nothing until a banner view exists. Auto refresh is tied to visibility.
     */
    public void showBannerView() {
        Log.d(sTag, "showBannerView: ");
        if (bannerAdView == null) return;
        bannerAdView.setVisibility(View.VISIBLE);
        bannerAdView.startAutoRefresh();
    }

    /**
     * Hides the view and stops its auto refresh. showBannerView reverses both.
     */
    public void hideBannerView()  {
        Log.d(sTag, "hideBannerView: ");
        if (bannerAdView == null) return;
        bannerAdView.setVisibility(View.GONE);
        bannerAdView.stopAutoRefresh();
    }

    @Override
    public Boolean checkBannerReady() {
        return isBannerAdLoaded;
    }

    @Override
    public void requestInterstitialAd() {
        if (!isSDKReady) return;

        Log.d(sTag, "requestInterstitialAd: ");
        // A ready ad is kept. For example, request, load, then request again returns here without
        // replacing it.
        if (interstitialAd != null && interstitialAd.isReady()) {
            Log.d(sTag, "requestInterstitialAd: do not load more");
            return;
        }

        // An ad still loading, or failed, is destroyed before it is replaced.
        destroyInterstitial();
        // The stored context must be an Activity here because of the cast, and any other Context
        // would throw ClassCastException.
        interstitialAd = new MaxInterstitialAd(interstitialAdUnitId, (Activity)mContext );
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                Log.d(sTag, "onAdLoaded: interstitial loaded, ready to show");
                retryAttempt = 0;
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // After the ad is dismissed it is dropped and a new one is loaded at once, so one
                // can be ready for the next showInterstitial.
                destroyInterstitial();
                requestInterstitialAd();
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {

            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                Log.d(sTag, "onAdLoadFailed: interstitial failed to load...");
                // The failure is only reported and no retry is started here, so another request
                // has to come from outside.
                delegate.onAppLovinInterstitialFailedToLoad();
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.d(sTag, "onAdDisplayFailed: interstitial display failed...");
                // A display failure is handled like a dismissal: the ad is dropped and a new one
                // is loaded.
                destroyInterstitial();
                requestInterstitialAd();
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void showInterstitial() {
        Log.d(sTag, "showInterstitial: ");
        // When no ad is ready, nothing is shown and nothing is reported to the delegate.
        if (checkInterstitialReady()) {
            interstitialAd.showAd();
        }
    }

    @Override
    public void destroyInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Cleared even when already null, so checkInterstitialReady returns false and the next
        // request builds a new ad.
        interstitialAd = null;
        Log.d(sTag, "destroyInterstitial: ");
    }

    @Override
    public Boolean checkInterstitialReady() {
        return (interstitialAd != null && interstitialAd.isReady());
    }

    @Override
    public void setupAdNativeView() {

    }

    @Override
    public void requestRewardedAd() {

    }

    @Override
    public void requestNativeAd() {

    }

    @Override
    public void destroyRewardedAd() {

    }

    @Override
    public void destroyNativeAd() {

    }

    @Override
    public void showRewardedAd() {

    }
}
