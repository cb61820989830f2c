/*
 * Stand-in for the ads SDK's AdSize: the size of a banner in dp. Written from
 * MainFragmentActivity.getAdSize.
 * The ads SDK served here (newest 19.0.1) lacks LoadAdError, so the app builds on these stand-ins.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private static final int BANNER_HEIGHT_DP = 50;

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * A banner as wide as widthDp and of the plain banner height.
     */
    public static AdSize a(Context context, int widthDp) {
        return new AdSize(widthDp, BANNER_HEIGHT_DP);
    }
}
