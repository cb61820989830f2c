/*
 * Stand-in for the ads SDK's AdRequest: a request for one ad, built with AdRequest.Builder.
 * Written from MainFragmentActivity.showAdmobAds.
 * The ads SDK served here (newest 19.0.1) lacks LoadAdError, so the app builds on these stand-ins.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Builds the request.
         */
        public AdRequest c() {
            return new AdRequest();
        }
    }
}
