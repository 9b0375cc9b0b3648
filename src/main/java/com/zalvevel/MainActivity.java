/*
 * Hosts the React Native app. On each create it stores itself in a static field, which other code
 * reads through getInstance, and then sets up AppLovinSDK with itself as the context.
 */
package com.zalvevel;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.zalvevel.adsdk.AppLovinSDK;

public class MainActivity extends ReactActivity {

    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // AppLovinSDK needs an Activity as its context: interstitials cast it.
        AppLovinSDK.getInstance().setContext(this);
        AppLovinSDK.getInstance().setupSDK();
    }
}
