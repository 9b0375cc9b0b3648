package com.zalvevel;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Shares a single RelativeLayout, built in the constructor, across every createViewInstance call,
 * so at most one mounted RNTAdBanner can own it at a time.
 */
public class ReactAdBannerManager extends SimpleViewManager<View> {

    public static final String REACT_CLASS = "RNTAdBanner";
    ReactApplicationContext mCallerContext;
    private static final String sTag = "ReactAdBannerManager";
    private RelativeLayout bannerView;
    private RelativeLayout containerBannerAdView;

    public ReactAdBannerManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
        setupBannerView();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        // Returns the same view every time instead of creating a new one.
        return bannerView;
    }


    /**
     * Sizes the wrapper from banner_width and banner_height and adds the container view taken from
     * AdSdkHelper. That container can have only one parent, so calling this twice would fail in
     * addView.
     */
    private void setupBannerView() {

        bannerView = new RelativeLayout(mCallerContext);
        int bannerWidth = mCallerContext.getResources().getDimensionPixelSize(R.dimen.banner_width);
        int bannerHeight = mCallerContext.getResources().getDimensionPixelSize(R.dimen.banner_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        bannerView.setLayoutParams(params);
        bannerView.setBackgroundColor(Color.TRANSPARENT);

        containerBannerAdView = AdSdkHelper.getInstance().getContainerBannerAdView();
        bannerView.addView(containerBannerAdView);
        Log.d(sTag, "setupBannerView: bannerView size = ("+bannerView.getLayoutParams().width+", "+bannerView.getLayoutParams().height+")");
    }

}
