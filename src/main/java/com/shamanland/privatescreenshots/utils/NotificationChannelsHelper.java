/*
 * Gives callers a notification channel id, and on Android 8.0 and later first registers the
 * matching channel with the system. Both public getters pass fixed settings to one private
 * routine. That routine looks up the notification manager, does nothing when a channel with that
 * id already exists, and otherwise builds and registers the channel. An existing channel is left
 * untouched, so changing the settings here has no effect on devices where the channel was already
 * created.
 */
package com.shamanland.privatescreenshots.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.shamanland.privatescreenshots.R;

public abstract class NotificationChannelsHelper {

    @RequiresApi(Build.VERSION_CODES.O)
    private static void ensureChannel(Context context, String id, @StringRes int nameRes, int importance, boolean lights, boolean vibration, boolean audio) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null manager or an already registered id means nothing is created, yet the caller
        // still returns the id.
        if ((manager != null) && (manager.getNotificationChannel(id) == null)) {
            NotificationChannel channel = new NotificationChannel(id, context.getString(nameRes), importance);
            channel.enableLights(lights);
            channel.enableVibration(vibration);

            // Without audio, the sound that a new channel has by default is cleared.
            if (audio) {
                AudioAttributes attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attr);
            } else {
                channel.setSound(null, null);
            }

            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Creates the channel on Android 8.0+ if needed; the id is returned on every version.
     */
    public static String getDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A quiet channel: default importance, with lights, vibration and sound all turned
            // off.
            ensureChannel(context, "default", R.string.default_string, NotificationManager.IMPORTANCE_DEFAULT, false, false, false);
        }
        return "default";
    }

    /**
     * Creates the channel on Android 8.0+ if needed; the id is returned on every version.
     */
    public static String getImportantChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance, with lights, vibration and the default notification sound with
            // notification usage.
            ensureChannel(context, "important", R.string.important, NotificationManager.IMPORTANCE_HIGH, true, true, true);
        }
        return "important";
    }
}
