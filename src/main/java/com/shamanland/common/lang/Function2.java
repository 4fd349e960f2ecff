package com.shamanland.common.lang;

public interface Function2<A1, A2, R> {
    R call(A1 arg1, A2 arg2);
}
