/*
 * Calls the engine entry points of LBLibraryAndroidUnity and AndroidH5Game and checks what
 * registered modules receive and what reaches the engine. Before each test, the shared received
 * list, UnityPlayer.messages and ModuleProvider are reset. The two modules are then registered by
 * class name and sorted so that FirstModule, with priority 999, is asked first. The tests idle the
 * main looper before checking, so posted work has run. EchoModule replies through
 * WJUtils.sendMessageToCpp, and each reply appears as a Native_Callback of tag, body and id joined
 * by "#$#".
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.fenvabex.StandInApplication;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModulePriority;
import com.fenvabex.modules.ModuleProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The engine's calls reach every registered module, and the replies reach the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class EngineBridgeTest {

    /**
     * Static because ModuleProvider creates both modules from class names, leaving no instance to
     * hand a list to.
     */
    static final List<String> received = new ArrayList<>();

    public static class EchoModule implements IModule {
        @Override public void onReceiveCppMessage(int id, String body) {
            received.add("echo " + id + " " + body);
            // The reply keeps the id but passes no tag, so the bridge has to supply one.
            WJUtils.sendMessageToCpp(id, "re:" + body);
        }
        @Override public String onReceiveCppMessageAndReturn(int id, String body) {
            // Only id 18 gets an answer; null means this module has none.
            return id == 18 ? "echo" : null;
        }
        @Override public void onApplicationCreate() { }
        @Override public void onActivityCreate() { }
        @Override public void onActivityResume() { }
        @Override public void onActivityPause() { }
        @Override public void onActivityDestroy() { }
        @Override public void onRestart() { }
        @Override public void onNewIntent(Intent intent) { }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
        @Override public void onTerminate() { }
        @Override public void onConfigurationChanged(Configuration newConfig) { }
        @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
    }

    /**
     * It inherits the lifecycle no-ops but neither echoes nor replies, so every reply in
     * UnityPlayer.messages comes from EchoModule.
     */
    @ModulePriority(999)
    public static class FirstModule extends EchoModule {
        @Override public void onReceiveCppMessage(int id, String body) {
            received.add("first " + id + " " + body);
        }
        @Override public String onReceiveCppMessageAndReturn(int id, String body) {
            return id == 18 ? "first" : null;
        }
    }

    @Before
    public void register() {
        received.clear();
        UnityPlayer.messages.clear();
        // ModuleProvider.get() returns a shared provider, so recycle drops the modules registered
        // by an earlier test.
        ModuleProvider.get().recycle();
        ModuleProvider.get().getGameModule(EchoModule.class.getName());
        ModuleProvider.get().getGameModule(FirstModule.class.getName());
        ModuleProvider.get().sortModulesMap();
    }

    @Test
    public void callsReachEveryModuleAndRepliesReachTheEngine() {
        // The arguments are id 12, tag 5 and body "top"; the void call on the next line carries no
        // tag.
        LBLibraryAndroidUnity.android_callaction_void_callback(12, 5, "top");
        LBLibraryAndroidUnity.android_callaction_void(13, "x");
        shadowOf(Looper.getMainLooper()).idle();

        // Each call reaches both modules, higher priority first, and the calls stay in the order
        // they were made.
        assertEquals(List.of("first 12 top", "echo 12 top", "first 13 x", "echo 13 x"), received);
        // the void call without a tag replies with the last tag the engine gave
        assertEquals(List.of("_LBLibraryUnity_.Native_Callback(5#$#re:top#$#12)",
                "_LBLibraryUnity_.Native_Callback(5#$#re:x#$#13)"), UnityPlayer.messages);
    }

    @Test
    public void quickCallsRepliedWithoutATagKeepTheirOwnTags() {
        // Both tagged calls arrive before the looper runs, yet each reply carries its own tag, 5
        // and 7.
        LBLibraryAndroidUnity.android_callaction_void_callback(12, 5, "a");
        LBLibraryAndroidUnity.android_callaction_void_callback(13, 7, "b");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("_LBLibraryUnity_.Native_Callback(5#$#re:a#$#12)",
                "_LBLibraryUnity_.Native_Callback(7#$#re:b#$#13)"), UnityPlayer.messages);
    }

    @Test
    public void anH5ReplyWithQuotesAndBackslashesStaysOneScriptString() {
        // The body holds quotes and a backslash, so the script must escape them again to keep it
        // one string literal for LB.NativeAction.nativeCallback.
        AndroidH5Game.evalString(5, "{\"name\":\"a\\b\"}", 12);
        assertEquals(List.of("LB.NativeAction.nativeCallback(\"5#$#{\\\"name\\\":\\\"a\\\\b\\\"}#$#12\");"),
                CocosJavascriptJavaBridge.scripts);
    }

    @Test
    public void retStringTakesTheFirstAnswerInPriorityOrderAndEmptyWhenNoneAnswers() {
        // Both modules answer id 18 and FirstModule wins; id 999 gets no answer, which comes back
        // as "" rather than null.
        assertEquals("first", LBLibraryAndroidUnity.android_callaction_retstring(18, ""));
        assertEquals("", LBLibraryAndroidUnity.android_callaction_retstring(999, ""));
    }
}
