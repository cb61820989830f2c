/*
 * Stand-in for the ads SDK's initialisation status: handed to
 * OnInitializationCompleteListener; the callers read nothing from it.
 * The ads SDK served here (newest 19.0.1) lacks LoadAdError, so the app builds on these stand-ins.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
