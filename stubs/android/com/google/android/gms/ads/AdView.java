/*
 * Stand-in for the ads SDK's AdView: a banner area that never gets an ad; each load is reported
 * to the AdListener as failed, so the app shows its own fallback ad. Written from
 * MainFragmentActivity (showAdmobAds, onPause, onResume).
 * The ads SDK served here (newest 19.0.1) lacks LoadAdError, so the app builds on these stand-ins.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final int NO_FILL = 3;

    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The banner area takes the size of the ad it would show.
     */
    public void setAdSize(AdSize adSize) {
        setMinimumWidth(dp(adSize.widthDp));
        setMinimumHeight(dp(adSize.heightDp));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads an ad for the request. No ad network is reachable, so the listener set by the time the
     * main thread runs next is told the load failed.
     */
    public void b(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.m(new LoadAdError(NO_FILL, "No ad to show for " + adUnitId));
                }
            }
        });
    }

    /**
     * Pauses the banner with its activity (MainFragmentActivity.onPause). With no ad loading there
     * is nothing to hold.
     */
    public void c() {
    }

    /**
     * Resumes the banner with its activity (MainFragmentActivity.onResume); nothing was held.
     */
    public void d() {
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
