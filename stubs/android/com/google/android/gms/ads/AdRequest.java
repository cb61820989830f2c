/*
 * Stand-in for the mobile ads SDK's AdRequest (com.google.android.gms.ads, not used here): a request
 * for one ad, built with AdRequest.Builder. Written from MainFragmentActivity.showAdmobAds.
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
