/*
 * Shows a progress dialog that cannot be cancelled; show stores the message in the fragment
 * arguments and onCreateDialog reads it back under the same key.
 */
package com.shamanland.common.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ProgressDialogFragment extends DialogFragment {

    public static void show(FragmentManager manager, String text, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("bf4d486c", text);

        DialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both the fragment and the dialog are made non-cancelable, so back presses and outside
        // touches do not close it.
        setCancelable(false);

        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Arguments are only set by show, so the fragment must be created through it.
        dialog.setMessage(getArguments().getString("bf4d486c"));
        return dialog;
    }
}
