/* Stand-in for the AppLovin MAX ad service, which cannot be reached here: only the members AppLovinSDK calls. */
package com.applovin.sdk;

import java.util.List;

public class AppLovinSdkSettings {
    /** Nothing here logs or serves test ads differently, so both settings are taken and ignored. */
    public void setVerboseLogging(boolean verboseLogging) {
    }

    public void setTestDeviceAdvertisingIds(List<String> testDeviceAdvertisingIds) {
    }
}
