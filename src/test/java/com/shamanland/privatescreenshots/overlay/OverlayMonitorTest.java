/*
 * Checks that OverlayMonitor counts as active only while it holds an overlay view, and that stop()
 * stops OverlayService.
 */
package com.shamanland.privatescreenshots.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayMonitorTest {

    @Test
    public void activeWhileAViewIsSetAndStopStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, OverlayService.class));
        OverlayMonitor monitor = new OverlayMonitor(app);

        assertFalse(monitor.isActive());
        // Any non-null view makes the monitor active, and setting null makes it inactive again.
        monitor.setView(new View(app));
        assertTrue(monitor.isActive());
        monitor.setView(null);
        assertFalse(monitor.isActive());

        // stop() issues a stop for OverlayService, which Robolectric records and the next line
        // reads back.
        monitor.stop();
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
