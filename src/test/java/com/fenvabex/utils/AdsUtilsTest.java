package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenvabex.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Job 3: AdsEventRecord and the AdsUtils rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AdsUtilsTest {

    @Test
    public void adsEventRecordCountsAndTimesEachType() {
        AdsEventRecord record = AdsEventRecord.get();
        int before = record.getAdExposureCount("rules_test");
        record.recordAdExposureCount("rules_test");
        record.recordAdExposureCount("rules_test");
        assertEquals(before + 2, record.getAdExposureCount("rules_test"));
        assertEquals(0, record.getAdLastExposureTime("rules_test"));
        long now = System.currentTimeMillis();
        record.recordAdLastExposureTime("rules_test");
        assertTrue(record.getAdLastExposureTime("rules_test") >= now);
        assertEquals(0, record.getAdExposureCount("rules_test_other"));
    }

    @Test
    public void periodAndDayMatchTheClock() throws InterruptedException {
        while (minuteOfDay() < 1 || minuteOfDay() > 1437) {
            Thread.sleep(1000); // a window around now must not cross midnight
        }
        SimpleDateFormat minute = new SimpleDateFormat("H:mm", Locale.ROOT);
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT);
        long now = System.currentTimeMillis();
        String around = minute.format(now - 60000) + "-" + minute.format(now + 60000);
        String later = minute.format(now + 60000) + "-" + minute.format(now + 120000);
        assertTrue(AdsUtils.matchPeriod(around));
        assertTrue(AdsUtils.matchPeriod(later + "|" + around));
        assertFalse(AdsUtils.matchPeriod(later));
        assertFalse(AdsUtils.matchPeriod("23:00-1:00"));
        assertFalse(AdsUtils.matchPeriod(null));

        long oneDay = 24 * 3600 * 1000L;
        assertTrue(AdsUtils.matchDay(day.format(now) + "-" + day.format(now)));
        assertTrue(AdsUtils.matchDay(day.format(now - oneDay) + "-" + day.format(now + oneDay)));
        assertFalse(AdsUtils.matchDay(day.format(now + oneDay) + "-" + day.format(now + 2 * oneDay)));
        assertFalse(AdsUtils.matchDay(day.format(now)));
    }

    private static int minuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    @Test
    public void bannerAlignsToTheBottomOnlyForMinusOne() {
        RelativeLayout parent = new RelativeLayout(RuntimeEnvironment.getApplication());
        View banner = new View(RuntimeEnvironment.getApplication());
        parent.addView(banner, new RelativeLayout.LayoutParams(100, 50));
        for (String args : new String[]{"0,0,-1", "0,0", "0,0,1"}) {
            AdsUtils.changeBannerTopOrBottomAlign(args, banner);
            int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
            boolean bottom = args.endsWith(",-1");
            assertEquals(args, bottom, rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
            assertEquals(args, !bottom, rules[RelativeLayout.ALIGN_PARENT_TOP] != 0);
            assertNotEquals(0, rules[RelativeLayout.CENTER_HORIZONTAL]);
        }
    }
}
