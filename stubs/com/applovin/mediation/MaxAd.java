/* Stand-in for the AppLovin MAX ad service, which cannot be reached here: only the members AppLovinSDK calls. */
package com.applovin.mediation;

public interface MaxAd {
}
