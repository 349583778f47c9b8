/*
 * Checks AdsEventRecord's per-type exposure counts and times, the nine-patch lookup for a resource
 * that does not exist, and the clock rules matchPeriod and matchDay against windows built around
 * the current time.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvabex.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** AdsEventRecord and the AdsUtils time rules (the banner alignment: ChuanGameAdsModuleTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AdsUtilsTest {

    @Test
    public void adsEventRecordCountsAndTimesEachType() {
        AdsEventRecord record = AdsEventRecord.get();
        record.recordAdExposureCount("rules_test");
        record.recordAdExposureCount("rules_test");
        // Counts grow by one per record call, the last time stays 0 until it is recorded, and a
        // type never recorded counts 0.
        assertEquals(2, record.getAdExposureCount("rules_test"));
        assertEquals(0, record.getAdLastExposureTime("rules_test"));
        long now = System.currentTimeMillis();
        record.recordAdLastExposureTime("rules_test");
        assertTrue(record.getAdLastExposureTime("rules_test") >= now);
        assertEquals(0, record.getAdExposureCount("rules_test_other"));
    }

    @Test
    public void aNinePatchNameThatIsNotThereGivesNull() {
        assertNull(AdsUtils.res2NinePatchDrawable(RuntimeEnvironment.getApplication(), "no_such_image", "drawable"));
    }

    @Test
    public void periodAndDayMatchTheClock() throws InterruptedException {
        Calendar c = Calendar.getInstance();
        // Waits a minute at a time while the minute of the day is below 1 or above 1437, so now -
        // 1 min and now + 2 min fall on the same day; at 23:59, minute 1439, it waits until 0:01.
        for (int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE); m < 1 || m > 1437; m = (m + 1) % 1440) {
            Thread.sleep(60000); // a window around now must not cross midnight
        }
        SimpleDateFormat minute = new SimpleDateFormat("H:mm", Locale.ROOT), day = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT);
        long now = System.currentTimeMillis(), oneDay = 24 * 3600 * 1000L;
        String later = minute.format(now + 60000) + "-" + minute.format(now + 120000);
        // Alternatives are split by |, and the period matches when any of them contains now; here
        // the second one spans a minute either side.
        assertTrue(AdsUtils.matchPeriod(later + "|" + minute.format(now - 60000) + "-" + minute.format(now + 60000)));
        assertFalse(AdsUtils.matchPeriod(later));
        // A window whose start comes after its end, across midnight, is expected never to match.
        assertFalse(AdsUtils.matchPeriod("23:00-1:00"));
        // Both day ends count, so a range from today to today matches, while tomorrow to the day
        // after does not.
        assertTrue(AdsUtils.matchDay(day.format(now) + "-" + day.format(now)));
        assertFalse(AdsUtils.matchDay(day.format(now + oneDay) + "-" + day.format(now + 2 * oneDay)));
    }
}
