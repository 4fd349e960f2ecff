/*
 * Checks two dialog helpers inside a BackupActivity. ProgressDialogFragment.show puts up a
 * ProgressDialog with the given message that stays open when back is pressed.
 * BaseDialogFragment.castOwner returns the parent fragment or the activity, whichever matches the
 * requested type, and null when neither does.
 */
package com.shamanland.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.shamanland.privatescreenshots.backup.BackupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LibraryDialogsTest {

    /**
     * An empty fragment that serves only as the parent of the dialog fragment.
     */
    public static class OwnerFragment extends Fragment {
    }

    @Test
    public void backupScreenHostsAProgressDialogThatCannotBeCancelled() {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        ProgressDialogFragment.show(activity.getSupportFragmentManager(), "Saving backup", "progress");
        // The fragment transaction and the dialog's display run on the main looper, so it is idled
        // before the dialog is looked up.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(ProgressDialog.class, dialog.getClass());
        assertEquals("Saving backup", shadowOf((ProgressDialog) dialog).getMessage().toString());
        // After back is pressed and the looper is idled, the dialog is still showing, so it cannot
        // be cancelled this way.
        dialog.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void castOwnerPrefersTheParentFragmentThenTheActivity() {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        OwnerFragment parent = new OwnerFragment();
        // commitNow attaches the parent at once, so its child fragment manager can take the child
        // right away.
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        BaseDialogFragment child = new BaseDialogFragment();
        parent.getChildFragmentManager().beginTransaction().add(child, "child").commitNow();

        // The parent fragment is returned for Fragment even though the activity also lies above
        // the child.
        assertSame(parent, child.castOwner(Fragment.class));
        assertSame(activity, child.castOwner(FragmentActivity.class));
        // Neither the parent nor the activity is a String, so castOwner returns null.
        assertNull(child.castOwner(String.class));
    }
}
