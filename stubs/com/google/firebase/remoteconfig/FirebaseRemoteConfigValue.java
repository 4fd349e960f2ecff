/*
 * Replacement of Firebase Remote Config (see FirebaseRemoteConfig): one value and its source.
 */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    boolean asBoolean();

    double asDouble();

    long asLong();

    String asString();

    int getSource();
}
