package com.shamanland.common.utils;

import com.shamanland.common.lang.Function;

/**
 * Computes its value once, on the first get(), and hands the same value out after that, from any
 * thread.
 */
public class LazyRef<T> {

    private final Function<T> supplier;

    private volatile boolean computed;

    private T value;

    public LazyRef(Function<T> supplier) {
        this.supplier = supplier;
    }

    public T get() {
        if (!computed) {
            synchronized (this) {
                if (!computed) {
                    value = supplier.call();
                    computed = true;
                }
            }
        }

        return value;
    }
}
