/*
 * Replacement of Firebase Remote Config (the served firebase-config cannot start without its
 * server and component registrars): the members the app calls. fetchAndActivate() reads a flat
 * JSON object of keys and values from the URL that the system property
 * "firebase.remoteconfig.url" names (a file: URL, or http on 127.0.0.1), activates it, and keeps
 * the minimum fetch interval. Fetched values come back with the remote source, defaults with the
 * default source, anything else static. The README names it.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    public static final String URL_PROPERTY = "firebase.remoteconfig.url";

    private static FirebaseRemoteConfig instance;

    /**
     * Creates the instance on first call without any FirebaseApp, whereas Firebase's getInstance()
     * throws IllegalStateException when the default app has not been initialised.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private volatile Map<String, String> defaults = new HashMap<>();

    private volatile Map<String, String> activated = new HashMap<>();

    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private long lastFetchMillis;

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        Map<String, String> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // String.valueOf turns a byte[] default into the array's identity text, whereas
            // Firebase decodes the bytes into a string.
            copy.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.call(executor, () -> {
            defaults = copy;
            return null;
        });
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings value) {
        return Tasks.call(executor, () -> {
            settings = value;
            return null;
        });
    }

    /**
     * Resolves true when fetched values were activated, false when the minimum interval has not
     * passed since the last fetch; fails when the URL cannot be read.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            long now = System.currentTimeMillis();
            if (lastFetchMillis != 0 && now - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000L) {
                return false;
            }

            String url = System.getProperty(URL_PROPERTY);
            if (url == null) {
                throw new IllegalStateException("no " + URL_PROPERTY + " set");
            }

            Map<String, String> fetched = new HashMap<>();
            JSONObject json = new JSONObject(read(url));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, json.getString(key));
            }

            activated = fetched;
            lastFetchMillis = now;
            return true;
        });
    }

    private String read(String url) throws Exception {
        URL target = new URL(url);
        if (!"file".equals(target.getProtocol()) && !"127.0.0.1".equals(target.getHost())) {
            throw new IllegalArgumentException("only file: or 127.0.0.1 URLs are fetched here");
        }

        int timeout = (int) Math.min(Integer.MAX_VALUE, settings.getFetchTimeoutInSeconds() * 1000L);
        java.net.URLConnection connection = target.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = activated.get(key);
        if (value != null) {
            return new Value(value, VALUE_SOURCE_REMOTE);
        }

        value = defaults.get(key);
        if (value != null) {
            return new Value(value, VALUE_SOURCE_DEFAULT);
        }

        return new Value("", VALUE_SOURCE_STATIC);
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> result = new TreeSet<>();
        for (Map<String, String> map : new Map[]{activated, defaults}) {
            for (String key : map.keySet()) {
                if (key.startsWith(prefix)) {
                    result.add(key);
                }
            }
        }
        return result;
    }

    private static class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override
        public boolean asBoolean() {
            switch (value.trim().toLowerCase()) {
                case "1": case "true": case "t": case "yes": case "y": case "on":
                    return true;
                case "0": case "false": case "f": case "no": case "n": case "off": case "":
                    return false;
                default:
                    throw new IllegalArgumentException("not a boolean: " + value);
            }
        }

        @Override
        public double asDouble() {
            return source == VALUE_SOURCE_STATIC ? 0D : Double.parseDouble(value.trim());
        }

        @Override
        public long asLong() {
            return source == VALUE_SOURCE_STATIC ? 0L : Long.parseLong(value.trim());
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public int getSource() {
            return source;
        }
    }
}
