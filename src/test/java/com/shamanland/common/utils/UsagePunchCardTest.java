/*
 * Checks that UsagePunchCard counts track calls only once remote config enables it. Once the
 * configured minimum total is reached, it reports the current weekday and four-hour period.
 */
package com.shamanland.common.utils;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.shamanland.remoteconfig.RemoteConfigFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UsagePunchCardTest {

    @Test
    public void countsIntoTheCurrentDayAndPeriodOnlyWhenEnabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsagePunchCard disabled = UsagePunchCard.getInstance(app);
        disabled.track();
        assertArrayEquals(new int[]{0, 0, 0}, disabled.getMaxXDP());

        RemoteConfigFixture.serve("{\"upc_enabled\": \"true\", \"upc_min_total\": \"3\"}");
        RemoteConfigFixture.fetch();
        // getInstance keeps a static instance built while the card was disabled. Clearing the
        // private field by reflection makes the next call build a fresh card after the fetch.
        Field instance = UsagePunchCard.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UsagePunchCard card = UsagePunchCard.getInstance(app);

        card.track();
        card.track();
        // With upc_min_total at 3, two tracks still report zeros and the third reaches the
        // minimum.
        assertArrayEquals(new int[]{0, 0, 0}, card.getMaxXDP());
        card.track();

        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        // Periods are shifted by two hours, so 22:00 to 01:59 is period 1. At 14:00, (16 % 24) / 4
        // + 1 = 5, so on a Tuesday (DAY_OF_WEEK 3) the expected array is {35, 3, 5}.
        int period = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24 / 4 + 1;
        assertArrayEquals(new int[]{day * 10 + period, day, period}, card.getMaxXDP());
    }
}
