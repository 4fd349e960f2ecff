/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the status MobileAds.initialize reports.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
