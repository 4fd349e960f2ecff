/*
 * Finds the object that owns this dialog: the parent fragment if it is an instance of the given
 * class, else the host activity if it is, else null.
 */
package com.shamanland.common.ui;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseDialogFragment extends DialogFragment {

    public Object castOwner(Class clazz) {
        Fragment fragment = getParentFragment();
        if (clazz.isInstance(fragment)) {
            return clazz.cast(fragment);
        }

        FragmentActivity activity = getActivity();
        if (clazz.isInstance(activity)) {
            return clazz.cast(activity);
        }

        return null;
    }
}
