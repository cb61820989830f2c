/*
 * Stand-in for the ads SDK's AdListener: told how an ad load ended. Written from
 * MainFragmentActivity.showAdmobAds, which overrides both methods.
 * The ads SDK served here (newest 19.0.1) lacks LoadAdError, so the app builds on these stand-ins.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * The ad failed to load.
     */
    public void m(LoadAdError loadAdError) {
    }

    /**
     * An ad was loaded.
     */
    public void s() {
    }
}
