/*
 * Stand-in for the mobile ads SDK's initialisation listener (com.google.android.gms.ads, not used
 * here). Written from MainFragmentActivity.showAdmobAds.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void a(InitializationStatus initializationStatus);
}
