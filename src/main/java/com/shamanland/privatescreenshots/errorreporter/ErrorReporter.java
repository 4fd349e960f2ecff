/*
 * Posts an important-channel notification with a given id, title and message, coloured with the
 * error colour; tapping it opens Launcher and dismisses it. The NotificationManager is fetched
 * lazily on first use and cached. If the system service is unavailable, nothing is shown and false
 * is returned.
 */
package com.shamanland.privatescreenshots.errorreporter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.shamanland.privatescreenshots.R;
import com.shamanland.privatescreenshots.main.Launcher;
import com.shamanland.privatescreenshots.utils.NotificationChannelsHelper;

public class ErrorReporter {
    private final Context context;

    private NotificationManager notificationManager;

    public ErrorReporter(Context context) {
        this.context = context;
    }

    /**
     * Reusing an id replaces the notification already shown under it; returns true once it is
     * posted.
     */
    public boolean showNotification(int id, String title, String message) {
        // @formatter:off
        if (notificationManager == null) {
            notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationManager != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                NotificationChannelsHelper.getImportantChannel(context))
                .setSmallIcon(R.drawable.ic_info)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(PendingIntent.getActivity(
                    context,
                    0,
                    new Intent(context, Launcher.class),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                ))
                .setColor(context.getResources().getColor(R.color.error))
                .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message))
                .setAutoCancel(true);

            notificationManager.notify(id, builder.build());
            return true;
        }
        return false;
    }
}
