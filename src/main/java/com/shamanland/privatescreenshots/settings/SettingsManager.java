package com.shamanland.privatescreenshots.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

/**
 * The app's settings: what it recorded about its own install, and the user's preferences.
 */
public class SettingsManager {

    private static SettingsManager instance;

    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private final Context context;

    private final SharedPreferences prefs;

    private SettingsManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's version code when it first ran: recorded on the first call, kept after updates.
     */
    @SuppressWarnings("deprecation")
    public int getInitialAppVersion() {
        int version = prefs.getInt("initial_app_version", -1);
        if (version < 0) {
            version = getPackageInfo().versionCode;
            prefs.edit().putInt("initial_app_version", version).apply();
        }

        return version;
    }

    /**
     * When the app was installed, in ms.
     */
    public long getAppInstalled() {
        return getPackageInfo().firstInstallTime;
    }

    /**
     * Whether search matches file names as well as notes; on by default.
     */
    public boolean isSearchFileNameEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("search_file_name", true);
    }
}
