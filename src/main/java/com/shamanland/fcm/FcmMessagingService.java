/*
 * Hands each incoming push message to the shared FcmHelper listener chain and reports any
 * throwable to Crashlytics. It then logs one analytics event that says whether some listener
 * handled the message.
 */
package com.shamanland.fcm;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.shamanland.analytics.Analytics;

/**
 * Firebase Cloud Messaging service. Just handles remote message.
 */
public class FcmMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = "FcmMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Null marks a failed dispatch: when handleMessage throws, the value stays null and no
        // analytics event is sent.
        Boolean handled = null;
        try {
            handled = FcmHelper.getInstance().handleMessage(message);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        }

        // analytics
        if (handled != null) {
            String eventName = handled.booleanValue() ? "fcm_received" : "fcm_received_ignored";

            Analytics.getInstance(getApplicationContext()).logEvent(eventName);
        }
    }
}
