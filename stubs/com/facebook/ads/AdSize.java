/*
 * Stand-in for Audience Network (an ad service, not rebuilt here): banner heights.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90
}
