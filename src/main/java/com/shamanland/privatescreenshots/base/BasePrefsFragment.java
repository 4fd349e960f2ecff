/*
 * Base for preference screens that looks up the component locator from the fragment's context,
 * throwing IllegalStateException when the fragment has no context.
 */
package com.shamanland.privatescreenshots.base;

import android.content.Context;

import androidx.preference.PreferenceFragmentCompat;

import com.shamanland.privatescreenshots.componentlocator.ComponentLocator;

public abstract class BasePrefsFragment extends PreferenceFragmentCompat {
    protected ComponentLocator getComponentLocator() {
        return ComponentLocator.getInstance(getContextNonNull());
    }

    protected Context getContextNonNull() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException();
        }
        return context;
    }
}
