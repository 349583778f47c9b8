/*
 * Drives the game's activity under Robolectric through the anti-addiction flow: the real-name
 * dialog that appears 3 s after start, submission to the stub FcmService, the juvenile curfew
 * queued through WorkManager, the error dialogs, and engine messages 116 and 155. Every test
 * shares the stub server held by StandInApplication. tearDown resets that server's clock, its
 * in-progress flag and its recorded behaviors. UnityPlayer.messages is cleared before each test
 * and is read to see what reached the engine. Time advances only when the main looper is idled,
 * and Await.until waits for conditions that idling alone does not settle.
 */
package com.fenvabex.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenvabex.AppActivity;
import com.fenvabex.Await;
import com.fenvabex.StandInApplication;
import com.fenvabex.account.R;
import com.fenvabex.fcm.data.AccDataCenter;
import com.fenvabex.fcm.data.model.RealNameInfo;
import com.fenvabex.fcm.data.model.User;
import com.fenvabex.fcm.data.model.UserGameInfo;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.stubs.server.FcmService;
import com.unity3d.player.UnityPlayer;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import wj.utils.LBLibraryAndroidUnity;

/** Anti-addiction in the game's activity (AuthFcmModule, AuthFcmSystem) and messages 116 and 155. */
@RunWith(RobolectricTestRunner.class)
// androidx.work instrumented: its clock then follows the looper's, so idleFor reaches 21:00
@Config(application = StandInApplication.class, instrumentedPackages = "androidx.work")
public class AuthFcmSystemTest {

    /**
     * ADULT and JUVENILE are 18-digit ids whose birth dates make the holder an adult and a
     * juvenile respectively. EXIT is the message ending that every exiting test expects, along
     * with the activity finishing.
     */
    private static final String ADULT = "110101199001010016";
    private static final String JUVENILE = "110101201501010011";
    private static final String EXIT = "#$##$#16)";

    /**
     * The stub server, and the controller of the activity most recently built so that tests can
     * pause, stop or destroy it.
     */
    private FcmService fcm;
    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() {
        // The stub server lives on the application and outlives a single test, which is why
        // tearDown resets its state.
        fcm = StandInApplication.server.fcm;
        UnityPlayer.messages.clear();
        // as Android's package parser does, the process name defaults to the package (WorkManager checks it)
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.processName = info.packageName;
    }

    @After
    public void tearDown() {
        // Keeps a fixed clock, a pending check or a recorded behavior from leaking into the next
        // test.
        fcm.checksInProgress = false;
        fcm.clockSeconds = null;
        fcm.behaviors.clear();
    }

