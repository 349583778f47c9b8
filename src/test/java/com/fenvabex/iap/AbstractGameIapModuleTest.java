/*
 * Drives AbstractGameIapModule through engine messages using Iap, a minimal subclass that records
 * each hook call. start writes the only_iap_module metadata flag, clears the provider's modules
 * and looks the module up again. send and ask carry engine messages in and read the answers back.
 * With the flag off, messages reach the hooks, and the exit dialog shows only when enabled. With
 * the flag on, the module gives fixed answers to ad queries.
 */
package com.fenvabex.iap;

import static com.fenvabex.Engine.ask;
import static com.fenvabex.Engine.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.fenvabex.StandInApplication;
import com.fenvabex.modules.ModuleProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The payment module base, with the smallest channel module on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AbstractGameIapModuleTest {

    /** A channel's payment module at its smallest: it records what reaches its hooks. */
    public static class Iap extends AbstractGameIapModule {
        /**
         * Hook calls in the order they arrive. The test compares the whole list.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Returned by enableCustomExitDialog. Action 16 records the exit dialog only once this is
         * true.
         */
        boolean exitDialog;

        protected void doPurchase(String code) { calls.add("purchase " + code); }
        protected boolean enableCustomExitDialog() { return exitDialog; }
        protected void showCustomExitDialog() { calls.add("exit dialog"); }
        protected void showSignInButton(String value) { calls.add("show sign-in " + value); }
        protected void hideSignInButton(String value) { calls.add("hide sign-in " + value); }
        protected void checkUnFinishOrder() { calls.add("orders"); }
        protected void openCasualGamesPage() { calls.add("casual games"); }
    }

    /** The payment module alone, made with only_iap_module as given. */
    private static Iap start(boolean onlyIap) {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is read from application metadata, so it is written into the package info
        // before the provider is recycled.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putBoolean("only_iap_module", onlyIap);
        ModuleProvider.get().recycle();
        return ModuleProvider.get().getGameModule(Iap.class);
    }

    @Test
    public void engineMessagesReachThePaymentHooksAndOnlyIapModuleAnswers() {
        Iap iap = start(false);
        // Seven actions yield five hook calls. Action 16 records nothing while exitDialog is
        // false, and the hooks that take a value receive the message's x.
        for (int action : new int[]{11, 16, 51, 115, 116, 137, 7000}) {
            send(action, "x");
        }
        iap.exitDialog = true;
        send(16, "");
        assertEquals(Arrays.asList("purchase x", "show sign-in x", "hide sign-in x", "orders", "casual games", "exit dialog"), iap.calls);
        // With the flag off there is no toast, and action 102 has no answer.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(iap.onReceiveCppMessageAndReturn(102, ""));

        start(true); // only_iap_module: fixed answers for the ads, and the review channel's reward
        // The answers are paired with the actions by index.
        String[] answers = {"{0,0}", "0", "N", "0", "N"};
        int[] actions = {102, 52, 57, 118, 36};
        for (int i = 0; i < actions.length; i++) {
            assertEquals(answers[i], ask(actions[i]));
        }
        send(51, "");
        assertEquals("暂无广告，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
