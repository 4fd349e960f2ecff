package com.shamanland.common.lang;

/**
 * Callback with no argument; callers cast the untyped result.
 */
public interface Function {

    Object call();
}
