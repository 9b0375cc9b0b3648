/*
 * Drives AdSdkHelper through a TestApp with two configured networks, AppLovin first and ironSource
 * second. Results are read back as emitted events, ready checks and the view placed in an
 * RNTAdBanner. configure decides which network can load, TestApp.idleFor lets queued and delayed
 * work run, and the @After step tears ads down between tests. The tests cover showing banners,
 * rotating to the next network after a failure, restarting the lookup after stopAndDestroy, and
 * reloading an interstitial after it is shown.
 */
package com.zalvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AdSdk's banners and interstitials over the AppLovin and ironSource stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkHelperTest {
    private TestApp app;
    private AdSdkHelper adSdk;

    @Before
    public void start() {
        app = new TestApp();
        adSdk = app.module(AdSdkHelper.class);
    }

    @After
    public void destroyAds() {
        adSdk.stopAndDestroy();
    }

    /** A unit id or app key that is empty makes that network fail its loads. */
    private void configure(String appLovinUnit, String ironSourceAppKey) {
        WritableNativeArray configs = new WritableNativeArray();
        // The AppLovin entry has no AppId and uses its one unit id for banner, interstitial and
        // rewarded ads. The ironSource entry has only the app key.
        for (String[] entry : new String[][]{{"applovin", "", appLovinUnit}, {"ironsource", ironSourceAppKey, ""}}) {
            WritableNativeMap config = new WritableNativeMap();
            config.putString("Name", entry[0]);
            config.putString("AppId", entry[1]);
            config.putString("BannerAdUnitID", entry[2]);
            config.putString("InterstitialAdUnitID", entry[2]);
            config.putString("RewardedAdUnitID", entry[2]);
            configs.pushMap(config);
        }
        adSdk.updateAdConfigs(configs);
    }

    /**
     * The answer is read right after the call, so this expects the check to invoke its callback
     * before returning.
     */
    private boolean ready(boolean interstitial) {
        List<Object> answer = new ArrayList<>();
        if (interstitial) {
            adSdk.checkInterstitialReady(args -> answer.add(args[0]));
        } else {
            adSdk.checkBannerReady(args -> answer.add(args[0]));
        }
        return (Boolean) answer.get(0);
    }

    private View bannerInRNTAdBanner() {
        // The first view manager is RNTAdBanner, the only one MainActivityTest expects.
        ReactAdBannerManager manager = (ReactAdBannerManager) app.activity.getViewManagers().get(0);
        ViewGroup view = (ViewGroup) manager.createView(new ThemedReactContext(app.activity.getReactContext(), app.activity));
        // The view is given a parent before it is read. The ad sits as the first child of the
        // view's first child.
        new FrameLayout(app.activity).addView(view);
        return ((ViewGroup) view.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void bannerLoadsIntoTheRNTAdBannerViewAndShowsOrHides() {
        configure("banner-unit", "app-key");
        adSdk.loadBanner();
        TestApp.idleFor(0);
        assertEquals(1, app.events("OnBannerDidLoad").size());
        assertTrue(ready(false));
        View banner = bannerInRNTAdBanner();
        assertTrue(banner instanceof MaxAdView);
        adSdk.hideBannerView();
        assertEquals(View.GONE, banner.getVisibility());
        adSdk.showBannerView();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A second RNTAdBanner mounted beside the first takes the ad.
        assertSame(banner, bannerInRNTAdBanner());
    }

    @Test
    public void failedBannerRotatesToTheNextNetworkAndWrapsToTheFirst() {
        configure("", "");
        adSdk.loadBanner();
        TestApp.idleFor(0);
        // With both networks failing, one pass gives one failure event and one destroy event from
        // each of the two networks.
        assertEquals(1, app.events("OnBannerDidFail").size());
        assertEquals(2, app.events("OnBannerDidDestroy").size());
        // The next attempt comes after five idleFor units in total, not four. Once AppLovin has a
        // unit id, the following attempt loads its MaxAdView.
        TestApp.idleFor(4);
        assertEquals(1, app.events("OnBannerDidFail").size());
        TestApp.idleFor(1);
        assertEquals(2, app.events("OnBannerDidFail").size());

        configure("banner-unit", "");
        TestApp.idleFor(5);
        assertEquals(1, app.events("OnBannerDidLoad").size());
        assertTrue(bannerInRNTAdBanner() instanceof MaxAdView);
    }

    @Test
    public void stopAndDestroyStartsTheNextLookupFromTheFirstEntry() {
        configure("", "app-key");
        adSdk.loadBanner();
        TestApp.idleFor(5);
        // With AppLovin failing, the lookup moved on to ironSource's banner.
        assertTrue(bannerInRNTAdBanner() instanceof IronSourceBannerLayout);
        int destroyed = app.events("OnBannerDidDestroy").size();

        adSdk.stopAndDestroy();
        // stopAndDestroy destroys both networks' banners and clears readiness. The next load then
        // tries AppLovin first again and gets its view.
        assertEquals(destroyed + 2, app.events("OnBannerDidDestroy").size());
        assertEquals(false, ready(false));
        adSdk.hideBannerView();
        configure("banner-unit", "app-key");
        adSdk.loadBanner();
        TestApp.idleFor(0);
        assertTrue(bannerInRNTAdBanner() instanceof MaxAdView);
    }

    @Test
    public void interstitialShowsAndANewOneLoadsAfterItCloses() {
        configure("interstitial-unit", "");
        // Before anything has loaded, showing does nothing.
        adSdk.showBannerView();
        adSdk.showInterstitial();
        adSdk.loadInterstitial();
        TestApp.idleFor(0);
        assertTrue(ready(true));
        adSdk.showInterstitial();
        // Showing uses up the loaded ad. Idling then lets the reload started when the ad closed
        // finish.
        assertEquals(false, ready(true));
        TestApp.idleFor(0);
        assertTrue(ready(true));
    }
}
