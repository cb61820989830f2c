/*
 * Stand-in for the mobile ads SDK's initialisation status (com.google.android.gms.ads, not used
 * here): handed to OnInitializationCompleteListener; the callers read nothing from it.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
