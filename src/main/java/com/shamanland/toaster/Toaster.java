package com.shamanland.toaster;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts from the application context that the app hands it at start.
 */
public abstract class Toaster {

    private static Context context;

    public static void init(Context context) {
        Toaster.context = context.getApplicationContext();
    }

    public static void toast(int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
