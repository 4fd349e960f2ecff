package com.shamanland.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public abstract class AdUtils {
    /**
     * Computes the height of an anchored adaptive banner.
     *
     * @param context  a context
     * @param width    available width in dp
     * @param margins  not used
     * @param targetOrientation target orientation, 0 means the current one
     * @return a size of anchored adaptive ad, or 0 if the display size is unknown
     */
    public static int getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            Context context,
            int width,
            int margins,
            int targetOrientation
    ) {
        // Any -1 from getDisplayDimension yields 0 here, before any width band is checked.
        final int maxHeight = getDisplayDimension(context, targetOrientation);
        if (maxHeight == -1) {
            return 0;
        }

        // The cap is 15% of the display dimension and never above 90. For example, 480 dp gives
        // round(72.0) = 72.
        final int maxSize = Math.min(90, Math.round(0.15F * maxHeight));

        int basicHeight;

        // Width selects a band. For example, 360 dp is in the 320x50 band: round(360 / 320 * 50) =
        // round(56.25) = 56.
        if (width > 655) {
            // 728x90
            basicHeight = Math.round(width / 728F * 90F);
        } else if (width > 632) {
            // 728x81 (ceil)
            basicHeight = 81;
        } else if (width > 526) {
            // 468x60
            basicHeight = Math.round(width / 468F * 60F);
        } else if (width > 432) {
            // 468x68 (ceil)
            basicHeight = 68;
        } else {
            // 320x50
            basicHeight = Math.round(width / 320F * 50F);
        }

        // The floor of 50 is applied after the cap. With basicHeight 56 and maxSize 72 the result
        // is 56.
        return Math.max(Math.min(basicHeight, maxSize), 50);
    }

    /**
     * Returns the display height in dp for the requested orientation. Returns -1 when the context,
     * resources, metrics or configuration is missing.
     */
    public static int getDisplayDimension(Context context, int targetOrientation) {
        if (context == null) {
            return -1;
        }

        // Prefers the application context's resources and falls back to the given context.
        final Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;

        final Resources res = appContext.getResources();
        if (res == null) {
            return -1;
        }

        final DisplayMetrics metrics = res.getDisplayMetrics();
        if (metrics == null) {
            return -1;
        }

        final Configuration config = res.getConfiguration();
        if (config == null) {
            return -1;
        }

        if (targetOrientation == Configuration.ORIENTATION_UNDEFINED) {
            // use the same orientation
            targetOrientation = config.orientation;
        }

        int dimension;
        // For the other orientation, the current width becomes the height. For example, 1080x2340
        // px at density 3, asked for the other orientation, gives 1080 / 3 = 360 dp.
        if (targetOrientation == config.orientation) {
            dimension = metrics.heightPixels;
        } else {
            dimension = metrics.widthPixels;
        }

        return Math.round(dimension / metrics.density);
    }
}
