/*
 * Chooses an app-compat delegate subclass for the running platform level and builds a diagnostic
 * text for the panel state that getPanelState last returned. create returns the N subclass from
 * SDK 24 up, the V23 subclass at 23, and the V14 subclass below that. Each subclass records its
 * latest getPanelState arguments and result, and passes them to messageForGetPanelState when
 * invalidating a panel menu throws. The message reads the menu's private item list and each item's
 * title and icon resource through reflection, so it depends on those field names.
 */
package android.support.v7.app;

import android.content.Context;
import android.os.Build;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.List;

public class AppCompatDelegateWrapper {

    final static String LOG_TAG = "AppCompatDelegateWrapper";

    public static AppCompatDelegate create (Context context, Window window, AppCompatCallback callback) {
        // Checks run from the highest level down, so SDK 23 fails the first test and gets the V23
        // delegate.
        if (Build.VERSION.SDK_INT >= 24) {
            return new AppCompatDelegateWrapperN(context, window, callback);

        } else if (Build.VERSION.SDK_INT >= 23) {
            return new AppCompatDelegateWrapperV23(context, window, callback);

        } else {
            return new AppCompatDelegateWrapperV14(context, window, callback);
        }
    }

    /**
     * Output looks like "getPanelState(0, true) returned : menu = [Title, 123], [Other, 0], " with
     * a trailing separator after the last item. A null state prints "returned : null". An
     * unreadable or empty item list leaves nothing after "menu = ".
     */
    public static String messageForGetPanelState(int lastCallGetPanelStateFeatureId, boolean lastCallGetPanelStateRequired, AppCompatDelegateImplV9.PanelFeatureState lastCallGetPanelStateResult) {
        final StringBuilder message = new StringBuilder();
        message.append("getPanelState(");
        message.append(lastCallGetPanelStateFeatureId);
        message.append(", ");
        message.append(lastCallGetPanelStateRequired);
        message.append(") returned ");

        final AppCompatDelegateImplV9.PanelFeatureState result = lastCallGetPanelStateResult;

        if (result == null) {
            message.append(": null");
        } else if (result.menu == null) {
            message.append(": menu = null");
        } else {
            message.append(": menu = ");
            final List<MenuItemImpl> list = getItems(result.menu);

            if (list != null) {
                // Both fields must resolve; if either lookup fails, every item prints as [null,
                // null].
                Field mTitle = null;
                Field mIconResId = null;

                try {
                    mTitle = MenuItemImpl.class.getDeclaredField("mTitle");
                    mTitle.setAccessible(true);
                    mIconResId = MenuItemImpl.class.getDeclaredField("mIconResId");
                    mIconResId.setAccessible(true);
                } catch (Exception e) {
                    // fields that could not be resolved stay null and are skipped below
                }

                for (MenuItemImpl item : list) {
                    Object title;
                    Object iconResId;

                    if (mTitle != null && mIconResId != null) {
                        title = null;
                        // If the title read succeeds but the icon read throws, the title is kept
                        // and only the icon prints as null.
                        try {
                            title = mTitle.get(item);
                            iconResId = mIconResId.get(item);
                        } catch (Exception e) {
                            iconResId = null;
                        }
                    } else {
                        title = null;
                        iconResId = null;
                    }

                    message.append("[");
                    message.append(title);
                    message.append(", ");
                    message.append(iconResId);
                    message.append("], ");
                }
            }
        }

        return message.toString();
    }

    /**
     * Returns the menu's private mItems value with an unchecked cast, or null on any reflection
     * failure, which the caller treats as having no items to print.
     */
    static private <T> List<T> getItems(MenuBuilder menu) {
        try {
            final Field mItems = MenuBuilder.class.getDeclaredField("mItems");
            mItems.setAccessible(true);

            final Object items = mItems.get(menu);
            return (List<T>) items;
        } catch (Exception e) {
            return null;
        }
    }
}
