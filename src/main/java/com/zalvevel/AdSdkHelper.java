/*
 * A React Native module named "AdSdk" that forwards JavaScript ad calls to the AppLovin or
 * IronSource wrapper, choosing the network from a JSON config array and rotating to the next entry
 * when a load fails. updateAdConfigs stores the array, selects the entries at the current banner
 * and interstitial indices, and configures each matching network singleton with its unit IDs and
 * this module as delegate. Load, show and readiness calls then dispatch on the selected network
 * name. Failure callbacks advance the index and schedule a reload five seconds later, and
 * stopAndDestroy cancels that rotation. Loaded banners are placed into one shared container view,
 * and events reach JavaScript through the device event emitter.
 */
package com.zalvevel;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.zalvevel.adsdk.AppLovinSDK;
import com.zalvevel.adsdk.AppLovinSDKInterface;
import com.zalvevel.adsdk.IronSourceSDK;
import com.zalvevel.adsdk.IronSourceSDKInterface;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing both delegate interfaces lets one object receive callbacks from both networks, so
 * rotation logic lives in one place.
 */
public class AdSdkHelper extends ReactContextBaseJavaModule implements AppLovinSDKInterface, IronSourceSDKInterface {
    /**
     * Set by the constructor, so the most recently constructed module is the one static callers
     * reach; it stays null before construction, which sendRNEvent checks.
     */
    private  static AdSdkHelper instance = null;
    public  static final String sTag = "AdSdkHelper";

    private Context mContext;

    /**
     * Static so that the static sendRNEvent can pass it to sendEvent.
     */
    private static ReactApplicationContext reactContext = null;

    /**
     * Created once and reused; each loaded banner replaces the container's children rather than
     * the container itself.
     */
    private RelativeLayout containerBannerAdView;
    private JSONArray jsonArrayAdsConfig;

    private Boolean autoLoadNext = true;

    /**
     * Indices into jsonArrayAdsConfig; banner and interstitial rotate independently, so each can
     * sit on a different network.
     */
    private int currentIndexBannerAdsConfig = 0;
    private int currentIndexInterstitialAdsConfig = 0;
    /**
     * Holds the "Name" of the selected entry; while it is empty no dispatch method matches, so
     * load, show and hide calls do nothing.
     */
    private String currentBannerAd = "";
    private String currentInterstitialAd = "";
    private String currentBannerAdUnitId = "";
    private String currentInterstitialAdUnitId = "";
    // Where the rotations' delayed loads wait, so stopAndDestroy can cancel them.
    private Handler bannerRetryHandler;
    private Handler interstitialRetryHandler;

    AdSdkHelper(ReactApplicationContext context) {
        super(context);
        instance = this;
        mContext = context;
        reactContext = context;
        containerBannerAdView = new RelativeLayout(context);

        // Size comes from dimension resources, and CENTER_IN_PARENT only has an effect once the
        // container is added to a RelativeLayout parent.
        int bannerWidth = mContext.getResources().getDimensionPixelSize(R.dimen.banner_width);
        int bannerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.banner_height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerBannerAdView.setBackgroundColor(Color.TRANSPARENT);
        containerBannerAdView.setLayoutParams(layoutParams);
        Log.d(sTag, "AdSdkHelper: containerBannerAdView size = (" + containerBannerAdView.getLayoutParams().width + ", " + containerBannerAdView.getLayoutParams().height + ")");
    }

    public static AdSdkHelper getInstance(){
        return instance;
    }

    public RelativeLayout getContainerBannerAdView(){
        return containerBannerAdView;
    }

    /**
     * Requires all five keys in the entry, because getString throws on a missing key; that
     * exception is logged and the previous name and unit ID stay in place. A null array or an
     * out-of-range index also leaves them unchanged.
     */
    private void getCurrentBannerAdConfig() {
        try {
            if (jsonArrayAdsConfig != null && currentIndexBannerAdsConfig < jsonArrayAdsConfig.length()) {
                JSONObject jsonObject = jsonArrayAdsConfig.getJSONObject(currentIndexBannerAdsConfig);
                String name = jsonObject.getString("Name");
                String rewardedAdUnitID = jsonObject.getString("RewardedAdUnitID");
                String interstitialAdUnitID = jsonObject.getString("InterstitialAdUnitID");
                String appId = jsonObject.getString("AppId");
                String bannerAdUnitID = jsonObject.getString("BannerAdUnitID");
                currentBannerAd = name;
                currentBannerAdUnitId = bannerAdUnitID;
            }
        }
        catch (Exception e){
            Log.d(sTag, "getCurrentBannerAdConfig: " + e.getLocalizedMessage());
        }
    }

