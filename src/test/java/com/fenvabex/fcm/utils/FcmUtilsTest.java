/*
 * Checks FcmUtils: name and id validation, adulthood from the birth date inside an id, the offset
 * to 21:00 GMT+8, day comparison in local time, and the biz id fallback when metadata is missing.
 */
package com.fenvabex.fcm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class FcmUtilsTest {

    private final FcmUtils utils = FcmUtils.INSTANCE;

    /**
     * Builds an 18-character id with the birth date in BASIC_ISO_DATE form after a 6-digit prefix.
     */
    private static String idBornOn(LocalDate birth) {
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "0011";
    }

    /**
     * Epoch millis for an hour of a day in the JVM's default zone, so the same-day checks hold
     * wherever the tests run.
     */
    private static long local(int day, int hour) {
        return LocalDateTime.of(2024, 3, day, hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void namesWithAndWithoutTheMiddleDotAndIdFormat() {
        assertTrue(utils.checkName("张三"));
        // Both middle-dot forms are accepted. A trailing dot, Latin letters and null are refused.
        assertTrue(utils.checkName("买买提·艾力"));
        assertTrue(utils.checkName("阿卜杜•热合曼"));
        assertFalse(utils.checkName("张三·"));
        assertFalse(utils.checkName("Zhang San"));
        assertFalse(utils.checkName(null));
        // X is accepted as the last character but Y is not, and 16 characters fail on length.
        assertTrue(utils.checkIdNum("11010119900101001X"));
        assertFalse(utils.checkIdNum("11010119900101001Y"));
        assertFalse(utils.checkIdNum("1101011990010100"));
    }

    @Test
    public void adultFromTheDayAfterThe18thBirthday() {
        // A birth one day before the date 18 years ago counts as adult, and one day after does
        // not. An id too short to hold a full date is not adult.
        LocalDate eighteenYearsAgo = LocalDate.now().minusYears(18);
        assertTrue(utils.isAdult(idBornOn(eighteenYearsAgo.minusDays(1))));
        assertFalse(utils.isAdult(idBornOn(eighteenYearsAgo.plusDays(1))));
        assertFalse(utils.isAdult("11010119900101"));
    }

    @Test
    public void offsetTo21InGmt8AndSameDay() {
        long at2030 = ZonedDateTime.of(2024, 3, 1, 20, 30, 0, 0, ZoneOffset.ofHours(8)).toEpochSecond();
        // From 20:30 GMT+8 the offset to 21:00 is 30 min, which is 1,800,000 ms. At 21:30 it is 0
        // rather than negative.
        assertEquals(1_800_000L, utils.offsetTime9(at2030));
        assertEquals(0L, utils.offsetTime9(at2030 + 3600));
        assertTrue(utils.isSameDay(local(1, 1), local(1, 23)));
        assertTrue(utils.isNotSameDay(local(1, 23), local(2, 1)));
    }

    @Test
    public void bizIdIsEmptyWithoutMetaData() {
        Context app = RuntimeEnvironment.getApplication();
        // With the metadata cleared, getBizId returns an empty string rather than throwing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", utils.getBizId(app));
    }
}
