/*
 * Decides whether the app installation counts as valid and publishes the answer once through
 * LiveData. getValid first checks that a bundled drawable resolves. If it does, getValid runs the
 * installer check on the injected executor. That check hashes the installer package name with a
 * fixed prefix, records the hash as an analytics property, and looks it up in a list from remote
 * config.
 */
package com.shamanland.validator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.shamanland.analytics.Analytics;
import com.shamanland.analytics.AnalyticsProperty;
import com.shamanland.common.R;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.remoteconfig.RemoteConfig;

import java.util.concurrent.Executor;

public class InstallationValidator {

    private final Context context;
    private final LazyRef<Executor> executor;
    private final LazyRef<RemoteConfig> remoteConfig;
    private final LazyRef<Analytics> analytics;
    private final AnalyticsProperty analyticsProperty;

    /**
     * Null until the first getValid call. After that, every call returns the same instance without
     * computing again.
     */
    private MutableLiveData<Boolean> valid;

    public InstallationValidator(
            Context context,
            LazyRef<Executor> executor,
            LazyRef<RemoteConfig> remoteConfig,
            LazyRef<Analytics> analytics,
            AnalyticsProperty analyticsProperty
    ) {
        this.context = context;
        this.executor = executor;
        this.remoteConfig = remoteConfig;
        this.analytics = analytics;
        this.analyticsProperty = analyticsProperty;
    }

    public LiveData<Boolean> getValid() {
        if (valid == null) {
            valid = new MutableLiveData<>();

            // The resource check is answered synchronously with setValue. The installer lookup
            // runs on the executor, so its result is delivered with postValue.
            if (isApkValid()) {
                executor.get().execute(
                        () -> valid.postValue(isInstallerValid())
                );
            } else {
                valid.setValue(false);
            }
        }
        return valid;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private boolean isApkValid() {
        try {
            // The drawable is discarded. Only a missing resource makes the result false.
            context.getDrawable(R.drawable.pixel);
            return true;
        } catch (Resources.NotFoundException ignored) {
            return false;
        }
    }

    // The salted installer hash must appear in the remote comma-separated list; an empty list accepts any installer.
    private boolean isInstallerValid() {
        // A null installer is concatenated as the text "null", so it still yields a fixed hash.
        String node = Integer.toHexString(("d5f7e83a213c6b45" + getInstaller()).hashCode());
        analytics.get().setProperty(analyticsProperty, "installer", node);
        String installers = remoteConfig.get().getString("installers", "dbc75cf2");
        // Appending a comma to both sides stops the node from matching a longer entry that merely
        // starts with it: "ab," is not found in "abc,".
        return installers == null || installers.length() <= 0 || (installers + ",").contains(node + ",");
    }

    private String getInstaller() {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }

        final String packageName = context.getPackageName();

        String installer = null;

        // Above API 29 the install-source API is tried first. Any exception from it is swallowed
        // and leaves installer null.
        if (Build.VERSION.SDK_INT > 29) {
            try {
                final InstallSourceInfo info = packageManager.getInstallSourceInfo(packageName);
                if (info != null) {
                    installer = info.getInstallingPackageName();
                }
            } catch (Throwable ignored) {
            }
        }

        // This branch covers older devices and a null result from the newer API. If both calls
        // fail, the method returns null.
        if (installer == null) {
            try {
                installer = packageManager.getInstallerPackageName(packageName);
            } catch (Throwable ignored) {
            }
        }

        return installer;
    }
}
