/*
 * Drives the more-games button and its dialog the way the game engine does, with numeric actions
 * sent through send and queried through ask. It checks the button's view, the promotion tracker's
 * events and the callbacks sent back to Unity. startGame must run first in each test: it builds
 * the game activity, lets it settle and clears UnityPlayer.messages, so later assertions see only
 * the test's own callbacks. The second test sets an audit channel in the app's metadata and
 * recycles ModuleProvider before starting the game, so the module is rebuilt under that channel.
 */
package com.fenvabex.modules;

import static com.fenvabex.Engine.ask;
import static com.fenvabex.Engine.idle;
import static com.fenvabex.Engine.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.fenvabex.AppActivity;
import com.fenvabex.StandInApplication;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** More games as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MoreGameModuleTest {

    /** Starts the game; returns the "more games" button over it. */
    private static View startGame() {
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // idle(500) runs before the messages are cleared, so callbacks produced during startup
        // never reach the assertions.
        idle(500);
        UnityPlayer.messages.clear();
        // The button is taken as the content frame's child at index 1; changing the order in which
        // views are added there would hand back a different view.
        return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1);
    }

    /**
     * Dismisses the latest dialog and then sends action 0; the first test expects a closed
     * callback after each of these calls.
     */
    private static void closeDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        send(0, "");
    }

    @Test
    public void buttonDialogAndTrackingThroughTheEngine() {
        View button = startGame();
        // Before any show request the module answers 1 and Y; the audit test expects 0 and N for
        // the same two queries.
        assertEquals("1", ask(79));
        assertEquals("Y", ask(1107));
        // The first number becomes the button's left margin, so 100,200 gives leftMargin 100; the
        // second becomes the top margin, as the 5,6 case below shows with 6.
        send(19, "100,200");
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(100, ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).leftMargin);
        // Action 25 opens the dialog, once after 145 and again after 146; the tracker ends with
        // one show event and one click for each opening.
        send(145, "");
        send(25, "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        closeDialog();
        send(146, "");
        send(25, "");
        closeDialog();
        assertEquals(Arrays.asList("moregame_entry show moregame_butt_game_own", "moregame_entry click moregame_butt_game_own",
                "moregame_entry click moregame_butt_game_own"), PromoteTracker.EVENTS);
        // Each opening and each closing of the dialog sends one callback to Unity, shown before
        // closed, so two rounds give four messages.
        String shown = "_LBLibraryUnity_.Native_Callback(0#$##$#68)", closed = "_LBLibraryUnity_.Native_Callback(0#$##$#69)";
        assertEquals(Arrays.asList(shown, closed, shown, closed), UnityPlayer.messages);
        send(20, "");
        assertEquals(View.GONE, button.getVisibility());

        // The module's own calls bypass the engine: after hideMoreGameButton an engine show
        // request leaves the button hidden, yet the position is still taken, since
        // showMoreGameButton then shows it with top margin 6 from 5,6.
        MoreGameModule module = ModuleProvider.get().getGameModule(MoreGameModule.class);
        module.hideMoreGameButton();
        send(19, "5,6");
        assertEquals(View.GONE, button.getVisibility());
        module.showMoreGameButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(6, ((ViewGroup.MarginLayoutParams) button.getLayoutParams()).topMargin);
    }

    @Test
    public void anAuditChannelIgnoresShowsAndAnswersNotLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        // The channel goes into the package's application metadata before ModuleProvider is
        // recycled, so the module created on the next line is built under AUDIT.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("FENVABEX_CHANNEL", "AUDIT");
        ModuleProvider.get().recycle();
        ModuleProvider.get().getGameModule(MoreGameModule.class);
        View button = startGame();
        // Under the audit channel both the show request and the dialog action are ignored: the
        // button stays gone, no dialog is ever created, and the queries answer 0 and N.
        send(19, "0,0");
        send(25, "");
        assertEquals(View.GONE, button.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("0", ask(79));
        assertEquals("N", ask(1107));
    }
}
