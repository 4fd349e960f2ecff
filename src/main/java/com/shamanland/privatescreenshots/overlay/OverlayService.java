/*
 * onBind returns null, so the service cannot be bound. stop() ends it from any context by stopping
 * its explicit intent.
 */
package com.shamanland.privatescreenshots.overlay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that keeps the overlay; OverlayMonitor stops it.
 */
public class OverlayService extends Service {

    public static void stop(Context context) {
        context.stopService(new Intent(context, OverlayService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
