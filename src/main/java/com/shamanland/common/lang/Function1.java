package com.shamanland.common.lang;

/**
 * Single-argument callback; untyped callers cast both the argument and the result.
 */
public interface Function1<A, R> {

    R call(A value);
}
