/*
 * Base for ad networks that turns callback-style loading into Promises. Every request first waits
 * on a shared initialization result. If that result is TRUE, the subclass's newBanner or
 * newInterstitial is called with a callback whose value completes the returned Promise; otherwise
 * the Promise holds null. The network serves as its own lifecycle owner.
 */
package com.shamanland.ad.common;

import android.content.Context;
import android.graphics.Point;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MutableLiveData;

import com.shamanland.ad.AdNetwork;
import com.shamanland.ad.AdUnit;
import com.shamanland.common.lang.Function1;
import com.shamanland.common.utils.Promise;
import com.shamanland.common.utils.Utils;

public abstract class CommonAdNetwork implements AdNetwork {
    private final LifecycleRegistry registry;

    /**
     * Null until the first getInitialized call; later calls reuse it instead of calling
     * onInitialize again.
     */
    private MutableLiveData initialized;

    public CommonAdNetwork() {
        // Set straight to RESUMED and never changed in this class, since the network has no screen
        // of its own.
        this.registry = new LifecycleRegistry(this);
        this.registry.setCurrentState(Lifecycle.State.RESUMED);
    }

    /**
     * Hands the callback a function that posts its argument into new LiveData; postValue lets the
     * subclass answer from any thread.
     */
    private Promise asPromise(Function1 callback) {
        MutableLiveData data = new MutableLiveData();
        callback.call((Function1) (result) -> {
            data.postValue(result);
            return null;
        });
        return Promise.wrap(this, data);
    }

    @Override
    public final Promise getBanner(Context context, AdUnit adUnit, Point size) {
        return getInitialized().then(this, (initialized) -> {
            if (Boolean.TRUE.equals(initialized)) {
                return asPromise((callback) -> {
                    newBanner(context, adUnit, size, (Function1) Utils.notNull(callback));
                    return null;
                });
            } else {
                // If initialization failed or reported anything but TRUE, the result is a null ad,
                // not an error.
                return Promise.value(null);
            }
        });
    }

    public Promise getInitialized() {
        if (initialized == null) {
            initialized = new MutableLiveData();
            onInitialize((success) -> {
                initialized.postValue(Utils.notNull(success));
                return null;
            });
        }
        return Promise.wrap(this, initialized);
    }

    @Override
    public final Promise getInterstitial(AdUnit adUnit) {
        return getInitialized().then(this, (initialized) -> {
            if (Boolean.TRUE.equals(initialized)) {
                return asPromise((callback) -> {
                    newInterstitial(adUnit, (Function1) Utils.notNull(callback));
                    return null;
                });
            } else {
                return Promise.value(null);
            }
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    /**
     * By default there are no banners and the answer is null at once; subclasses override this to
     * offer them.
     */
    protected void newBanner(Context context, AdUnit adUnit, Point size, Function1 callback) {
        callback.call(null);
    }

    protected abstract void newInterstitial(AdUnit adUnit, Function1 callback);

    protected abstract void onInitialize(Function1 callback);
}
