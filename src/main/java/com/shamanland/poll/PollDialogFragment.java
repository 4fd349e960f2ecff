/*
 * Shows the current poll as a single-choice dialog whose options arrive as fragment arguments,
 * with each argument key an option id and its string value the option text. show() fills those
 * arguments from PollManager, or only shows a toast when the poll is inactive. onCreateDialog
 * rebuilds the list and preselects the option saved in shared preferences. A tap records the
 * choice with PollManager, analytics and preferences, then dismisses the dialog.
 */
package com.shamanland.poll;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;

import com.shamanland.analytics.Analytics;
import com.shamanland.common.R;
import com.shamanland.toaster.Toaster;

import java.util.Map;

/**
 * Dialog to show poll.
 */
public class PollDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // keys and values are parallel arrays, so the index passed to onClick maps straight back
        // to the option id in keys; their order follows the bundle's key set.
        String[] keys = getArguments().keySet().toArray(new String[getArguments().size()]);

        String[] values = new String[keys.length];

        SharedPreferences prefs = getContext().getSharedPreferences("44854e1e", Context.MODE_PRIVATE);
        String checked = prefs.getString("07a60e24", null);

        // Stays -1, meaning no item checked, when nothing was saved or the saved id is not among
        // the current options.
        int selected = -1;
        for (int i = 0, length = keys.length; i < length; i++) {
            values[i] = getArguments().getString(keys[i]);

            if (keys[i].equals(checked) == true) {
                selected = i;
            }
        }

        Analytics analytics = Analytics.getInstance(getContext());
        analytics.logEvent("poll_dialog_created");

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.poll_title)
                .setSingleChoiceItems(values, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PollManager.getInstance(getContext()).chooseOption(keys[which]);

                        analytics.logEvent("poll_option_chosen", keys[which]);

                        // The full key is saved, so it matches an argument key on the next opening
                        // and that option shows as checked.
                        prefs.edit().putString("07a60e24", keys[which]).apply();
                        Toaster.toast(R.string.poll_thanks);
                        dismiss();
                    }
                })
                .create();
    }

    /**
     * Shows poll dialog.
     *
     * @param context
     *         Context.
     * @param fm
     *         Fragment manager.
     */
    public static void show(Context context, FragmentManager fm) {
        PollManager pollManager = PollManager.getInstance(context);

        if (pollManager.isActive() == false) {
            Toaster.toast(R.string.poll_inactive);
            return;
        }

        Bundle args = new Bundle();

        for (Map.Entry<String, String> entry : pollManager.getOptions().entrySet()) {
            args.putString(entry.getKey(), entry.getValue());
        }

        PollDialogFragment dialog = new PollDialogFragment();
        dialog.setArguments(args);
        dialog.show(fm, "poll");
    }
}
