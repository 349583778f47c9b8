/*
 * Checks that the device identifier reported for tracking is the OAID from MdidSupport, both
 * before consent and after the privacy policy is granted through PPManager.
 */
package com.fenvabex.statistics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fenvabex.StandInApplication;
import com.fenvabex.mdidsupport.MdidSupport;
import com.fenvabex.privacypolicy.PPManager;
import com.fenvabex.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class TrackerUtilsTest {

    @Test
    public void fromAndroidQOnTheDeviceIdIsTheOaidWithOrWithoutConsent() {
        Context context = RuntimeEnvironment.getApplication();
        String oaid = MdidSupport.getOaid();
        // The comparison needs a real value, because two null values would also be equal.
        assertNotNull(oaid);
        assertEquals(oaid, TrackerUtils.getDeviceIdentifiers(context));

        // Granting consent must not switch the identifier to another source: DeviceUtils still
        // answers with the same OAID.
        PPManager.INSTANCE.update(context, PPManager.POLICY_GRANTED);
        assertEquals(oaid, DeviceUtils.getDeviceIdentifiers());
    }
}
