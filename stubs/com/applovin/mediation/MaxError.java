/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): an error.
 */
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
