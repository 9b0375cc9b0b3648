/* Stand-in for the AppLovin MAX ad service, which cannot be reached here: only the members AppLovinSDK calls. */
package com.applovin.sdk;

public class AppLovinMediationProvider {
    public static final String MAX = "max";
}
