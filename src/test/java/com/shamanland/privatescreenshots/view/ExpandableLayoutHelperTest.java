/*
 * Drives ExpandableLayoutHelper.inflate against a plain LinearLayout hosted by a real activity. It
 * checks the views added, the analytics events logged through the mocked FirebaseAnalytics, and
 * what a body button does when its intent can and cannot be started. Each section adds two
 * children, a title row and then a body, and a later inflate call appends after the children
 * already there.
 */
package com.shamanland.privatescreenshots.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.shamanland.analytics.AnalyticsMock;
import com.shamanland.privatescreenshots.R;
import com.shamanland.privatescreenshots.backup.BackupActivity;
import com.shamanland.privatescreenshots.main.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpandableLayoutHelperTest {

    @Test
    public void sectionsExpandCollapseAndStartTheirAction() throws Exception {
        Activity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The returned FirebaseAnalytics is the object that verify checks below, so the helper's
        // events must reach it.
        FirebaseAnalytics firebase = AnalyticsMock.install(activity);
        LinearLayout container = new LinearLayout(activity);

        // The first section has no body intent; the second has one plus a body event. The button
        // assertions below rely on that difference.
        ExpandableLayoutHelper.inflate(container,
                new ExpandableLayoutHelper.Section().setTitleId(R.string.step_press_start)
                        .setBodyId(R.string.step_press_stop).setEvent("help_start"),
                new ExpandableLayoutHelper.Section().setTitleId(R.string.step_allow_capture)
                        .setBodyId(R.string.step_make_screenshot)
                        .setBodyIntent(new Intent(activity, Launcher.class)).setBodyEvent("help_open"));

        // Two sections give four children: title 0, body 1, title 2, body 3.
        assertEquals(4, container.getChildCount());
        View title = container.getChildAt(0);
        View body = container.getChildAt(1);
        assertEquals(activity.getString(R.string.step_press_start), ((TextView) title.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, body.getVisibility());
        // Without a body intent, the body button stays hidden.
        assertEquals(View.GONE, body.findViewById(R.id.button).getVisibility());

        // Each title click toggles the body and logs the section event, with p1 set to show on the
        // first click and hide on the second.
        title.performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        verify(firebase).logEvent(eq("help_start"), argThat(b -> "show".equals(b.getString("p1"))));
        title.performClick();
        assertEquals(View.GONE, body.getVisibility());
        verify(firebase).logEvent(eq("help_start"), argThat(b -> "hide".equals(b.getString("p1"))));

        Button button = container.getChildAt(3).findViewById(R.id.button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The body event is logged with an empty bundle, unlike the title event, which carries p1.
        verify(firebase).logEvent(eq("help_open"), argThat(b -> b.isEmpty()));
        assertEquals(Launcher.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With activity checking on, Robolectric throws when no activity resolves an intent, so
        // the made-up action below cannot start anything.
        shadowOf(activity.getApplication()).checkActivities(true);
        ExpandableLayoutHelper.inflate(container, new ExpandableLayoutHelper.Section().setTitleId(R.string.step_allow_capture)
                .setBodyId(R.string.step_make_screenshot).setBodyIntent(new Intent("com.example.NOTHING")));
        // The third section lands at children 4 and 5 because inflate appends, so its body button
        // is in child 5.
        container.getChildAt(5).findViewById(R.id.button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The failed start does not escape the click; it shows unknown_error as a toast.
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }
}
