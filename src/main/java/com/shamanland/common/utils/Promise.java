/*
 * Chains asynchronous results on LiveData: each Promise settles with a Pair of a value and a
 * Throwable, and once, then and catchError register a one-shot observer that removes itself, runs
 * the callbacks through process and settles a new successor promise. then also waits on a Promise
 * returned by its callback, and all combines several promises into one array. An error reaching a
 * promise that nothing is chained from is rethrown instead of stored. Callbacks run as LiveData
 * observers, so only while the given lifecycle owner is at least started.
 */
package com.shamanland.common.utils;

import android.util.Pair;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Promise {

    public interface Function {
        Object apply(Object arg);
    }

    static class Ref {
        Object value;
    }

    /**
     * Holds Pair(value, throwable); the throwable is null on success.
     */
    private final MutableLiveData liveData = new MutableLiveData();

    /**
     * Only its emptiness is read, when the observer fires, to decide whether an error is rethrown.
     */
    private final List successors = new LinkedList();

    private Promise() {
        // do nothing
    }

    /**
     * Each input writes its value into its own slot; the callback that raises the counter to the
     * length publishes the array. With three inputs finishing in the order 2, 0, 1, the third
     * callback sees 3 and settles the result.
     */
    public static Promise all(final LifecycleOwner lifecycleOwner, Promise... promises) {
        final Promise result = new Promise();
        final int length = promises.length;
        final Object[] values = new Object[length]; // length >= 0
        final AtomicInteger counter = new AtomicInteger();

        // With no inputs the result settles at once with an empty array.
        if (length == 0) {
            result.setValue(new Pair(values, null));
        } else {
            for (int i = 0; i < length; i++) {
                final int index = i;
                promises[i].once(lifecycleOwner, arg -> {
                    values[index] = arg;

                    if (counter.incrementAndGet() == length) {
                        result.setValue(new Pair(values, null));
                    }
                    return null;
                });
            }
        }

        return result;
    }

    private Promise createSuccessor() {
        Promise result = new Promise();
        successors.add(result);
        return result;
    }

    private void postValue(Pair pair) {
        liveData.postValue(pair);
    }

    private boolean noSuccessors() {
        return successors.isEmpty();
    }

    /**
     * An incoming error skips onSucc; an exception from onSucc becomes the error; onFail then
     * turns the error into a value, and only its own exception replaces the error. For Pair(null,
     * e) with onFail returning x, the result is Pair(x, null).
     */
    private static Pair process(Pair pair, Function onSucc, Function onFail, boolean promoteError) {
        Throwable throwable = null;
        Object published = null;

        Object value = pair.second; // throwable
        if (value != null) {
            throwable = (Throwable) value;
        } else if (onSucc != null) {
            try {
                published = onSucc.apply(pair.first);
            } catch (Throwable e) {
                throwable = e;
            }
        }

        if ((throwable != null) && (onFail != null)) {
            Throwable failure = null;

            try {
                published = onFail.apply(throwable);
            } catch (Throwable e) {
                failure = e;
            }

            throwable = failure;
        }

        // promoteError is true when nothing is chained from the successor, so the error would
        // otherwise go unseen.
        if ((throwable != null) && promoteError) {
            throwFatal(throwable);
        }

        return new Pair(published, throwable);
    }

    private void setValue(Pair pair) {
        liveData.setValue(pair);
    }

    /**
     * Unchecked throwables are rethrown as they are; checked ones are wrapped in a
     * RuntimeException.
     */
    private static void throwFatal(Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        } else if (throwable instanceof Error) {
            throw (Error) throwable;
        } else {
            throw new RuntimeException(throwable);
        }
    }

    /**
     * postValue delivers on the main thread later, so getValue called right after this returns
     * null.
     */
    public static Promise value(Object value) {
        Promise result = new Promise();
        result.postValue(new Pair(value, null));
        return result;
    }

    public static Promise wrap(final LifecycleOwner lifecycleOwner, final LiveData liveData) {
        final Promise result = new Promise();

        final Ref observer = new Ref();
        // The Ref lets the lambda remove itself, which it cannot name directly; only the first
        // emission is used.
        observer.value = (Observer) value -> {
            liveData.removeObserver((Observer) observer.value);
            result.setValue(new Pair(value, null));
        };

        liveData.observe(lifecycleOwner, (Observer) observer.value);
        return result;
    }

    public Promise catchError(final LifecycleOwner lifecycleOwner, final Function onFail) {
        final Promise result = createSuccessor();

        final Ref observer = new Ref();
        observer.value = (Observer) pair -> {
            liveData.removeObserver((Observer) observer.value);
            // The identity onSucc passes successful values straight through.
            result.setValue(process((Pair) pair, v -> v, onFail, result.noSuccessors()));
        };

        liveData.observe(lifecycleOwner, (Observer) observer.value);
        return result;
    }

    /**
     * Returns null before settling, on failure and for a null value alike.
     */
    public Object getValue() {
        Pair pair = (Pair) liveData.getValue();
        return pair != null ? pair.first : null;
    }

    public Promise once(LifecycleOwner lifecycleOwner, Function onSucc) {
        return once(lifecycleOwner, onSucc, null);
    }

    public Promise once(final LifecycleOwner lifecycleOwner, final Function onSucc, final Function onFail) {
        final Promise result = createSuccessor();

        final Ref observer = new Ref();
        observer.value = (Observer) pair -> {
            liveData.removeObserver((Observer) observer.value);
            result.setValue(process((Pair) pair, onSucc, onFail, result.noSuccessors()));
        };

        liveData.observe(lifecycleOwner, (Observer) observer.value);
        return result;
    }

    public Promise then(LifecycleOwner lifecycleOwner, Function onSucc) {
        return then(lifecycleOwner, onSucc, null);
    }

    /**
     * onSucc must return a Promise or null; a returned Promise is awaited and its value settles
     * the result, while null settles it with whatever error process left.
     */
    public Promise then(final LifecycleOwner lifecycleOwner, final Function onSucc, final Function onFail) {
        final Promise result = createSuccessor();

        final Ref observer = new Ref();
        observer.value = (Observer) pair -> {
            liveData.removeObserver((Observer) observer.value);

            Pair processed = process((Pair) pair, onSucc, onFail, result.noSuccessors());

            Object value = processed.first;
            if (value != null) {
                ((Promise) value).once(lifecycleOwner, value0 -> {
                    result.setValue(new Pair(value0, null));
                    return null;
                }, arg -> {
                    Throwable throwable = (Throwable) arg;
                    // The inner promise's failure is rethrown when nothing is chained from the
                    // result, otherwise forwarded as the result's error.
                    if ((throwable != null) && result.noSuccessors()) {
                        throwFatal(throwable);
                    } else {
                        result.setValue(new Pair(null, throwable));
                    }
                    return null;
                });
            } else {
                result.setValue(new Pair(null, (Throwable) processed.second));
            }
        };

        liveData.observe(lifecycleOwner, (Observer) observer.value);
        return result;
    }
}
