package com.shamanland.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.shamanland.common.lang.Function;
import com.shamanland.common.utils.Utils;
import com.shamanland.dev.Dev;
import com.shamanland.io.IoUtils;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class AdConfigManager {
    private final String PREF_OLD_CONFIG = "c9e3f7de0be410a4";
    private final String PREF_NEW_CONFIG = "a6ca16583721c867";

    private final Context context;

    private final SharedPreferences prefs;
    private final Function<Iterable<String>> adUnitsHolder;
    private final Function<String> nextConfigResolver;
    private final Function<List<File>> vitalFiles;

    private final String defaultConfig;
    private final String configKey;

    private AdConfig config;

    public AdConfigManager(Context context,
                           SharedPreferences prefs,
                           Function<Iterable<String>> adUnitsHolder,
                           Function<String> nextConfigResolver,
                           Function<List<File>> vitalFiles,
                           String defaultConfig,
                           String configKey) {
        this.context = context;
        this.prefs = prefs;
        this.adUnitsHolder = adUnitsHolder;
        this.nextConfigResolver = nextConfigResolver;
        this.vitalFiles = vitalFiles;
        this.defaultConfig = defaultConfig;
        this.configKey = configKey;
    }

    private AdConfig getConfig() {
        AdConfig config = this.config;

        if (config == null) {
            try {
                String encodedOldConfig = prefs.getString(PREF_OLD_CONFIG, null);
                String encodedNewConfig = prefs.getString(PREF_NEW_CONFIG, null);

                if (encodedNewConfig != null) {
                    String json = IoUtils.fxbDecode(encodedNewConfig, configKey);
                    config = AdConfig.parse(adUnitsHolder, json);
                }

                if (!Objects.equals(encodedNewConfig, encodedOldConfig)) {
                    File dataDir = context.getFilesDir().getParentFile();
                    if (dataDir != null) {
                        deleteRec(dataDir, Utils.notNull(vitalFiles.call()));
                    }
                }
            } catch (Throwable e) {
                // ignore
            }

            // fallback to default config
            if (config == null) {
                try {
                    String json = IoUtils.fxbDecode(defaultConfig, configKey);
                    config = AdConfig.parse(adUnitsHolder, json);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            this.config = config;

            new Handler(Looper.getMainLooper()).postDelayed(this::updateConfig, 5000L);
        }

        return config;
    }

    private void updateConfig() {
        try {
            String oldConfig = prefs.getString(PREF_NEW_CONFIG, null);
            String nextConfig = nextConfigResolver.call();

            prefs.edit()
                .putString(PREF_OLD_CONFIG, oldConfig)
                .putString(PREF_NEW_CONFIG, nextConfig)
                .apply();
        } catch (Throwable e) {
            // ignore
        }
    }

    public String getAppId() {
        return getConfig().getAppId();
    }

    private String getAdUnitId(String name) {
        return Utils.notNull(getConfig().getUnitIds().get(name));
    }

    public String getBannerId(String name) {
        String id = getAdUnitId(name);
        if (Dev.isDebug(context)) {
            // AdMob test banner unit
            id = "ca-app-pub-3940256099942544/6300978111";
        }
        return id;
    }

    public String getInterstitialId(String name) {
        String id = getAdUnitId(name);
        if (Dev.isDebug(context)) {
            // AdMob test interstitial unit
            id = "ca-app-pub-3940256099942544/1033173712";
        }
        return id;
    }

    private static boolean deleteRec(File file, List<File> keep) {
        if (keep.contains(file)) {
            return false;
        }

        boolean allDeleted = true;

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child != null) {
                        allDeleted &= deleteRec(child, keep);
                    }
                }
            }
        }

        if (allDeleted) {
            file.delete();
            return true;
        } else {
            return false;
        }
    }
}