    /**
     * Same rules as the banner reader, but keeps the interstitial unit ID instead of the banner
     * one.
     */
    private void getCurrentInterstitialAdConfig() {
        try {
            if (jsonArrayAdsConfig != null && currentIndexInterstitialAdsConfig < jsonArrayAdsConfig.length()) {
                JSONObject jsonObject = jsonArrayAdsConfig.getJSONObject(currentIndexInterstitialAdsConfig);
                String name = jsonObject.getString("Name");
                String rewardedAdUnitID = jsonObject.getString("RewardedAdUnitID");
                String interstitialAdUnitID = jsonObject.getString("InterstitialAdUnitID");
                String appId = jsonObject.getString("AppId");
                String bannerAdUnitID = jsonObject.getString("BannerAdUnitID");
                currentInterstitialAd = name;
                currentInterstitialAdUnitId = interstitialAdUnitID;
            }
        }
        catch (Exception e){
            Log.d(sTag, "getCurrentInterstitialAdConfig: " + e.getLocalizedMessage());
        }
    }

    /**
     * Destroys the failed banner first so the old network's view is cleared before switching, then
     * schedules loadBanner 5000 ms later on a Handler bound to the calling thread's Looper.
     */
    private void loadNextBanner() {
        Log.d(sTag, "loadNextBanner: ");
        destroyBanner();
        currentIndexBannerAdsConfig++;
        // Wraps to the start: with 3 entries, index 2 becomes 3, which exceeds 2, so it resets to
        // 0; with one entry it always returns to 0 and retries the same network.
        if (currentIndexBannerAdsConfig > jsonArrayAdsConfig.length() - 1){
            currentIndexBannerAdsConfig = 0;
        }
        getCurrentBannerAdConfig();
        long milliseconds = TimeUnit.SECONDS.toMillis(5);
        bannerRetryHandler = new Handler();
        bannerRetryHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                loadBanner();
            }
        }, milliseconds);
    }

    /**
     * Rotates interstitials the same way as banners, with the same 5000 ms delay, but sends no
     * event to JavaScript.
     */
    private void loadNextInterstitial() {
        destroyInterstitial();
        currentIndexInterstitialAdsConfig++;
        if (currentIndexInterstitialAdsConfig > jsonArrayAdsConfig.length() - 1){
            currentIndexInterstitialAdsConfig = 0;
        }
        getCurrentInterstitialAdConfig();
        long milliseconds = TimeUnit.SECONDS.toMillis(5);
        interstitialRetryHandler = new Handler();
        interstitialRetryHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                loadInterstitial();
            }
        }, milliseconds);
    }

    /**
     * The array is stored before the current entries are read, so indices left over from earlier
     * rotation are applied to the new array. A null argument is ignored, and an exception in any
     * entry stops the loop, leaving later entries unconfigured.
     */
    @ReactMethod
    public void updateAdConfigs(ReadableArray objectsAdsConfig) {
        if (objectsAdsConfig == null) return;
        try {
            JSONArray arrJson = ArrayUtil.toJSONArray(objectsAdsConfig);
            jsonArrayAdsConfig = arrJson;
            getCurrentBannerAdConfig();
            getCurrentInterstitialAdConfig();
            for (int i = 0; i < arrJson.length(); i++) {
                JSONObject jsonObject = arrJson.getJSONObject(i);
                String name = jsonObject.getString("Name");
                String rewardedAdUnitID = jsonObject.getString("RewardedAdUnitID");
                String interstitialAdUnitID = jsonObject.getString("InterstitialAdUnitID");
                String appId = jsonObject.getString("AppId");
                String bannerAdUnitID = jsonObject.getString("BannerAdUnitID");
                // Names are matched case-sensitively; entries with any other name are skipped here
                // and never match the dispatch methods either.
                if (name.equals("applovin")) {
                    Log.d(sTag, "updateAdConfigs: AppLovin");
                    AppLovinSDK.getInstance().setBannerAdUnitId(bannerAdUnitID);
                    AppLovinSDK.getInstance().setInterstitialAdUnitId(interstitialAdUnitID);
                    AppLovinSDK.getInstance().setRewardedAdUnitId(rewardedAdUnitID);
                    AppLovinSDK.getInstance().setDelegate(this);
                }
                if (name.equals("ironsource")) {
                    Log.d(sTag, "updateAdConfigs: IronSource");
                    IronSourceSDK.getInstance().setBannerAdUnitId(bannerAdUnitID);
                    IronSourceSDK.getInstance().setInterstitialAdUnitId(interstitialAdUnitID);
                    IronSourceSDK.getInstance().setRewardedAdUnitId(rewardedAdUnitID);
                    IronSourceSDK.getInstance().setDelegate(this);
                    IronSourceSDK.getInstance().setAppId(appId);
                    IronSourceSDK.getInstance().setupSDK();
                }
            }
        }
        catch (Exception e){
            Log.e(sTag, "updateAdConfigs error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Resets both indices to 0 but not the selected names, so a later loadBanner still targets the
     * last selected network until the config is read again.
     */
    @ReactMethod
    public void stopAndDestroy() {
        currentIndexBannerAdsConfig = 0;
        currentIndexInterstitialAdsConfig = 0;
        // Passing null removes every pending callback and message posted to that handler, which
        // drops the delayed reload it holds.
        if (bannerRetryHandler != null) bannerRetryHandler.removeCallbacksAndMessages(null);
        if (interstitialRetryHandler != null) interstitialRetryHandler.removeCallbacksAndMessages(null);
        destroyBanner();
        destroyInterstitial();
    }

    /**
     * Dispatches on the selected banner network; if the name matches neither network, the call
     * does nothing.
     */
    @ReactMethod
    public void showBannerView() {
        if (currentBannerAd.equals("applovin")) {
            AppLovinSDK.getInstance().showBannerView();
        }
        if (currentBannerAd.equals("ironsource")) {
            IronSourceSDK.getInstance().showBannerView();
        }
    }

    @ReactMethod
    public void hideBannerView() {
        if (currentBannerAd.equals("applovin")) {
            AppLovinSDK.getInstance().hideBannerView();
        }
        if (currentBannerAd.equals("ironsource")) {
            IronSourceSDK.getInstance().hideBannerView();
        }
    }

    /**
     * The callback is invoked exactly once, with false when no network is selected.
     */
    @ReactMethod
    public void checkBannerReady(Callback successCallback) {
        Boolean isReady = false;
        if (currentBannerAd.equals("applovin")) {
            isReady = AppLovinSDK.getInstance().checkBannerReady();
        }
        if (currentBannerAd.equals("ironsource")) {
            isReady = IronSourceSDK.getInstance().checkBannerReady();
        }
        successCallback.invoke(isReady);
    }

    @ReactMethod
    public void loadBanner() {
        Log.d(sTag, "loadBanner: " + currentBannerAd);
        if (currentBannerAd.equals("applovin")) {
            AppLovinSDK.getInstance().requestBannerAd();
        }
        if (currentBannerAd.equals("ironsource")) {
            IronSourceSDK.getInstance().requestBannerAd();
        }
    }

    /**
     * Tears down both networks' banners regardless of which one is selected, so it is safe to call
     * before switching.
     */
    @ReactMethod
    public void destroyBanner() {
        AppLovinSDK.getInstance().destroyBannerAd();
        IronSourceSDK.getInstance().destroyBannerAd();
    }

    /**
     * Clears both networks' interstitials for the same reason destroyBanner clears both banners.
     */
    private void destroyInterstitial() {
        AppLovinSDK.getInstance().destroyInterstitial();
        IronSourceSDK.getInstance().destroyInterstitial();
    }

    @ReactMethod
    public void loadInterstitial() {
        Log.d(sTag, "loadInterstitial: " + currentInterstitialAd);
        if (currentInterstitialAd.equals("applovin")) {
            AppLovinSDK.getInstance().requestInterstitialAd();
        }
        if (currentInterstitialAd.equals("ironsource")) {
            IronSourceSDK.getInstance().requestInterstitialAd();
        }
    }

    @ReactMethod
    public void showInterstitial() {
        if (currentInterstitialAd.equals("applovin")) {
            AppLovinSDK.getInstance().showInterstitial();
        }
        if (currentInterstitialAd.equals("ironsource")) {
            IronSourceSDK.getInstance().showInterstitial();
        }
    }

    @ReactMethod
    public void checkInterstitialReady(Callback successCallback) {
        Boolean isReady = false;
        if (currentInterstitialAd.equals("applovin")) {
            isReady = AppLovinSDK.getInstance().checkInterstitialReady();
        }
        if (currentInterstitialAd.equals("ironsource")) {
            isReady = IronSourceSDK.getInstance().checkInterstitialReady();
        }
        successCallback.invoke(isReady);
    }

    /**
     * Emits through RCTDeviceEventEmitter, which JavaScript subscribes to by event name.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Static so the SDK wrappers can emit without holding a reference; before any instance exists
     * it only logs. The map always carries success true plus the message under "userInfo".
     */
    public static void sendRNEvent(String eventName, String msg) {
        Log.d(sTag, "sendRNEvent: " + eventName + " - " + msg);
        if (instance != null) {
            WritableMap userInfo = Arguments.createMap();
            userInfo.putBoolean("success", true);
            userInfo.putString("userInfo", msg);
            instance.sendEvent(reactContext, eventName, userInfo);
        }
    }

    /**
     * JavaScript's NativeEventEmitter calls these two methods; events are emitted whether or not
     * they run, so their bodies stay empty.
     */
    @ReactMethod
    public void addListener(String eventName) {

    }

    @ReactMethod
    public void removeListeners(Integer count) {

    }

    /**
     * JavaScript looks the module up under this name.
     */
    @Override
    public String getName() {
        return "AdSdk";
    }

    /**
     * The event is sent before the view is attached. The attached view comes from the wrapper's
     * getter, and the parameter is only checked for null; removeAllViews keeps a single banner in
     * the container.
     */
    @Override
    public void onAppLovinBannerLoaded(View banner) {
        sendRNEvent("OnBannerDidLoad", "");
        Log.d(sTag, "onAppLovinBannerLoaded: containerBannerAdView count = " + containerBannerAdView.getChildCount());
        Log.d(sTag, "onAppLovinBannerLoaded: containerBannerAdView size = (" + containerBannerAdView.getLayoutParams().width + ", " + containerBannerAdView.getLayoutParams().height + ")");
        if(banner != null){
            containerBannerAdView.removeAllViews();
            View bannerAdView = AppLovinSDK.getInstance().getBannerAdView();
            containerBannerAdView.addView(bannerAdView);
        }
    }

    @Override
    public void onAppLovinBannerDidDestroy() {
        sendRNEvent("OnBannerDidDestroy", "");
    }

    /**
     * Tells JavaScript about the failure first, then moves to the next config entry.
     */
    @Override
    public void onAppLovinBannerFailedToLoad() {
        sendRNEvent("OnBannerDidFail", "");
        loadNextBanner();
    }

    /**
     * Interstitial failures rotate silently, with no JavaScript event.
     */
    @Override
    public void onAppLovinInterstitialFailedToLoad() {
        loadNextInterstitial();
    }

    /**
     * Mirrors the AppLovin handler, taking the IronSource banner layout from its wrapper.
     */
    @Override
    public void onIronSourceBannerLoaded(View banner) {
        sendRNEvent("OnBannerDidLoad", "");
        Log.d(sTag, "onIronSourceBannerLoaded: containerBannerAdView count = " + containerBannerAdView.getChildCount());
        Log.d(sTag, "onIronSourceBannerLoaded: containerBannerAdView size = (" + containerBannerAdView.getLayoutParams().width + ", " + containerBannerAdView.getLayoutParams().height + ")");
        if(banner != null){
            containerBannerAdView.removeAllViews();
            IronSourceBannerLayout bannerAdView = IronSourceSDK.getInstance().getBannerAdView();
            containerBannerAdView.addView(bannerAdView);
        }
    }

    @Override
    public void onIronSourceBannerDidDestroy() {
        sendRNEvent("OnBannerDidDestroy", "");
    }

    /**
     * Same failure path as AppLovin, so both networks share one rotation index.
     */
    @Override
    public void onIronSourceBannerFailedToLoad() {
        sendRNEvent("OnBannerDidFail", "");
        loadNextBanner();
    }

    @Override
    public void onIronSourceInterstitialFailedToLoad() {
        loadNextInterstitial();
    }

}
