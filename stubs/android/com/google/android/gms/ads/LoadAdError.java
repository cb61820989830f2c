/*
 * Stand-in for the ads SDK's LoadAdError: why an ad did not load. Written from
 * MainFragmentActivity.showAdmobAds.
 * The ads SDK served here (newest 19.0.1) lacks LoadAdError, so the app builds on these stand-ins.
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
