package com.shamanland.ad.fan;

import java.util.Collections;
import java.util.List;

/*
Each element of testDevices is the hashed ID of a test device,
registered with AdSettings in debug builds.
 */

public abstract class BuildConfig {
    public static final List<String> testDevices = Collections.emptyList();
}
