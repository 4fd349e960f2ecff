/*
 * Counts app use in a grid of 7 weekdays by 6 four-hour periods persisted in SharedPreferences,
 * and reports the busiest slot, day and period once enough uses exist. getInstance creates one
 * instance that loads the stored counts and reads the enable flag and thresholds from
 * RemoteConfig. track adds one to the current cell and to its day, period and grand totals, then
 * saves the grid. getMaxXDP turns counts into whole percentages and reports peaks above the
 * thresholds; when disabled, track does nothing and getMaxXDP returns zeros.
 */
package com.shamanland.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.shamanland.remoteconfig.RemoteConfig;

import java.util.Calendar;

public class UsagePunchCard {
    private final SharedPreferences prefs;
    private static UsagePunchCard instance;

    /**
     * Only the first caller's application context is used; contexts passed later are ignored.
     */
    public static UsagePunchCard getInstance(Context context) {
        if (instance == null) {
            synchronized (UsagePunchCard.class) {
                if (instance == null) {
                    instance = new UsagePunchCard(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private UsagePunchCard(Context context) {
        prefs = context.getSharedPreferences("11823f5b", Context.MODE_PRIVATE);
        data = new int[7][6];
        dataPerDay = new int[7];
        dataPerPeriod = new int[6];
        restoreData();
        initLimits(context);
    }

    private void initLimits(Context context) {
        RemoteConfig remote = RemoteConfig.getInstance(context);
        enabled = remote.getBoolean("upc_enabled", false);
        // A limit takes the remote value only if it is positive after the int cast; otherwise it
        // keeps its prior value, which on this fresh object is still the int default 0.
        minTotal = choosePositive(minTotal, (int) remote.getLong("upc_min_total", 100L));
        minValueX = choosePositive(minValueX, (int) remote.getLong("upc_min_value_x", 10L));
        minValueD = choosePositive(minValueD, (int) remote.getLong("upc_min_value_d", 20L));
        minValueP = choosePositive(minValueP, (int) remote.getLong("upc_min_value_p", 30L));
    }

    private int minTotal;
    private int minValueX;
    private int minValueD;
    private int minValueP;

    private boolean enabled;

    private final int[][] data;
    private final int[] dataPerDay;
    private final int[] dataPerPeriod;
    private int total;

    /**
     * Only the 42 cells are stored; the day, period and grand totals are rebuilt from them here,
     * so they always start consistent with the grid.
     */
    private void restoreData() {
        for (int d = 0; d < 7; ++d) {
            for (int p = 0; p < 6; ++p) {
                final int value = prefs.getInt(d + "aaed7661" + p, 0);

                total += value;
                data[d][p] = value;
                dataPerDay[d] += value;
                dataPerPeriod[p] += value;
            }
        }
    }

    private void saveData() {
        final SharedPreferences.Editor prefsEditor = prefs.edit();

        for (int d = 0; d < 7; ++d) {
            for (int p = 0; p < 6; ++p) {
                prefsEditor.putInt(d + "aaed7661" + p, data[d][p]);
            }
        }

        prefsEditor.apply();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void track() {
        if (!enabled) {
            return;
        }

        final Calendar calendar = Calendar.getInstance();

        // DAY_OF_WEEK runs 1 to 7, so day - 1 indexes rows 0 to 6.
        final int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Shifting by two hours makes period 0 cover 22:00 to 01:59; e.g. 21:00 becomes 23 and
        // falls in period 5, while 01:00 becomes 3 and falls in period 0.
        final int hour = (calendar.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        final int period = hour / 4;

        ++this.total;

        ++this.data[day - 1][period];
        ++this.dataPerDay[day - 1];
        ++this.dataPerPeriod[period];

        // Each call rewrites every cell, not just the changed one.
        saveData();
    }

    /**
     * Result holds a slot code (1-based day * 10 + period), a day 1 to 7 and a period 1 to 6, each
     * 0 when its peak percentage does not exceed its threshold. Example: total 200 with 30 uses at
     * day index 2, period index 3 gives 15 percent, above 10, so the code is 34.
     */
    public int[] getMaxXDP() {
        if (!enabled || total < minTotal) {
            return new int[]{0, 0, 0};
        }

        int maxValueX = 0, maxValueXDay = 0, maxValueXPeriod = 0;

        for (int d = 0; d < 7; ++d) {
            for (int p = 0; p < 6; ++p) {
                // Percentages are truncated by integer division, and the strict comparison keeps
                // the first cell on ties.
                int x = (data[d][p] * 100) / total;
                if (maxValueX < x) {
                    maxValueX = x;
                    maxValueXDay = d + 1;
                    maxValueXPeriod = p + 1;
                }
            }
        }

        int maxDValue = 0, maxDValueDay = 0;

        for (int d = 0; d < 7; ++d) {
            int dx = (dataPerDay[d] * 100) / total;
            if (maxDValue < dx) {
                maxDValue = dx;
                maxDValueDay = d + 1;
            }
        }

        int maxPValue = 0, maxPValuePeriod = 0;

        for (int p = 0; p < 6; ++p) {
            int px = (dataPerPeriod[p] * 100) / total;
            if (maxPValue < px) {
                maxPValue = px;
                maxPValuePeriod = p + 1;
            }
        }

        return new int[]{
                maxValueX <= minValueX ? 0 : ((maxValueXDay * 10) + maxValueXPeriod),
                maxDValue <= minValueD ? 0 : maxDValueDay,
                maxPValue <= minValueP ? 0 : maxPValuePeriod
        };
    }

    /**
     * Zero or negative remote values never replace a limit.
     */
    private static int choosePositive(int currentLimit, int newLimit) {
        return newLimit > 0 ? newLimit : currentLimit;
    }
}
