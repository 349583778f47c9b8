package com.fenvabex.changsjads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;

/** Job 1: the splash screen between the consent screen and the game. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ChangSJAdsSplashTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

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
        consent.findViewById(com.fenvabex.privacypolicy.R.id.tv_ok).performClick();
        Intent toSplash = shadowOf(consent).getNextStartedActivity();
        assertEquals("com.dratara.rescueher.cn.splash_activity", toSplash.getAction());
        ChangSJAdsSplash splash = Robolectric.buildActivity(ChangSJAdsSplash.class, toSplash).setup().get();

        idle(1700); // the ad is asked for after 1.5 s and answers a moment later
        ViewGroup container = splash.findViewById(R.id.lin_root);
        Button skip = splash.findViewById(R.id.bt_time);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, skip.getVisibility());
        for (int second = 0; second < 5; second++) {
            System.out.println("[screen] ChangSJAdsSplash at " + second + " s: ad, button \"" + skip.getText() + "\"");
            assertNull(next(splash));
            idle(1000);
        }
        assertEquals(AppActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipAndLoadErrorGoOnAtOnce() {
        ChangSJAdsSplash splash = splash();
        idle(1700);
        splash.findViewById(R.id.bt_time).performClick();
        assertEquals(AppActivity.class.getName(), next(splash));

        String id = ChanSJID.SPLASH_ID;
        ChanSJID.SPLASH_ID = "not-a-code-id"; // the network answers onError
        splash = splash();
        idle(1700);
        ChanSJID.SPLASH_ID = id;
        assertEquals(AppActivity.class.getName(), next(splash));
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.lin_root)).getChildCount());
    }

    @Test
    public void withoutIdSwitchedOffOrPurchasedItGoesStraightOn() {
        String id = ChanSJID.SPLASH_ID;
        Runnable[] cases = {() -> ChanSJID.SPLASH_ID = "****", () -> AdManager.get().setEnableSplashAd(false),
                () -> SPUtils.getInstance("game_iap").put("purchased", "true")};
        for (Runnable setUp : cases) {
            setUp.run();
            ChangSJAdsSplash splash = splash();
            idle(1500);
            assertEquals(AppActivity.class.getName(), next(splash));
            assertEquals(View.GONE, splash.findViewById(R.id.bt_time).getVisibility());
            ChanSJID.SPLASH_ID = id;
            AdManager.get().setEnableSplashAd(true);
        }
    }
}
