/*
 * Adapts an Android Handler to Executor: execute forwards to post, so work runs on the handler's
 * thread, and fromHandler wraps a handler by forwarding both post methods to it.
 */
package com.shamanland.common.utils;

import android.os.Handler;

import java.util.concurrent.Executor;

public interface HandlerExecutor extends Executor {

    static HandlerExecutor fromHandler(Handler handler) {
        return new HandlerExecutor() {
            @Override
            public void post(Runnable runnable) {
                handler.post(runnable);
            }

            @Override
            public void postDelayed(Runnable runnable, long delayMillis) {
                handler.postDelayed(runnable, delayMillis);
            }
        };
    }

    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delayMillis);

    @Override
    default void execute(Runnable runnable) {
        post(runnable);
    }
}
