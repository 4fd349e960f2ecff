package com.shamanland.aps.ggl;

/**
 * Application's callback for LVL access results.  Provides the server's response and the policy's
 * reaction.
 */
public interface LicenseCheckerCallback {

    void invoke(final int results);
}
