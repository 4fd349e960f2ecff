/*
 * Starts the Launcher activity under Robolectric and checks its screen: a tutorial of five
 * numbered steps, and an ad banner that ends empty and gone. The banner is checked both with the
 * default ad setup and when the unit resolver returns an empty id. When the stored ad config
 * differs, startup must delete a stray file in the app's files folder but keep the screenshots
 * folder and the notes database.
 */
package com.shamanland.privatescreenshots.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shamanland.ad.BannerView;
import com.shamanland.common.lang.Function2;
import com.shamanland.privatescreenshots.PrivateScreenshotsApp;
import com.shamanland.privatescreenshots.R;
import com.shamanland.privatescreenshots.ad.BannerHelper;
import com.shamanland.privatescreenshots.notes.NotesDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startsWithNumberedStepsAndSurvivesTheEmptyBanner() {
        // The test runs the app's own Application class, so its startup code runs before each
        // Launcher.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PrivateScreenshotsApp);

        Activity activity = Robolectric.buildActivity(Launcher.class).setup().get();
        // Runs work posted to the main thread during startup before the views are inspected.
        ShadowLooper.idleMainLooper();

        ViewGroup tutorial = findTutorial((ViewGroup) activity.findViewById(android.R.id.content));
        String[] expected = {
                activity.getString(R.string.step_press_start),
                activity.getString(R.string.step_allow_draw_over),
                activity.getString(R.string.step_allow_capture),
                activity.getString(R.string.step_make_screenshot),
                activity.getString(R.string.step_press_stop),
        };
        assertEquals(expected.length, tutorial.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            ViewGroup item = (ViewGroup) tutorial.getChildAt(i);
            // Each step row shows its 1-based position followed by a dot, so the third row shows
            // "3.".
            assertEquals((i + 1) + ".", ((TextView) item.findViewById(R.id.number)).getText().toString());
            assertEquals(expected[i], ((TextView) item.findViewById(R.id.text)).getText().toString());
        }

        // The activity stays open even though the banner could not show an ad.
        assertTrue(!activity.isFinishing());
        BannerView banner = findBanner((ViewGroup) activity.findViewById(android.R.id.content));
        // The hidden ad config is not decoded here, so the banner reports and hides itself.
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void hidesTheBannerThatFailsToLoad() {
        // This helper maps every unit name to an empty string, so the banner has no ad unit to
        // load.
        BannerView.setHelper(new BannerHelper() {
            @Override
            public Function2<Context, String, String> getAdUnitResolver() {
                return (context, name) -> "";
            }
        });
        try {
            Activity activity = Robolectric.buildActivity(Launcher.class).setup().get();
            ShadowLooper.idleMainLooper();

            BannerView banner = findBanner((ViewGroup) activity.findViewById(android.R.id.content));
            assertEquals(0, banner.getChildCount());
            assertEquals(View.GONE, banner.getVisibility());
        } finally {
            // The helper is static and shared with later tests, so the default is restored even if
            // an assertion fails.
            BannerView.setHelper(new BannerHelper());
        }
    }

    @Test
    public void keepsScreenshotsAndNotesWhenTheStoredAdConfigChanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As the delayed update of an earlier run leaves it: this app's resolver gives no new
        // config, which differs from the old one.
        app.getSharedPreferences("ad_config", 0).edit().putString("c9e3f7de0be410a4", "old").commit();
        // One file inside the screenshots folder and one directly in the files folder show what
        // startup clears and what it keeps.
        File screenshot = new File(app.getFilesDir(), "screenshots/Shot_1.png");
        File other = new File(app.getFilesDir(), "other.bin");
        assertTrue(screenshot.getParentFile().mkdirs() && screenshot.createNewFile() && other.createNewFile());
        // The note goes into the "notes" database, which must also survive startup.
        assertTrue(new NotesDbHelper(app, "notes").putNote("Shot_1.png", "receipt"));

        Robolectric.buildActivity(Launcher.class).setup();
        ShadowLooper.idleMainLooper();

        assertFalse(other.exists());
        assertTrue(screenshot.exists());
        assertEquals("receipt", new NotesDbHelper(app, "notes").readNotes().get("Shot_1.png"));
    }

    private static Tutorial findTutorial(ViewGroup group) {
        return (Tutorial) find(group, Tutorial.class);
    }

    private static BannerView findBanner(ViewGroup group) {
        return (BannerView) find(group, BannerView.class);
    }

    /**
     * Searches the view tree depth first for the first view of the given type. Each child is
     * checked before the search descends into it, and null is returned when nothing matches.
     */
    private static Object find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Object child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                Object found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
