/*
 * Checks the privacy policy manager's shared state: status updates reaching registered callbacks
 * and surviving init, and what PrivacyPolicyActivity does while the module is disabled. PPManager
 * is used through its static status and a single INSTANCE, so each test undoes what it changed:
 * the first releases the manager and the second resets the disabled flag.
 */
package com.fenvabex.privacypolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.fenvabex.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class PPManagerTest {

    @Test
    public void updateTellsTheCallbacksOnceEachAndIsReadBackByInit() {
        Context context = RuntimeEnvironment.getApplication();
        // The status starts as POLICY_UNKNOWN in a fresh application.
        assertEquals(PPManager.POLICY_UNKNOWN, PPManager.getStatus());
        List<Integer> seen = new ArrayList<>();
        PPManager.Callback callback = seen::add;
        // The same callback is added twice, yet update reaches it only once, so adding must ignore
        // a duplicate.
        PPManager.INSTANCE.addUpdateCallback(callback);
        PPManager.INSTANCE.addUpdateCallback(callback);

        PPManager.INSTANCE.update(context, PPManager.POLICY_GRANTED);
        assertEquals(List.of(PPManager.POLICY_GRANTED), seen);
        assertTrue(PPManager.alreadyAuthorized());

        // init reads back the granted status that update stored, so the value outlives the update
        // call.
        PPManager.INSTANCE.init(context);
        assertEquals(PPManager.POLICY_GRANTED, PPManager.getStatus());
        PPManager.INSTANCE.release();
    }

    @Test
    public void disabledModuleGoesOnAndFinishes() throws Exception {
        // Disabling is global and has no shown way back, so the finally block clears
        // moduleDisabled by reflection to keep it from leaking into other tests.
        PPManager.INSTANCE.disablePrivacyModule();
        try {
            // With the module disabled, the activity starts the next screen and finishes itself.
            Activity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
            assertNotNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(activity.isFinishing());
        } finally {
            Field disabled = PPManager.class.getDeclaredField("moduleDisabled");
            disabled.setAccessible(true);
            disabled.setBoolean(null, false);
        }
    }
}
