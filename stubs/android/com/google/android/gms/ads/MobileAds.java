/*
 * Stand-in for the ads SDK's MobileAds: starts no ad network. Written from
 * MainFragmentActivity.showAdmobAds.
 * The ads SDK served here (newest 19.0.1) lacks LoadAdError, so the app builds on these stand-ins.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Initialises the SDK: there is no ad network to start, so the listener is told on the main
     * thread that initialisation is complete.
     */
    public static void a(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new InitializationStatus());
            }
        });
    }
}
