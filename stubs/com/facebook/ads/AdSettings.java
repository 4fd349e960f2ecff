/*
 * Stand-in for Audience Network (an ad service, not rebuilt here): test device registration.
 */
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    private static final List<String> testDevices = new ArrayList<>();

    public static void addTestDevices(List<String> devices) {
        testDevices.addAll(devices);
    }
}
