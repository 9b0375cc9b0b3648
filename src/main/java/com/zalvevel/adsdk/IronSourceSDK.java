/*
 * Drives ironSource banners and interstitials through the shared AdSdkInterface calls and reports
 * results to an IronSourceSDKInterface delegate. setupSDK registers the interstitial listener and
 * starts ironSource with the stored app id. The banner view is then built on the first
 * requestBannerAd and kept until destroyBannerAd. Banner readiness lives in isBannerAdLoaded,
 * which the banner listener sets. Interstitial readiness is asked of ironSource itself each time.
 */
package com.zalvevel.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.zalvevel.MainActivity;
import com.zalvevel.R;

/**
 * Lazily created singleton. The delegate and the app id must be set before setupSDK, which takes
 * its Activity from MainActivity; request calls return early until setupSDK has run.
 */
public class IronSourceSDK implements AdSdkInterface {

    private static final String sTag = "IronSourceSDK";
    private static IronSourceSDK instance;
    private IronSourceSDKInterface delegate;
    /**
     * Null until setupSDK runs, and both request methods return early while it is null. The banner
     * view and its size resources are made from it. Because it is read from
     * MainActivity.getInstance(), setupSDK must run after MainActivity.onCreate has stored that
     * activity.
     */
    private Activity mActivity;
    /**
     * True only between onBannerAdLoaded and the next load failure or destroyBannerAd. While it is
     * true, requestBannerAd does not ask for another banner.
     */
    private Boolean isBannerAdLoaded = false;
    private String appId;
    private String bannerAdUnitId;
    private String interstitialAdUnitId;
    private String rewardedAdUnitId;
    /**
     * Created by setupAdBannerView on demand and set back to null by destroyBannerAd, so the next
     * requestBannerAd builds a fresh view with a fresh listener.
     */
    private IronSourceBannerLayout bannerAdView;

    public static IronSourceSDK getInstance() {
        if (instance == null) {
            instance = new IronSourceSDK();
        }
        return instance;
    }

    public void setDelegate(IronSourceSDKInterface delegate) {
        this.delegate = delegate;
    }

    public void setAppId(String appId) {
        this.appId = appId;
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

    public IronSourceBannerLayout getBannerAdView() {
        return bannerAdView;
    }

    @Override
    public void setupSDK() {
        mActivity = MainActivity.getInstance();
        // Registered before IronSource.init, so the listener is in place for interstitial events
        // once ironSource is running.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                Log.d(sTag, "onInterstitialAdReady: interstitial loaded, ready to show");
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                Log.d(sTag, "onInterstitialAdLoadFailed: interstitial failed to load...");
                // Only the failure is forwarded and no retry is started here, so a new load waits
                // for the next requestInterstitialAd.
                delegate.onIronSourceInterstitialFailedToLoad();
            }

            @Override
            public void onInterstitialAdOpened() {

            }

            // After the ad is closed a new one is requested so an ad is ready for the next time.
            @Override
            public void onInterstitialAdClosed() {
                destroyInterstitial();
                requestInterstitialAd();
            }
        });
        IronSource.init(mActivity, appId);
    }

    @Override
    public void setupAdBannerView() {
        Log.d(sTag, "setupAdBannerView: with id = " + bannerAdUnitId);
        // Overwrites the field without destroying an earlier view. requestBannerAd calls this only
        // while bannerAdView is null.
        bannerAdView = IronSource.createBanner(mActivity, ISBannerSize.BANNER);
        bannerAdView.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                // The flag is set before the delegate is told, so a checkBannerReady made from
                // inside that callback already answers true.
                isBannerAdLoaded = true;
                Log.d(sTag, "onBannerAdLoaded: banner loaded, ready to show");
                delegate.onIronSourceBannerLoaded(bannerAdView);
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                Log.d(sTag, "onBannerAdLoadFailed: banner load fail...");
                isBannerAdLoaded = false;
                delegate.onIronSourceBannerFailedToLoad();
            }
        });

        // getDimensionPixelSize turns the banner_width and banner_height dimensions into whole
        // pixels for the screen's density.
        int width = mActivity.getResources().getDimensionPixelSize(R.dimen.banner_width);
        int height = mActivity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        bannerAdView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        bannerAdView.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void requestBannerAd() {
        if (mActivity == null) return;

        // Covers both the very first request and the first one after destroyBannerAd.
        if (bannerAdView == null) {
            setupAdBannerView();
        }

        // A failed load clears the flag, so the next request tries again with the same view.
        if (isBannerAdLoaded) {
            Log.d(sTag, "requestBannerAd: ad banner did load, do not load more");
            return;
        }
        Log.d(sTag, "requestBannerAd: request banner ad");
        IronSource.loadBanner(bannerAdView);
    }

    @Override
    public void destroyBannerAd() {
        Log.d(sTag, "destroyBannerAd: ");
        if (bannerAdView != null) {
            // The banner is destroyed through ironSource before the reference is dropped. Setting
            // the field to null makes the next requestBannerAd create a new view.
            IronSource.destroyBanner(bannerAdView);
            bannerAdView = null;
        }
        // The flag is cleared and the delegate told even when no view existed, so every destroy
        // call notifies a set delegate.
        isBannerAdLoaded = false;
        if (delegate != null) {
            delegate.onIronSourceBannerDidDestroy();
        }
    }

    public void showBannerView() {
        Log.d(sTag, "showBannerView: ");
        // There is nothing to show before the first requestBannerAd or after destroyBannerAd.
        if (bannerAdView == null) return;
        bannerAdView.setVisibility(View.VISIBLE);
    }

    public void hideBannerView() {
        Log.d(sTag, "hideBannerView: ");
        if (bannerAdView == null) return;
        // GONE, unlike INVISIBLE, also frees the banner's space in the layout.
        bannerAdView.setVisibility(View.GONE);
    }

    @Override
    public Boolean checkBannerReady() {
        return isBannerAdLoaded;
    }

    @Override
    public void requestInterstitialAd() {
        if (mActivity == null) return;

        Log.d(sTag, "requestInterstitialAd: ");
        // Skipping the load while an ad is ready keeps a ready interstitial from being requested
        // twice.
        if (IronSource.isInterstitialReady()) {
            Log.d(sTag, "requestInterstitialAd: do not load more");
            return;
        }
        IronSource.loadInterstitial();
    }

    @Override
    public void showInterstitial() {
        Log.d(sTag, "showInterstitial: ");
        // When nothing is ready the call is ignored. It does not start a load.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }

    @Override
    public void destroyInterstitial() {
        // ironSource keeps one interstitial per app and has nothing to destroy.
        Log.d(sTag, "destroyInterstitial: ");
    }

    @Override
    public Boolean checkInterstitialReady() {
        // Answered by ironSource on each call, since this class keeps no interstitial state of its
        // own.
        return IronSource.isInterstitialReady();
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
