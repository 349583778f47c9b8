/*
 * Exercises LoginActivity through its LoginDialog: logging in with the preset account, registering
 * new names, and the hand-off that starts the game's activity and finishes the login screen. Each
 * test types into the dialog's fields, taps login or register, and idles the looper 1.5 s. It then
 * checks the latest toast and the saved current user. dialogView builds the activity field lazily
 * and keeps it, so successive enter calls act on the same screen.
 */
package com.fenvabex.fcm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvabex.AppActivity;
import com.fenvabex.StandInApplication;
import com.fenvabex.account.R;
import com.fenvabex.fcm.data.AccDataCenter;
import com.fenvabex.fcm.data.model.User;
import com.fenvabex.fcm.utils.FcmUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** LoginActivity: the login dialog, preset and registered accounts, then the game's activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class LoginActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private LoginActivity activity;

    /**
     * Creates the activity on first use only, then idles so the dialog fragment is attached before
     * its view is read. requireView throws if the dialog has no view.
     */
    private View dialogView() {
        if (activity == null) {
            activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        return dialog.requireView();
    }

    /** Types name and password, taps login or register and waits out the 1.5 s; returns the toast. */
    private String enter(String name, String password, int button) {
        View view = dialogView();
        ((TextView) view.findViewById(R.id.et_name)).setText(name);
        ((TextView) view.findViewById(R.id.et_num)).setText(password);
        view.findViewById(button).performClick();
        // Login and register results arrive after a 1.5 s delay, so idling that long lets them
        // land before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A login counts only when all of these hold: the saved user has the name and the uid that
     * FcmUtils derives for this app, the game's activity is the next one started, and the login
     * screen is finishing.
     */
    private void assertLoggedIn(String name) {
        User user = AccDataCenter.INSTANCE.getCurrentUser(app);
        assertEquals(name, user.getUserName());
        assertEquals(FcmUtils.INSTANCE.generateUserId(app, false), user.getUid());
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void presetAccountLogsInAfterAWrongPassword() {
        // Submit starts disabled while the fields are empty. A wrong password for the preset
        // account leaves the screen open.
        assertFalse(dialogView().findViewById(R.id.bt_submit).isEnabled());
        assertEquals("用户名或密码错误", enter("Demo001", "wrong", R.id.bt_submit));
        assertFalse(activity.isFinishing());
        assertEquals("登录成功", enter("Demo001", "YOUR_PASSWORD", R.id.bt_submit));
        assertLoggedIn("Demo001");
    }

    @Test
    public void registerRefusesShortNamesThenLogsTheNewUserIn() {
        // A 2-character name and a 2-character password are each refused under the 3-character
        // minimum.
        assertEquals("用户名和密码至少需要3个字符", enter("ab", "secret", R.id.tv_register));
        assertEquals("用户名和密码至少需要3个字符", enter("player", "pw", R.id.tv_register));
        assertEquals("注册成功", enter("player", "secret", R.id.tv_register));
        assertLoggedIn("player");
    }

    @Test
    public void registerRefusesAnExistingNameAndTheRegisteredUserLogsIn() {
        // Registered directly through AccDataCenter, so the name already exists before the dialog
        // is used.
        AccDataCenter.INSTANCE.registerUser(app, "player", "secret");
        assertEquals("该用户名已被注册", enter("player", "other", R.id.tv_register));
        assertEquals("登录成功", enter("player", "secret", R.id.bt_submit));
        assertLoggedIn("player");
    }

    /** Taps login, then rotates (that tap is dropped) or leaves the app (that login completes) within the 1.5 s. */
    @Test
    public void rotatingOrLeavingWithinTheDelayDoesNotCrash() {
        // One controller serves both steps. Step 0 recreates the activity, which drops the pending
        // tap, so step 1 reads controller.get() again and taps before pausing and stopping. That
        // second login still completes.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        for (int step = 0; step < 2; step++) {
            activity = controller.get();
            View view = dialogView();
            ((TextView) view.findViewById(R.id.et_name)).setText("Demo001");
            ((TextView) view.findViewById(R.id.et_num)).setText("YOUR_PASSWORD");
            view.findViewById(R.id.bt_submit).performClick();
            if (step == 0) controller.recreate(); else controller.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
        assertLoggedIn("Demo001");
    }

    @Test
    public void savedUserGoesStraightOn() {
        // With any saved user, the activity hands off to the game during setup, so no tap or idle
        // is needed.
        AccDataCenter.INSTANCE.saveCurrentUser(app, new User());
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
