/*
 * Tests how GameUtils.openUrl and LinkHelper.openUrl route an address from an AppActivity built by
 * Robolectric. Web and store addresses leave as intents, which are read back from the activity's
 * shadow. An address with a "|||" suffix opens an in-app dialog fragment tagged "web-dialog"
 * instead. The second test changes the FENVABEX_CHANNEL meta-data partway through, so only the
 * calls after that change see the new channel.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvabex.AppActivity;
import com.fenvabex.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class LinkHelperTest {

    /**
     * setup() takes the activity through create, start and resume, so it can start activities and
     * host fragments.
     */
    private final Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so a call that started nothing
        // yields null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The web page that the in-app dialog shows, with the dialog's title. */
    private String webDialog() {
        // Idle first so the fragment transaction posted by openUrl has run and the fragment can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("web-dialog");
        // Gives the title, a space, then the last URL loaded by the WebView that is the first
        // child of the content frame; an untitled dialog leaves a leading space.
        String shown = shadowOf(fragment.getDialog()).getTitle() + " "
                + shadowOf((WebView) ((ViewGroup) fragment.getDialog().findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        // Dismissing and idling again removes the tagged fragment, so the next call finds the new
        // dialog, not this one.
        fragment.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void addressesOpenInTheBrowserTheStoreOrTheInAppPage() {
        GameUtils.openUrl(activity, "https://www.example.com/news");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/news", browser.getDataString());

        // With no channel set, a market: intent names no package, so the system picks the store
        // app.
        LinkHelper.openUrl(activity, "market://details?id=com.example.game");
        Intent store = started();
        assertEquals("market://details?id=com.example.game", store.getDataString());
        assertNull(store.getPackage());

        // The part before "|||" is the page that loads, and the word after it picks the dialog
        // title.
        LinkHelper.openUrl(activity, "https://www.example.com/agreement.html|||agreement");
        assertEquals("用户协议 https://www.example.com/agreement.html", webDialog());
    }

    @Test
    public void routingFollowsTheSchemeAndTheChannel() {
        // "help" gives an empty title, and nothing is started.
        GameUtils.openUrl(activity, "https://www.example.com/help.html|||help");
        assertEquals(" https://www.example.com/help.html", webDialog());
        assertNull(started());

        // Without a channel, appmarket: is rewritten to market: with the same path.
        GameUtils.openUrl(activity, "appmarket://details?id=com.example.game");
        assertEquals("market://details?id=com.example.game", started().getDataString());

        // Changing the meta-data after the activity exists is enough to change routing, so the
        // channel is read at call time.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("FENVABEX_CHANNEL", "HUAWEI");
        GameUtils.openUrl(activity, "appmarket://details?id=com.example.game");
        // With HUAWEI both schemes are aimed at com.huawei.appmarket, and the market: address is
        // kept as given.
        assertEquals("com.huawei.appmarket", started().getPackage());
        LinkHelper.openUrl(activity, "market://details?id=com.example.game");
        Intent huawei = started();
        assertEquals("com.huawei.appmarket", huawei.getPackage());
        assertEquals("market://details?id=com.example.game", huawei.getDataString());
    }
}
