package com.zalvevel;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Builds a new RelativeLayout for each createViewInstance call and moves AdSdkHelper's single
 * banner container into it, so the most recently mounted RNTAdBanner shows the ad.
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
        // A view can have only one parent, so each mounted banner gets its own wrapper.
        bannerView.removeView(containerBannerAdView);
        setupBannerView();
        return bannerView;
    }


    /**
     * Sizes the wrapper from banner_width and banner_height and adds the container view taken from
     * AdSdkHelper. That container can have only one parent, so it must first be removed from the
     * previous wrapper.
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
