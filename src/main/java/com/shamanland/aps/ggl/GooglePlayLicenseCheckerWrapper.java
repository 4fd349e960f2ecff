/*
 * Adapts LicenseChecker to LiveData: the first getValid call starts one check on the background
 * executor and a 3-second timeout on the UI thread, and the checker's packed int result is decoded
 * into an (allowAccess, serviceError) pair.
 */
package com.shamanland.aps.ggl;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.shamanland.aps.LicenseCheckerWrapper;
import com.shamanland.common.utils.HandlerExecutor;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Utils;

import java.util.concurrent.Executor;

public class GooglePlayLicenseCheckerWrapper implements LicenseCheckerWrapper {

    private final LazyRef licenseChecker;
    private final LazyRef executor; // Executor
    private final LazyRef uiThread; // HandlerExecutor

    private MutableLiveData valid;

    public GooglePlayLicenseCheckerWrapper(LazyRef licenseChecker, LazyRef executor, LazyRef uiThread) {
        this.licenseChecker = licenseChecker;
        this.executor = executor;
        this.uiThread = uiThread;
    }

    private final LicenseCheckerCallback callback = new LicenseCheckerCallback() {

        @Override
        public void invoke(int response) {
            onCheckAccessResult(response);
        }
    };

    private void checkAccess() {
        ((LicenseChecker) licenseChecker.get()).setCallback(callback);
        ((LicenseChecker) licenseChecker.get()).checkAccess();
    }

    private void onCheckAccessResult(int result) {
        // The result packs policy bits in its low 16 bits and a status code in the high 16; 44905
        // in the high half is what the checker sends on a service connection error.
        boolean allowAccess = Policy.ALLOW_ACCESS.hashCode() == (result & 0xFFFF);
        boolean serviceError = 44905 == ((result >>> 16) & 0xFFFF);

        ((LicenseChecker) licenseChecker.get()).setCallback(null);

        ((MutableLiveData) Utils.notNull(valid)).postValue(new Pair(allowAccess, serviceError));
    }

    /**
     * If no result has arrived yet, setValue(null) still dispatches to observers, so they receive
     * null at the deadline.
     */
    private void onCheckAccessTimeout() {
        if (valid != null && valid.getValue() == null) {
            valid.setValue(null);
        }
    }

    @Override
    public LiveData getValid() {
        // Created only once, so later calls reuse the same LiveData and start no new check.
        if (valid == null) {
            valid = new MutableLiveData();

            ((Executor) executor.get()).execute(this::checkAccess);

            ((HandlerExecutor) uiThread.get()).postDelayed(this::onCheckAccessTimeout, 3000L);
        }

        return valid;
    }
}
