package com.shamanland.common.lang;

/**
 * Callback with no argument; untyped callers cast the result.
 */
public interface Function<R> {

    R call();
}
