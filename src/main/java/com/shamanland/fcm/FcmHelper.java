package com.shamanland.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.shamanland.common.utils.Utils;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;

/**
 * Firebase Cloud Messaging helper.
 */
public class FcmHelper {

    public interface MessageListener {
        /**
         * Processes message.
         *
         * @param message
         *         Message.
         *
         * @return true if the message was received and handled, false otherwise.
         */
        boolean onMessageReceived(RemoteMessage message);

        /**
         * Processes user data.
         *
         * @param data
         *         Custom data Bundle.
         * @param fromPush
         *         True if the data came from push message, false otherwise.
         *
         * @return true if the message was received and handled, false otherwise.
         */
        boolean onCustomDataReceived(Bundle data, boolean fromPush);
    }

    private static final FcmHelper instance = new FcmHelper();

    public static FcmHelper getInstance() {
        return instance;
    }

    /**
     * Listeners are added at the front, so the most recently added listener is asked first.
     */
    private final Deque<MessageListener> messageListeners = new LinkedList<>();

    private final Deque<Object> tokenListeners = new LinkedList<>();

    public void addMessageListener(MessageListener listener) {
        messageListeners.addFirst(listener);
    }

    /**
     * Each listener, newest first, gets the raw message, then its data copied into a new Bundle;
     * the first one to return true stops the loop. A null or empty data map skips the Bundle step.
     * Returns false when there are no listeners or none handled it.
     */
    protected boolean handleMessage(RemoteMessage message) {
        for (MessageListener listener : messageListeners) {
            if (listener.onMessageReceived(message) == true) {
                return true;
            }

            Map<String, String> data = message.getData();
            if ((data != null) && (data.size() > 0)) {
                Bundle bundle = new Bundle();

                for (Map.Entry<String, String> entry : data.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }

                if (listener.onCustomDataReceived(bundle, true) == true) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Passes custom data to the listeners.
     *
     * @param data
     *         Custom data.
     *
     * @return true if data processed, false otherwise.
     */
    public boolean handleCustomData(Bundle data) {
        // Same newest-first, first-true-wins order as handleMessage, but with fromPush false.
        for (MessageListener listener : messageListeners) {
            if (listener.onCustomDataReceived(data, false) == true) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shows notification for message.
     *
     * @param message
     *         Message.
     * @param context
     *         Application context.
     * @param channelId
     *         Notification channel to show notification in.
     * @param smallIconResId
     *         Small icon resource Id.
     * @param colorResId
     *         Color resource Id.
     *
     * @return true if the given notification was sent, false otherwise.
     */
    public static boolean showNotification(RemoteMessage message, Context context, String channelId,
                                           int smallIconResId, int colorResId) {
        // A message without a notification payload shows nothing and returns false.
        RemoteMessage.Notification notification = message.getNotification();

        if (notification != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

            String title = notification.getTitle();
            // An empty title falls back to a string resource named by the localization key.
            // No key, or identifier 0 (no such resource), means no title is set.
            if ((TextUtils.isEmpty(title) == true) && (notification.getTitleLocalizationKey() != null)) {
                int titleResId = context.getResources().getIdentifier(
                        notification.getTitleLocalizationKey(), "string", context.getPackageName());

                if (titleResId != 0) {
                    // Localization args are used as format arguments only when there is at least
                    // one.
                    if ((notification.getTitleLocalizationArgs() != null) && (notification.getTitleLocalizationArgs().length > 0)) {
                        title = context.getString(titleResId, (Object[]) notification.getTitleLocalizationArgs());
                    } else {
                        title = context.getString(titleResId);
                    }
                }
            }

            if (TextUtils.isEmpty(title) == false) {
                builder.setContentTitle(title);
            }

            String text = notification.getBody();
            if ((TextUtils.isEmpty(text) == true) && (notification.getBodyLocalizationKey() != null)) {
                int textResId = context.getResources().getIdentifier(
                        notification.getBodyLocalizationKey(), "string", context.getPackageName());

                if (textResId != 0) {
                    if ((notification.getBodyLocalizationArgs() != null) && (notification.getBodyLocalizationArgs().length > 0)) {
                        text = context.getString(textResId, (Object[]) notification.getBodyLocalizationArgs());
                    } else {
                        text = context.getString(textResId);
                    }
                }
            }

            if (TextUtils.isEmpty(text) == false) {
                builder.setContentText(text);
            }

            // Any sound value plays the default notification sound; the value itself is not used.
            if (notification.getSound() != null) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }

            // Throws when the app has no launcher activity.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                throw new IllegalStateException();
            }

            // extractCustomData looks for this extra to tell that the app was opened from this
            // notification.
            intent.putExtra("google.message_id", message.getMessageId());

            Map<String, String> data = message.getData();
            if ((data != null) && (data.size() > 0)) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }

            // Request code 0 and FLAG_UPDATE_CURRENT make every notification share one
            // PendingIntent, whose extras are replaced by those of the latest notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /*requestCode*/, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setSmallIcon(smallIconResId)
                    .setColor(context.getResources().getColor(colorResId))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                String collapseKey = message.getCollapseKey();
                // Messages with the same collapse key replace each other's notification. Messages
                // without one all share id 0 and also replace each other.
                int id = (TextUtils.isEmpty(collapseKey) == false) ? collapseKey.hashCode() : 0;

                notificationManager.notify(id, builder.build());
                return true;
            }
        }

        return false;
    }

    /**
     * Extracts message data.
     *
     * @param intent
     *         Intent with data.
     *
     * @return Data bundle or null.
     */
    public static Bundle extractCustomData(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Extras without the message id are not treated as notification data and give null.
        if ((bundle != null) && (bundle.containsKey("google.message_id"))) {
            return bundle;
        }

        return null;
    }

    /**
     * Processes open market action.
     *
     * @param data
     *         Action data.
     * @param context
     *         Application context.
     * @param errorMessageId
     *         Message shown when nothing can open the market, or 0 for none.
     *
     * @return true if action processes, false otherwise.
     */
    public static boolean processOpenMarket(Bundle data, Context context, int errorMessageId) {
        // Only the presence of "open_market" matters, not its value. The package defaults to this
        // app, and the referrer may be absent.
        if (data.containsKey("open_market")) {
            String packageName = data.getString("package_name");
            if (TextUtils.isEmpty(packageName) == true) {
                packageName = context.getPackageName();
            }

            Intent intent = Utils.getMarketIntent(context, packageName, data.getString("referrer"));
            // NEW_TASK is needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            return Utils.tryStartActivity(context, intent, errorMessageId);
        }

        return false;
    }
}
