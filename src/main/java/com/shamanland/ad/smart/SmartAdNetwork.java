/*
 * Wraps another AdNetwork with mediation. The ad unit id is a config string that is parsed into
 * ordered levels of units. Every unit of a level is requested in parallel through the base
 * network, and the first unit in list order that has not failed wins; the next level is tried only
 * when every unit of the current one has failed. The class is its own LifecycleOwner and is held
 * RESUMED, so observers tied to it keep receiving results. Parsed configs are cached statically by
 * their string.
 */
package com.shamanland.ad.smart;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MutableLiveData;

import com.shamanland.ad.AdNetwork;
import com.shamanland.ad.AdUnit;
import com.shamanland.common.lang.Function1;
import com.shamanland.common.utils.Promise;
import com.shamanland.common.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmartAdNetwork implements AdNetwork {
    /**
     * Shared by all instances and keyed by the full config string; only successful parses are
     * stored.
     */
    private static final Map<String, List<List<AdUnit>>> configCache = new ConcurrentHashMap<>();

    private final AdNetwork base;
    private final LifecycleRegistry registry;

    public SmartAdNetwork(final @NonNull AdNetwork base) {
        this.base = base;
        this.registry = new LifecycleRegistry(this);
        // Left RESUMED so that observers registered with this owner stay active.
        this.registry.setCurrentState(Lifecycle.State.RESUMED);
    }

    /**
     * Format: "network:id" entries separated by ',' form a level, ';' ends a level, and the end of
     * the string acts as a final ';'. An empty network before ':' reuses the network at the same
     * position in the previous level, so "a:1,b:2;:3,:4" gives [[a:1,b:2],[a:3,b:4]]. The result
     * is null for an empty string, for an entry without a network, or for a trailing ';', because
     * the implicit terminator then finds no network.
     */
    @Nullable
    @VisibleForTesting
    static List<List<AdUnit>> parseConfig(@NonNull final String mediation) {
        List<List<AdUnit>> res = configCache.get(mediation);
        if (res != null) {
            return res;
        }

        List<AdUnit> units = null;
        List<List<AdUnit>> groups = null;
        String network = null;
        StringBuilder buf = new StringBuilder();

        final int len = mediation.length();

        for (int i = 0; i <= len /* intentionally here [len], not [len-1] */; i++) {
            final char ch = i < len ? mediation.charAt(i) : ';';

            if (ch == ':') {
                if (buf.length() > 0) {
                    network = buf.toString();
                    buf.delete(0, buf.length());
                } else {
                    // check that previous level has more units than current
                    if (groups != null) {
                        // Position of the entry now starting in the current level; for example,
                        // ":4" after ":3" sees a size of 1 and takes the second network of the
                        // level above.
                        final int unitsSize = units != null ? units.size() : 0;
                        if (unitsSize < groups.get(groups.size() - 1).size()) {
                            network = groups.get(groups.size() - 1).get(unitsSize).getNetwork();
                        }
                    }

                    if (network == null) {
                        return null;
                    }
                }
            } else if (ch == ',' || ch == ';') {
                // Reached for an id with no "network:" part before it, or for a separator that
                // follows another separator, as in "a:1,,b:2".
                if (network == null) {
                    return null;
                }

                String adUnitId = buf.toString();
                buf.delete(0, buf.length());

                if (units == null) {
                    units = new ArrayList<>(2);
                }

                units.add(new AdUnit(network, adUnitId));

                if (ch == ';') {
                    if (groups == null) {
                        groups = new ArrayList<>(2);
                    }

                    // A unit is always added before its level closes, so no level is empty.
                    groups.add(Collections.unmodifiableList(units));

                    units = null;
                }

                network = null;
            } else {
                buf.append(ch);
            }
        }

        if (groups == null) {
            return null;
        }

        res = Collections.unmodifiableList(groups);

        configCache.put(mediation, res);

        return res;
    }

    /**
     * Loads every unit of one level in parallel and chooses by list order, not by speed: the first
     * unit that has not failed wins once its ad arrives, and later units wait on it. For example,
     * with [A,B], if B loads first the scan stops at A, which is still pending; when A then fails,
     * B is delivered. received keeps liveData from being set twice. This must run on the main
     * thread because it calls setValue.
     */
    @MainThread
    private static void performSmartLoading(@NonNull final LifecycleOwner lifecycleOwner,
                                            @NonNull final List<List<AdUnit>> configList,
                                            final int level,
                                            @NonNull final Function1 chooser,
                                            @NonNull final MutableLiveData<Object> liveData) {
        final List<AdUnit> adUnits = configList.get(level);
        final int unitsCount = adUnits.size();

        final SparseArray<Object> values = new SparseArray<>();

        // False means not failed yet, which includes still pending; a null result sets it to true.
        final boolean[] unready = new boolean[unitsCount];

        final boolean[] received = {false};

        for (int i = 0; i < unitsCount; i++) {
            final int index = i;
            final AdUnit unit = adUnits.get(i);

            Utils.notNull((Promise) chooser.call(unit))
                    .once(lifecycleOwner, value -> {
                        values.put(index, value);
                        unready[index] = value == null;

                        for (int j = 0; j < unitsCount; j++) {
                            if (!unready[j]) {
                                // first unit that has not failed: deliver it if loaded, otherwise wait for it
                                if (values.get(j) != null && !received[0]) {
                                    received[0] = true;
                                    liveData.setValue(values.get(j));
                                }

                                return null;
                            }
                        }

                        // all ad units of this level are null, need to load next level

                        if (level < configList.size() - 1) {
                            // The next level starts only when every unit of this level has failed,
                            // and it feeds the same liveData.
                            performSmartLoading(lifecycleOwner, configList, level + 1, chooser, liveData);
                        } else if (!received[0]) {
                            received[0] = true;
                            liveData.setValue(null); // no one is ready
                        }

                        return null;
                    });
        }

        // An empty level delivers null at once without trying the later levels.
        if (unitsCount < 1 && !received[0]) {
            received[0] = true;
            liveData.setValue(null); // no one is ready
        }
    }

    @NonNull
    @Override
    public Promise getBanner(@NonNull final Context context,
                             @NonNull final AdUnit adUnit, // network::level0(1,2,3);level1(1,2);level2(1,2,3,4,5)
                             @NonNull final Point point) {
        // An id that cannot be parsed yields an already resolved null Promise, and no request
        // reaches the base network.
        final List<List<AdUnit>> configList = parseConfig(adUnit.getId());
        if (configList == null) {
            return Promise.value(null);
        }

        final MutableLiveData<Object> liveData = new MutableLiveData<>();

        performSmartLoading(this, configList, 0,
                chosenAdUnit -> base.getBanner(context, Utils.notNull((AdUnit) chosenAdUnit), point),
                liveData);

        return Promise.wrap(this, liveData);
    }

    @NonNull
    @Override
    public Promise getInterstitial(@NonNull final AdUnit adUnit) {
        final List<List<AdUnit>> configList = parseConfig(adUnit.getId());
        if (configList == null) {
            return Promise.value(null);
        }

        final MutableLiveData<Object> liveData = new MutableLiveData<>();

        performSmartLoading(this, configList, 0,
                chosenAdUnit -> base.getInterstitial((AdUnit) chosenAdUnit),
                liveData);

        return Promise.wrap(this, liveData);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
