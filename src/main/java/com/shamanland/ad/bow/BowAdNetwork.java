/*
 * Fetches ad descriptions as JSON from a remote endpoint, caches their media files on disk and
 * hands finished ads back as interstitials. newInterstitial runs loadAd on a pooled background
 * thread. loadAd builds the unit's URL, picks one JSON entry, rejects it if its target app is
 * installed, and stores each content file under the SHA-256 of its URL. Any failure in that chain
 * reaches the callback as null.
 */
package com.shamanland.ad.bow;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.JsonReader;

import com.shamanland.ad.AdUnit;
import com.shamanland.ad.common.CommonAdNetwork;
import com.shamanland.common.lang.Function1;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Utils;
import com.shamanland.io.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;

public class BowAdNetwork extends CommonAdNetwork {
    private final Context context;

    /**
     * Created on the first get(), which starts a dedicated HandlerThread that onInitialize posts
     * to.
     */
    private final LazyRef<Handler> workerThread;

    private final LazyRef<Executor> threadPool;

    private final File cacheDir;

    public BowAdNetwork(Context context) {
        this.context = context;
        this.workerThread = new LazyRef<>(() -> {
            HandlerThread thread = new HandlerThread("bow-worker");
            thread.start();
            return new Handler(thread.getLooper());
        });
        // Pool that runs ad loading; it is created on the first newInterstitial call.
        this.threadPool = new LazyRef<>(() -> Utils.createThreadPool(0, 4, "bow-pool", 5L));
        // Shared by every ad; files are named by URL hash, so one download serves every later ad
        // that uses the same URL.
        this.cacheDir = new File(context.getCacheDir(), "ShamanLand-Bow");
        this.cacheDir.mkdirs();
    }

    /**
     * The path is bow/v1/<unit id>.json, so unit id abc yields .../bow/v1/abc.json.
     */
    private static URL buildAdUrl(AdUnit adUnit) throws MalformedURLException {
        return new URL(new Uri.Builder()
                .scheme("https")
                .authority("bow-ads.example")
                .appendPath("bow")
                .appendPath("v1")
                .appendPath(adUnit.getId() + ".json")
                .build().toString());
    }

    /**
     * Copies the stream in 4096-byte chunks until read stops returning bytes.
     */
    private static void downloadFile(String url, File file) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            try (OutputStream out = new FileOutputStream(file)) {
                int n;
                byte[] bytes = new byte[4096];
                while ((n = in.read(bytes)) > 0) {
                    out.write(bytes, 0, n);
                }
                out.flush();
            }
        } catch (IOException e) {
            // a partial file would otherwise be taken as cached
            file.delete();
            throw e;
        }
    }

    /**
     * Signals every rule break by throwing, never by returning null: non-map JSON, a missing
     * field, an installed target or empty content. newInterstitial turns each such throw into a
     * null result.
     */
    private BowAdContent loadAd(AdUnit adUnit) throws BowContractException, IOException, NoSuchAlgorithmException {
        Map item;

        try (JsonReader reader = new JsonReader(new InputStreamReader(buildAdUrl(adUnit).openStream()))) {
            Object value = JsonUtils.readValue(reader);

            // A top-level array means one entry is chosen at random; a 3-element array gives index
            // 0, 1 or 2. An empty array makes nextInt throw, which fails the load.
            if (value instanceof List) {
                List asList = (List) value;
                value = Utils.notNull(asList.get(new Random().nextInt(asList.size())));
            } else if (!(value instanceof Map)) {
                throw new BowContractException();
            }

            item = (Map) value;
        }

        String packageName = Utils.notNull((String) item.get("target"));

        // no ad for an app that is already installed
        if (Utils.isTv(context)) {
            if (context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName) != null) {
                throw new IllegalStateException();
            }
        } else {
            if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                throw new IllegalStateException();
            }
        }

        String clickUrl = Uri.parse(Utils.notNull((String) item.get("clickUrl"))).toString();

        List<BowAdFile> files = new ArrayList<>(2);

        // Each content element must be a map with string type and url fields; the non-null checks
        // make any gap fail the whole load.
        for (Object element : (List) Utils.notNull(item.get("content"))) {
            Map entry = (Map) Utils.notNull(element);

            String type = Utils.notNull((String) entry.get("type"));
            String url = Utils.notNull((String) entry.get("url"));
            // Hashing the URL gives a fixed-length hex name, so the same URL always maps to the
            // same cache file.
            String hash = sha256(url);

            File file = new File(cacheDir, hash);

            // One download at a time, so no ad takes a file that another is still writing.
            synchronized (BowAdNetwork.class) {
                // An existing file counts as cached and is reused without downloading again.
                if (!file.exists()) {
                    downloadFile(url, file);
                }
            }

            files.add(new BowAdFile(type, file.getAbsolutePath()));
        }

        // An ad with no media breaks the contract.
        if (files.isEmpty()) {
            throw new BowContractException();
        }

        return new BowAdContent(packageName, clickUrl, files);
    }

    private static String sha256(String value) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(value.getBytes(StandardCharsets.UTF_8));

        return Utils.toHexString(digest.digest());
    }

    @Override
    protected void newInterstitial(AdUnit adUnit, Function1 callback) {
        // Runs off the caller's thread because loadAd does network and file I/O.
        threadPool.get().execute(() -> {
            try {
                BowAdContent content = loadAd(adUnit);
                callback.call(new BowInterstitialAdX(content));
            } catch (Throwable err) {
                callback.call(null);
            }
        });
    }

    @Override
    protected void onInitialize(Function1 callback) {
        // Reports success asynchronously on the worker thread; the first call here also creates
        // and starts that thread.
        workerThread.get().post(() -> callback.call(Boolean.TRUE));
    }
}
