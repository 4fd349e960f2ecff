package com.shamanland.common.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.shamanland.reflect.ReflectUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Utils {

    /**
     * Returns the value itself; a null value throws NullPointerException.
     */
    public static <T> T notNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }

        return value;
    }

    /**
     * Threads are named "name-1", "name-2", ... and idle ones end after keepAliveSeconds.
     */
    public static ExecutorService createThreadPool(int core, int max, String name, long keepAliveSeconds) {
        final AtomicInteger counter = new AtomicInteger();

        return new ThreadPoolExecutor(core, max, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                runnable -> new Thread(runnable, name + "-" + counter.incrementAndGet()));
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            result.append(Character.forDigit((b >> 4) & 0xF, 16));
            result.append(Character.forDigit(b & 0xF, 16));
        }

        return result.toString();
    }

    /**
     * True when the throwable or one of its causes has a message containing the text.
     */
    public static boolean hasMessage(Throwable throwable, String text) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (message != null && message.contains(text)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isTv(Context context) {
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Asks Play services' advertising id client when the app carries it; null when it is absent or
     * gives no id. Blocking: call it off the main thread.
     */
    public static String getAdvertisingId(Context context) {
        Object info = ReflectUtils.invokeStaticMethod(
                "com.google.android.gms.ads.identifier.AdvertisingIdClient",
                "getAdvertisingIdInfo",
                new Class[]{Context.class},
                new Object[]{context});

        if (info == null) {
            return null;
        }

        try {
            return (String) ReflectUtils.invokeMethod(info.getClass().getMethod("getId"), info);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * The store page of the package, with the install referrer when one is given.
     */
    public static Intent getMarketIntent(Context context, String packageName, String referrer) {
        Uri.Builder uri = Uri.parse("market://details").buildUpon().appendQueryParameter("id", packageName);
        if (!TextUtils.isEmpty(referrer)) {
            uri.appendQueryParameter("referrer", referrer);
        }

        return new Intent(Intent.ACTION_VIEW, uri.build());
    }

    /**
     * Starts the activity; when nothing can handle the intent, shows the error message (when not 0)
     * and returns false.
     */
    public static boolean tryStartActivity(Context context, Intent intent, int errorMessageId) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            if (errorMessageId != 0) {
                Toast.makeText(context, errorMessageId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }
}
