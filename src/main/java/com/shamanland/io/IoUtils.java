package com.shamanland.io;

public abstract class IoUtils {

    /**
     * The decoder of the app's hidden ad config. This project keeps those strings hidden: the
     * decoder is not written, so every call throws and callers fall back as they do on a bad
     * config.
     */
    public static String fxbDecode(String value, String key) {
        throw new UnsupportedOperationException("the hidden ad config is not decoded in this build");
    }
}
