/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): ad formats.
 */
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER,
    INTERSTITIAL
}
