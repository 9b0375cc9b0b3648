/* Stand-in for the ironSource ad service, which cannot be reached here: only the members IronSourceSDK calls. */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
