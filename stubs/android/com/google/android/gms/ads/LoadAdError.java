/*
 * Stand-in for the mobile ads SDK's LoadAdError (com.google.android.gms.ads, whose served version
 * lacks it): why an ad did not load. Written from MainFragmentActivity.showAdmobAds.
 */
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The reason as text, with its code.
     */
    public String c() {
        return code + ": " + message;
    }
}
