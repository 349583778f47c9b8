/*
 * Drives the app start through Robolectric: launch() sends the launcher intent to
 * PrivacyPolicyActivity, and follow() turns the next activity a screen started into a set-up
 * controller. The first test agrees to the policy, follows the screens to AppActivity and calls
 * LBLibraryAndroidUnity as the engine would. It then checks that pausing and resuming sends
 * exactly a background and then a foreground message through UnityPlayer, and that a second launch
 * skips consent. The second test checks that disagreeing finishes the screen, starts nothing and
 * records the denial.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenvabex.privacypolicy.PPManager;
import com.fenvabex.privacypolicy.PrivacyPolicyActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import wj.utils.LBLibraryAndroidUnity;
import wj.utils.WJUtils;

/**
 * The start command (README): the app as a phone starts it, MyApplication then the launcher intent
 * on PrivacyPolicyActivity, with the engine's part played through LBLibraryAndroidUnity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AppStartTest {

    private static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClassName("com.dratara.rescueher.cn", PrivacyPolicyActivity.class.getName());
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // before the test clicks.
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, launcher).setup().get();
    }

    /** Follows the next activity that a screen started, as the system would. */
    private static ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        Intent next;
        // Idles the main looper in half-second steps, with no time limit, until a screen has been
        // started, so screens that move on after a delay are followed.
        while ((next = shadowOf(from).getNextStartedActivity()) == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // An explicit intent names its class; an implicit one, such as an action-only intent, is
        // resolved through the package manager.
        String name = next.getComponent() != null ? next.getComponent().getClassName()
                : from.getPackageManager().resolveActivity(next, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        System.out.println("[screen] " + from.getClass().getSimpleName() + " starts " + name);
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup();
    }

    @Test
    public void firstRunAgreeGoesToTheGameAndSecondLaunchSkipsConsent() throws Exception {
        Activity consent = launch();
        CharSequence text = ((TextView) consent.findViewById(com.fenvabex.privacypolicy.R.id.tv_url_content)).getText();
        System.out.println("[screen] PrivacyPolicyActivity shows: " + text);
        consent.findViewById(com.fenvabex.privacypolicy.R.id.tv_ok).performClick();
        assertTrue(consent.isFinishing());
        assertEquals(PPManager.POLICY_GRANTED, PPManager.getStatus());

        ActivityController<? extends Activity> controller = follow(consent);
        // Follows each intermediate screen in turn, however many there are, until the game
        // activity appears.
        while (!(controller.get() instanceof AppActivity)) {
            controller = follow(controller.get());
        }
        Activity game = controller.get();
        System.out.println("[screen] AppActivity shows the game with sdk_frame " + game.findViewById(R.id.sdk_frame));

        // Lets 3.5 seconds of delayed main-thread work run before looking up the fragment tagged
        // RealNameDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        System.out.println("[screen] AppActivity then shows over the game: "
                + game.getFragmentManager().findFragmentByTag("RealNameDialog"));

        LBLibraryAndroidUnity.android_callaction_void_callback(WJUtils._ACTION_VOID_SHOW_ADS, 1, "0,0,-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int action : new int[] {WJUtils._ACTION_RETSTR_ADS_VISIBLE, WJUtils._ACTION_RETSTR_INTERSTITIAL_READY,
                WJUtils._ACTION_RETSTR_GET_MOREGAME_ENABLED, WJUtils._ACTION_RETSTR_USER_INFO}) {
            System.out.println("[engine] action " + action + " answers \"" + LBLibraryAndroidUnity.android_callaction_retstring(action, "") + "\"");
        }
        System.out.println("[engine] received " + UnityPlayer.messages);
        // Clears the engine messages so that only those from the pause and stop, then restart and
        // resume cycle are counted.
        UnityPlayer.messages.clear();
        controller.pause().stop();
        controller.restart().start().resume();
        System.out.println("[engine] received " + UnityPlayer.messages);
        assertEquals(2, UnityPlayer.messages.size());
        assertTrue(UnityPlayer.messages.get(0).startsWith("_LBLibraryUnity_.ApplicationDidEnterBackground("));
        assertTrue(UnityPlayer.messages.get(1).startsWith("_LBLibraryUnity_.ApplicationWillEnterForeground("));
        LBLibraryAndroidUnity.android_callaction_void(WJUtils._ACTION_VOID_HIDE_ADS, "");

        // Policy status is now granted, so this launch finishes at once and starts the splash
        // screen by action instead of showing consent.
        Activity again = launch();
        assertTrue(again.isFinishing());
        assertEquals("com.dratara.rescueher.cn.splash_activity", shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void disagreeEndsTheApp() {
        Activity consent = launch();
        consent.findViewById(com.fenvabex.privacypolicy.R.id.tv_no).performClick();
        System.out.println("[screen] PrivacyPolicyActivity: disagree closes the app");
        assertTrue(consent.isFinishing());
        assertNull(shadowOf(consent).getNextStartedActivity());
        assertEquals(PPManager.POLICY_DENIED, PPManager.getStatus());
    }
}
