package com.shamanland.common.lang;

/**
 * Single-argument callback; argument and result are untyped, so callers cast both.
 */
public interface Function1 {

    Object call(Object value);
}
