/*
 * Checks that ErrorReporter posts an error notification on a high-importance "important" channel
 * with lights, vibration and sound. The notification shows the message as expanded text and opens
 * Launcher when tapped.
 */
package com.shamanland.privatescreenshots.errorreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.shamanland.privatescreenshots.main.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {

    @Test
    public void postsOnTheImportantChannelAndOpensLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ErrorReporter reporter = new ErrorReporter(app);

        assertTrue(reporter.showNotification(7, "Saving failed", "first"));
        // A second report with the same id 7 replaces the first instead of adding another, so only
        // the later text remains.
        assertTrue(reporter.showNotification(7, "Saving failed", "The disk is full"));

        NotificationChannel channel = manager.getNotificationChannel("important");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldShowLights() && channel.shouldVibrate());
        // The channel is created on the first report; its sound, lights and vibration set how
        // Android alerts for every later error.
        assertNotNull(channel.getSound());

        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("important", notification.getChannelId());
        assertEquals("Saving failed", notification.extras.getString(Notification.EXTRA_TITLE));
        // The message goes into the big-text style, which Android shows beyond one line when the
        // notification is expanded.
        assertEquals("The disk is full", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Launcher.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
