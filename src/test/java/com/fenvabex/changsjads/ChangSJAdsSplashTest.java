/*
 * Tests the splash activity shown between the consent screen and the game. Robolectric's clock is
 * advanced with Engine.idle, so the delayed ad request, its answer and the countdown all happen in
 * virtual time. next reads which activity the splash started, and the game activity must come only
 * once the countdown ends, the user skips, or the ad cannot or should not be shown.
 */
package com.fenvabex.changsjads;

import static com.fenvabex.Engine.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvabex.AppActivity;
import com.fenvabex.StandInApplication;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.privacypolicy.PrivacyPolicyActivity;
import com.fenvabex.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The splash screen between the consent screen and the game. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ChangSJAdsSplashTest {

    /**
     * Takes the next started activity from the shadow, which removes it from the queue, and
     * returns its class name, or null when none was started.
     */
    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static ChangSJAdsSplash splash() {
        return Robolectric.buildActivity(ChangSJAdsSplash.class).setup().get();
    }

    @Test
    public void afterAgreeTheSplashAdCountsDownThenTheGameStarts() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity consent = Robolectric.buildActivity(PrivacyPolicyActivity.class, launcher).setup().get();
        // Taps the agree button, after which the consent screen starts the splash by its action.
        consent.findViewById(com.fenvabex.privacypolicy.R.id.tv_ok).performClick();
        Intent toSplash = shadowOf(consent).getNextStartedActivity();
        assertEquals("com.dratara.rescueher.cn.splash_activity", toSplash.getAction());
        ChangSJAdsSplash splash = Robolectric.buildActivity(ChangSJAdsSplash.class, toSplash).setup().get();

        idle(1700); // the ad is asked for after 1.5 s and answers a moment later
        Button skip = splash.findViewById(R.id.bt_time);
        // The ad view is the single child added to lin_root, and the skip button shows the
        // countdown.
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.lin_root)).getChildCount());
        assertEquals(View.VISIBLE, skip.getVisibility());
        // For five seconds nothing is started, and each step prints the button text; after the
        // fifth second the game starts.
        for (int second = 0; second < 5; second++) {
            System.out.println("[screen] ChangSJAdsSplash at " + second + " s: ad, button \"" + skip.getText() + "\"");
            assertNull(next(splash));
            idle(1000);
        }
        assertEquals(AppActivity.class.getName(), next(splash));

        splash = splash();
        idle(1700);
        skip = splash.findViewById(R.id.bt_time);
        // A skip tap goes to the game at once, without waiting for the countdown.
        skip.performClick();
        assertEquals(AppActivity.class.getName(), next(splash));
    }

    @Test
    public void aLoadErrorNoIdSwitchedOffOrPurchasedGoOnAtOnce() {
        String id = ChanSJID.SPLASH_ID;
        // Four setups: an ad id that is not a code id, a masked id, splash ads switched off, and a
        // purchase recorded in game_iap.
        Runnable[] cases = {() -> ChanSJID.SPLASH_ID = "not-a-code-id", () -> ChanSJID.SPLASH_ID = "****",
                () -> AdManager.get().setEnableSplashAd(false), () -> SPUtils.getInstance("game_iap").put("purchased", "true")};
        for (Runnable setUp : cases) {
            setUp.run();
            ChangSJAdsSplash splash = splash();
            idle(1700);
            // Each case must reach the game within the same 1.7 s and never add an ad view.
            assertEquals(AppActivity.class.getName(), next(splash));
            assertEquals(0, ((ViewGroup) splash.findViewById(R.id.lin_root)).getChildCount());
            // The id and the switch go back to their defaults so the next case starts from only
            // its own change.
            ChanSJID.SPLASH_ID = id;
            AdManager.get().setEnableSplashAd(true);
        }
    }
}
