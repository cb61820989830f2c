/*
 * Stand-in for the mobile ads SDK's AdListener (com.google.android.gms.ads, not used here): told
 * how an ad load ended. Written from MainFragmentActivity.showAdmobAds, which overrides both methods.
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
