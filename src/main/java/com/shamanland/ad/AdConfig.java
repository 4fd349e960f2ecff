/*
 * Holds ad units keyed by name, read from clear JSON, plus an optional app id. The one-argument
 * parse builds the full unit map. The two-argument parse reuses it, keeps only the names a holder
 * supplies and adds the app id. Builder collects encoded strings, and its decode turns the first
 * one that decodes and parses into a config, falling back to a factory when none does.
 */
package com.shamanland.ad;

import com.shamanland.common.lang.Function;
import com.shamanland.common.utils.Utils;
import com.shamanland.crane.Crane;
import com.shamanland.io.IoUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

    /**
     * Unit name to unit. This is the only state equals and hashCode look at, so two configs with
     * the same units but different app ids are equal.
     */
    private final Map<String, AdUnit> adUnits;

    private final String appId;

    private AdConfig(Map<String, AdUnit> adUnits) {
        this(adUnits, null);
    }

    private AdConfig(Map<String, AdUnit> adUnits, String appId) {
        this.adUnits = adUnits;
        this.appId = appId;
    }

    /**
     * Parse already decoded (clear JSON) data
     *
     * @param data data to parse, must not be null
     * @return non-null instance
     */
    public static AdConfig parse(String data) throws JSONException {
        Map<String, AdUnit> adUnits = new HashMap<>();

        final JSONObject object = new JSONObject(data);
        // Expects {"units": {name: {"network": ..., "id": ...}}}. A missing "units" object, or a
        // unit without "network" or "id", throws JSONException. For example,
        // {"units":{"top":{"network":"n","id":"42"}}} gives one unit named "top" with id "42".
        final JSONObject units = object.getJSONObject("units");

        final Iterator<String> iterator = units.keys();
        while (iterator.hasNext()) {
            final String unit = iterator.next();
            final JSONObject unitObject = units.getJSONObject(unit);

            final String network = unitObject.getString("network");
            final String id = unitObject.getString("id");

            adUnits.put(unit, new AdUnit(unit, network, id));
        }

        // Built without an app id, so getAppId returns null for configs from this method.
        return new AdConfig(adUnits);
    }

    /**
     * Parse clear JSON data as {@link #parse(String)} does, keeping the units whose names the
     * holder gives, and the app id under "appId" (null when absent).
     */
    public static AdConfig parse(Function<Iterable<String>> adUnitsHolder, String data) throws JSONException {
        final AdConfig all = parse(data);
        final Map<String, AdUnit> adUnits = new HashMap<>();

        // Names the parsed units do not contain are skipped, so the result holds only names found
        // in both. A repeated name puts the same unit again.
        for (String name : Utils.<Iterable<String>>notNull(adUnitsHolder.call())) {
            final AdUnit unit = all.getAdUnit(name);
            if (unit != null) {
                adUnits.put(name, unit);
            }
        }

        // The JSON is parsed a second time here only to read the optional top-level "appId".
        return new AdConfig(adUnits, new JSONObject(data).optString("appId", null));
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Unit name to unit id.
     */
    public Map<String, String> getUnitIds() {
        // A fresh map on each call, so changing it leaves the config's units untouched.
        final Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, AdUnit> entry : adUnits.entrySet()) {
            result.put(entry.getKey(), entry.getValue().getId());
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdConfig adConfig = (AdConfig) o;

        return adUnits.equals(adConfig.adUnits);
    }

    public AdUnit getAdUnit(String name) {
        return adUnits.get(name);
    }

    @Override
    public int hashCode() {
        return adUnits.hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static class Builder {
        final Map<String, AdUnit> adUnits = new TreeMap<>();
        final List<String> encodedValues = new LinkedList<>();
        /**
         * What decode returns when no encoded value yields a config. By default it is an empty
         * config with no units and a null app id.
         */
        Function<AdConfig> factory = () -> new AdConfig(Collections.<String, AdUnit>emptyMap());

        public Builder addEncodedValue(String value) {
            // Null values are dropped, so decode never passes null to the decoder.
            if (value != null) {
                encodedValues.add(value);
            }

            return this;
        }

        /**
         * Tries the encoded values in the order they were added and returns the first that decodes
         * with the key and parses. Each failure is reported to Crane, and the next value is tried.
         * With no values, or when all fail, the factory result is returned. The one-argument parse
         * is used, so the app id is null.
         */
        public AdConfig decode(String key) {
            for (String value : encodedValues) {
                try {
                    return parse(IoUtils.fxbDecode(value, key));
                } catch (Throwable t) {
                    Crane.report(t);
                }
            }

            return Utils.notNull(factory.call());
        }
    }
}
