/*
 * Checks the poll dialog driven by remote config. While the poll is inactive, it shows only a
 * toast. Once active, it lists the options for the current language and records the picked option
 * as an analytics user property. It then thanks the user and, when reopened, marks the earlier
 * pick.
 */
package com.shamanland.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.shamanland.analytics.AnalyticsMock;
import com.shamanland.common.R;
import com.shamanland.privatescreenshots.backup.BackupActivity;
import com.shamanland.remoteconfig.RemoteConfigFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PollDialogFragmentTest {

    /**
     * Shows the fragment and runs the main looper so the transaction completes. Returns the latest
     * dialog, or null when none was shown.
     */
    private AlertDialog show(BackupActivity activity) {
        PollDialogFragment.show(activity, activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the position of the adapter item whose text equals label, or -1 when none matches.
     */
    private static int indexOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listsRemoteOptionsAndRecordsTheChoice() throws Exception {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        FirebaseAnalytics firebase = AnalyticsMock.install(activity);

        assertNull(show(activity));
        assertEquals(activity.getString(R.string.poll_inactive), ShadowToast.getTextOfLatestToast());

        // Options use keys of the form poll_opt_<language>_<id>. In the default English locale
        // only the two en entries are listed, and the de one is left out.
        RemoteConfigFixture.serve("{\"poll_active\": \"true\", \"poll_opt_en_dark\": \"Dark theme\","
                + " \"poll_opt_en_folders\": \"Folders\", \"poll_opt_de_x\": \"Ordner\"}");
        RemoteConfigFixture.fetch();

        AlertDialog dialog = show(activity);
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        int folders = indexOf(list, "Folders");
        // No choice has been stored yet, so no row is checked.
        assertEquals(-1, list.getCheckedItemPosition());

        shadowOf(list).performItemClick(folders);
        ShadowLooper.idleMainLooper();
        // The recorded value is the id part of the option's key, not its label.
        verify(firebase).setUserProperty("poll", "folders");
        assertEquals(activity.getString(R.string.poll_thanks), ShadowToast.getTextOfLatestToast());
        // Choosing an option closes the dialog.
        assertFalse(dialog.isShowing());

        // Reopening reads the stored choice back and checks the same row.
        assertEquals(folders, show(activity).getListView().getCheckedItemPosition());
    }
}
