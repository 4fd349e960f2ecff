/*
 * Sets up the process-wide helpers once, in onCreate: the toast context, the banner helper and a
 * remote config fetch. It also registers a push listener that turns messages into notifications.
 */
package com.shamanland.privatescreenshots;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.shamanland.fcm.FcmHelper;
import com.shamanland.privatescreenshots.ad.BannerHelper;
import com.shamanland.privatescreenshots.utils.NotificationChannelsHelper;
import com.shamanland.remoteconfig.RemoteConfig;
import com.shamanland.toaster.Toaster;

public class PrivateScreenshotsApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first because Toaster keeps this context for every later toast.
        Toaster.init(this);
        BannerHelper.init();
        RemoteConfig.getInstance(this).fetchAndActivate();

        // Messages become notifications on the default channel with the app's info icon and color.
        // Custom data returns false and is not handled here.
        FcmHelper.getInstance().addMessageListener(new FcmHelper.MessageListener() {
            @Override
            public boolean onMessageReceived(RemoteMessage message) {
                return FcmHelper.showNotification(message, PrivateScreenshotsApp.this,
                        NotificationChannelsHelper.getDefaultChannel(PrivateScreenshotsApp.this),
                        R.drawable.ic_info, R.color.notification);
            }

            @Override
            public boolean onCustomDataReceived(Bundle data, boolean fromPush) {
                return false;
            }
        });
    }
}
