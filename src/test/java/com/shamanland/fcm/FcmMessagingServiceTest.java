/*
 * Exercises the push-message path. FcmMessagingService logs an analytics event, then either shows
 * a notification whose tap opens Launcher with the message's custom data, or ignores the message.
 * FcmHelper asks its registered listeners newest first, passing each the raw message and then the
 * extracted data, and a listener that throws is reported. The static helpers are checked on their
 * own: building notifications, reading custom data back from an Intent, and opening the store
 * page.
 */
package com.shamanland.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.shamanland.analytics.AnalyticsMock;
import com.shamanland.privatescreenshots.R;
import com.shamanland.privatescreenshots.main.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records listener callbacks in call order, and the ordering test compares them as one string.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds a RemoteMessage from alternating key and value strings plus a fixed message id. An
     * odd count would throw at keysAndValues[i + 1].
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "m1");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Test listener that logs each callback under its name and throws when the data holds a
     * "throw" key. It claims a raw message only when it carries handledKey + "_raw", and claims
     * custom data only when it carries handledKey itself.
     */
    private FcmHelper.MessageListener listener(String name, String handledKey) {
        return new FcmHelper.MessageListener() {
            @Override
            public boolean onMessageReceived(RemoteMessage message) {
                calls.add(name + ":message");
                if (message.getData().containsKey("throw")) {
                    throw new IllegalStateException("broken listener");
                }
                return message.getData().containsKey(handledKey + "_raw");
            }

            @Override
            public boolean onCustomDataReceived(Bundle data, boolean fromPush) {
                // Keys go through a TreeSet so the logged set is sorted and does not depend on
                // Bundle order.
                calls.add(name + ":data:" + new java.util.TreeSet<>(data.keySet()) + ":" + fromPush);
                return data.containsKey(handledKey);
            }
        };
    }

    @Test
    public void postsTheMessageThroughTheAppsListener() throws Exception {
        FirebaseAnalytics firebase = AnalyticsMock.install(app);
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // With gcm.n.e, a title and a body, the service posts a notification. "topic" is left as
        // custom data that must reach the tap intent.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "New tip", "gcm.n.body", "Try it", "topic", "help"));
        verify(firebase).logEvent(eq("fcm_received"), any());
        // No collapse_key is given, so the notification is posted under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("default", notification.getChannelId());
        // The "default" channel is created without sound.
        assertNull(manager.getNotificationChannel("default").getSound());
        assertEquals("New tip", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), intent.getComponent().getClassName());
        assertEquals("help", FcmHelper.extractCustomData(intent).getString("topic"));

        // A message with only custom data and no gcm.n keys is logged as ignored and posts
        // nothing, so the count stays at one.
        service.onMessageReceived(message("topic", "help"));
        verify(firebase).logEvent(eq("fcm_received_ignored"), any());
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void asksTheNewestListenerFirstAndReportsOneThatThrows() throws Exception {
        FcmHelper helper = new FcmHelper();
        // With no listeners registered, handleMessage reports the message as unhandled.
        assertFalse(helper.handleMessage(message("x", "1")));

        // B is added last, so it is asked first.
        helper.addMessageListener(listener("A", "x"));
        helper.addMessageListener(listener("B", "y"));
        // B claims y_raw in its raw-message callback, so no data callback runs and A is never
        // reached.
        assertTrue(helper.handleMessage(message("y_raw", "1")));
        // Neither raw callback claims x, so each listener gets its message call and then its data
        // call before the next one is asked. B declines both, then A accepts the data, with
        // fromPush true.
        assertTrue(helper.handleMessage(message("x", "1")));
        assertEquals("[B:message, B:message, B:data:[x]:true, A:message, A:data:[x]:true]", calls.toString());

        FirebaseAnalytics firebase = AnalyticsMock.install(app);
        FcmHelper.getInstance().addMessageListener(listener("C", "x"));
        // C throws from its raw-message callback. The exception does not escape the service; it is
        // reported under the Crashlytics log tag, and no analytics event is logged for this
        // message.
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(message("throw", "1"));
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(log -> "broken listener".equals(log.throwable.getMessage())));
        verify(firebase, never()).logEvent(any(), any());
    }

    @Test
    public void showsTheNotificationThatOpensTheApp() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message without gcm.n.e shows nothing and returns false.
        assertFalse(FcmHelper.showNotification(message("x", "1"), app, "default", R.drawable.ic_info, R.color.error));
        // The title comes from the string resource named by title_loc_key, and collapse_key
        // decides the notification id.
        assertTrue(FcmHelper.showNotification(message("gcm.n.e", "1", "gcm.n.title_loc_key", "step_press_start",
                "gcm.n.body", "Try it", "collapse_key", "tips", "topic", "help"), app, "default", R.drawable.ic_info, R.color.error));

        // The id is the collapse key's String.hashCode().
        Notification notification = shadowOf(manager).getNotification("tips".hashCode());
        assertEquals(app.getString(R.string.step_press_start), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Launcher.class.getName(), intent.getComponent().getClassName());
        assertEquals("help", FcmHelper.extractCustomData(intent).getString("topic"));
        // An Intent carrying the key as a plain extra yields null. Only the Intent built for the
        // notification gives the data back.
        assertNull(FcmHelper.extractCustomData(new Intent().putExtra("topic", "help")));

        assertTrue(FcmHelper.showNotification(message("gcm.n.e", "1", "gcm.n.body", "Body only"), app, "default", R.drawable.ic_info, R.color.error));
        // Without collapse_key this body-only notification goes under id 0.
        notification = shadowOf(manager).getNotification(0);
        // A missing title is left unset rather than filled with an empty string.
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Body only", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Also posted under id 0, so it replaces the body-only notification, and the lookup below
        // reads this one.
        assertTrue(FcmHelper.showNotification(message("gcm.n.e", "1", "gcm.n.title", "Title only"), app, "default", R.drawable.ic_info, R.color.error));
        notification = shadowOf(manager).getNotification(0);
        assertEquals("Title only", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void opensTheMarketOnlyWhenAsked() {
        Bundle data = new Bundle();
        // Without open_market the data is not handled and nothing is started.
        assertFalse(FcmHelper.processOpenMarket(data, app, 0));

        data.putString("open_market", "1");
        data.putString("referrer", "push");
        assertTrue(FcmHelper.processOpenMarket(data, app, 0));
        // The store link uses the app's package and passes the referrer value through.
        assertEquals("market://details?id=com.shamanland.privatescreenshots&referrer=push",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