    /**
     * Builds and resumes the activity, then idles 3 s so the delayed real-name check has already
     * run when the test begins.
     */
    private Activity start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle(3000);
        return controller.get();
    }

    /**
     * Advances the main looper's clock and runs every task that falls due within millis.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles first because fragment transactions commit asynchronously. Returns null when no
     * fragment carries the tag.
     */
    private static DialogFragment dialog(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static TextView view(DialogFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    /**
     * Saves a logged-in user with the given id and game level before start, so the activity begins
     * with a known real-name state. The final false marks verification as finished, unlike the
     * true used in the unfinished-user test.
     */
    private static void save(String idNum, int level) {
        User user = new User("uid-1", "", "", new UserGameInfo(level), new RealNameInfo("张三", idNum, "pi", false));
        AccDataCenter.INSTANCE.saveCurrentUser(RuntimeEnvironment.getApplication(), user);
    }

    /** Answers every request with this body. */
    private static void answer(String body) {
        // The interceptor never proceeds to the network: any request gets a 200 carrying body. The
        // null media type leaves the content type unset.
        HttpUtils.initClient(new HttpUtils.ClientBuilder().addInterceptor(chain -> new okhttp3.Response.Builder()
                .request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1).code(200).message("OK")
                .body(okhttp3.ResponseBody.create(body, null)).build()));
    }

    /**
     * Matches by suffix, so a test needs to know only how the recorded engine message ends.
     */
    private static boolean engineGot(String end) {
        return UnityPlayer.messages.stream().anyMatch(m -> m.endsWith(end));
    }

    /** Types into the real-name dialog and submits; returns whether submit was enabled. */
    private static boolean submit(Activity activity, String name, String idNum) {
        // Both fields are filled before enabled is read, because the button's state depends on
        // what has been typed.
        DialogFragment realName = dialog(activity, "RealNameDialog");
        view(realName, R.id.et_name).setText(name);
        view(realName, R.id.et_num).setText(idNum);
        TextView submit = view(realName, R.id.tv_submit);
        // The state is read before the click, since the click may change it.
        boolean enabled = submit.isEnabled();
        submit.performClick();
        return enabled;
    }

    @Test
    public void adultPassesAfterTheRealNameDialogShownAt3s() {
        // Built directly rather than through start, because start would already have idled past 3
        // s; 2.9 s and then 0.1 s pin the dialog to the 3 s mark.
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle(2900);
        assertNull(dialog(activity, "RealNameDialog"));
        idle(100);
        DialogFragment realName = dialog(activity, "RealNameDialog");
        view(realName, R.id.et_name).setText("Zhang");
        view(realName, R.id.et_num).setText(ADULT);
        // A plain Latin name keeps submit disabled, while the name with a middle dot that submit
        // types next enables it. Classify 1 is what the stored real-name info holds once the adult
        // passes.
        assertFalse(view(realName, R.id.tv_submit).isEnabled());
        assertTrue(submit(activity, "欧阳·娜娜", ADULT));
        Await.until(() -> engineGot("#$#fcm_pass#$#8002)"));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AccDataCenter.INSTANCE.getCurrentUser(activity).getRealNameInfo().getClassify());
    }

    @Test
    public void juvenileAllowedNowIsQueuedFor21AndThenSentOff() throws Exception {
        // Fixes the stub's clock at 20:00 GMT+8, one hour before 21:00, so the worker is queued
        // with a 3,600,000 ms delay.
        fcm.clockSeconds = ZonedDateTime.of(2024, 3, 1, 20, 0, 0, 0, ZoneOffset.ofHours(8)).toEpochSecond();
        Activity activity = start();
        submit(activity, "张三", JUVENILE);
        // Waits both for the pass message and for the stub to record behavior 1. Behavior 0 is
        // awaited only after the activity is destroyed.
        Await.until(() -> engineGot("#$#fcm_pass#$#8002)") && fcm.behaviors.contains(1));
        WorkInfo work = WorkManager.getInstance(activity).getWorkInfosByTag("FcmWorker").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertEquals(3_600_000L, work.getInitialDelayMillis());

        // Idling the whole hour fires the worker, because androidx.work follows the looper's
        // clock. The curfew dialog that follows counts down from 6 s.
        idle(3_600_000);
        Await.until(() -> dialog(activity, "CustomDialog") != null);
        assertEquals("6 秒后自动退出", view(dialog(activity, "CustomDialog"), R.id.tv_countdown).getText().toString());
        // After the 6 s countdown the game exits with no tap from the user.
        idle(6000);
        assertTrue(engineGot(EXIT));
        assertTrue(activity.isFinishing());
        // The following wait expects behavior 0 once the activity is gone.
        controller.pause().stop().destroy();
        Await.until(() -> fcm.behaviors.contains(0));
    }

    @Test
    public void savedJuvenileOutsideTheHoursGetsTheCurfewAtOnce() {
        // 10:00 GMT+8 lies outside the juvenile hours, so the saved juvenile gets the night-policy
        // dialog as soon as the start check runs.
        fcm.clockSeconds = ZonedDateTime.of(2024, 3, 4, 10, 0, 0, 0, ZoneOffset.ofHours(8)).toEpochSecond();
        save(JUVENILE, 1);
        Activity activity = start();
        Await.until(() -> dialog(activity, "CustomDialog") != null);
        assertEquals(activity.getString(R.string.fcm_juvenile_night_policy),
                view(dialog(activity, "CustomDialog"), R.id.tv_content).getText().toString());
    }

    @Test
    public void inProgressIsQueriedAgainAfter3s() {
        // With checksInProgress set, the submit shows the query dialog and leaves the info
        // unfinished. Idling 3 s lets the repeat query end in a pass and clears the flag.
        fcm.checksInProgress = true;
        Activity activity = start();
        submit(activity, "张三", ADULT);
        Await.until(() -> dialog(activity, "QueryAuthResultDialog") != null);
        assertTrue(AccDataCenter.INSTANCE.getCurrentUser(activity).getRealNameInfo().getUnfinished());
        idle(3000);
        Await.until(() -> engineGot("#$#fcm_pass#$#8002)"));
        assertFalse(AccDataCenter.INSTANCE.getCurrentUser(activity).getRealNameInfo().getUnfinished());
    }

    @Test
    public void unfinishedUserIsQueriedAtStartAndAskedAgainWhenUnknown() {
        // The saved user is still marked unfinished, so it is queried at start. The result leads
        // to a toast asking the user to verify again and to the real-name dialog, and the engine
        // receives nothing.
        AccDataCenter.INSTANCE.saveCurrentUser(RuntimeEnvironment.getApplication(),
                new User("uid-1", "", "", new UserGameInfo(), new RealNameInfo("张三", ADULT, "", true)));
        Activity activity = start();
        Await.until(() -> "实名认证未通过，请重新认证".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(dialog(activity, "RealNameDialog"));
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void statusHttpFailureShowsTheErrorDialogThatExits() {
        // The throwing interceptor makes every request fail as if the device were offline.
        HttpUtils.initClient(new HttpUtils.ClientBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }));
        save(JUVENILE, 1);
        Activity activity = start();
        Await.until(() -> dialog(activity, "CustomDialog") != null);
        assertEquals(activity.getString(R.string.fcm_policy_get_failed),
                view(dialog(activity, "CustomDialog"), R.id.tv_content).getText().toString());
        // Pressing the dialog's submit button exits the game.
        view(dialog(activity, "CustomDialog"), R.id.bt_submit).performClick();
        assertTrue(engineGot(EXIT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusServerOrParseErrorShowsTheErrorDialog() {
        save(JUVENILE, 1);
        // Both a nonzero code and a success code without data count as a failed status fetch.
        for (String body : new String[] {"{\"code\":1,\"message\":\"busy\"}", "{\"code\":0,\"message\":\"OK\"}"}) {
            answer(body);
            Activity activity = start();
            Await.until(() -> dialog(activity, "CustomDialog") != null);
            assertEquals(activity.getString(R.string.fcm_policy_get_failed),
                    view(dialog(activity, "CustomDialog"), R.id.tv_content).getText().toString());
            // Destroyed so that the next round starts a fresh activity without the previous
            // dialog.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void realNameAnswerWithoutResultFreesTheForm() {
        Activity activity = start();
        // Neither body carries a result. The same activity is reused, and for each body the form
        // must come back enabled.
        for (String body : new String[] {"{\"errcode\":0,\"errmsg\":\"OK\"}", "{\"errcode\":0,\"errmsg\":\"OK\",\"data\":{}}"}) {
            answer(body);
            submit(activity, "张三", ADULT);
            Await.until(() -> view(dialog(activity, "RealNameDialog"), R.id.tv_submit).isEnabled());
        }
    }

    @Test
    public void leavingWhileTheRealNameRequestRunsDropsItsAnswer() throws Exception {
        Activity activity = start();
        // Holds the request for up to 3 s, or until the call is cancelled, so the activity can be
        // destroyed while the request is in flight.
        HttpUtils.initClient(new HttpUtils.ClientBuilder().addInterceptor(chain -> {
            long end = System.currentTimeMillis() + 3000;
            while (!chain.call().isCanceled() && System.currentTimeMillis() < end) Thread.onSpinWait();
            return chain.proceed(chain.request());
        }));
        submit(activity, "张三", ADULT);
        controller.pause().stop().destroy();
        // The sleep gives the request thread time to notice the cancel. The idle then runs
        // whatever was posted, and the test passes if nothing throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second activity destroyed within the 3 s tears down nothing (the first one already did). */
    @Test
    public void destroyWithinTheStartDelayDoesNotThrow() {
        start();
        controller.pause().stop().destroy();
        // The second activity is destroyed 1 s in, before its 3 s start delay. Idling past that
        // delay must not throw.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle(1000);
        controller.pause().stop().destroy();
        idle(3000);
    }

    @Test
    public void backOnTheRealNameDialogAsksBeforeExiting() {
        Activity activity = start();
        // Back arrives as a key-up on the dialog's window and opens the exit confirmation instead
        // of closing the form.
        dialog(activity, "RealNameDialog").getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        DialogFragment confirm = dialog(activity, "CustomDialog");
        assertEquals("退出游戏", view(confirm, R.id.tv_exit).getText().toString());
        view(confirm, R.id.tv_exit).performClick();
        assertTrue(engineGot(EXIT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void message116LogsOutAnd155AnswersTheLevel() {
        // Message 155 returns level 3 while logged in. After 116 logs out and the exit is
        // confirmed, it returns 0, and a fresh activity asks for the real name again.
        save(ADULT, 3);
        Activity activity = start();
        assertEquals("3", LBLibraryAndroidUnity.android_callaction_retstring(155, ""));
        LBLibraryAndroidUnity.android_callaction_void(116, "");
        view(dialog(activity, "CustomDialog"), R.id.bt_submit).performClick();
        assertTrue(engineGot(EXIT));
        assertTrue(activity.isFinishing());
        assertEquals("0", LBLibraryAndroidUnity.android_callaction_retstring(155, ""));

        controller.pause().stop().destroy();
        assertNotNull(dialog(start(), "RealNameDialog"));
    }
}
