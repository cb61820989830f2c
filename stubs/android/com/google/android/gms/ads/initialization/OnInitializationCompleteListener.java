/*
 * Stand-in for the ads SDK's initialisation listener. Written from
 * MainFragmentActivity.showAdmobAds.
 * The ads SDK served here (newest 19.0.1) lacks LoadAdError, so the app builds on these stand-ins.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void a(InitializationStatus initializationStatus);
}
