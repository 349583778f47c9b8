/*
 * Drives the banner, feed ad, interstitial, promotion and rewarded ads through numeric engine
 * actions. It checks views in the SDK frame, exposure counts in AdsEventRecord and callbacks sent
 * to Unity. Each test starts from a fresh game activity: startGame waits out startup and the
 * interstitial's first-show restriction, then clears the messages. Exposure counts and
 * last-exposure times live in AdsEventRecord, so loops read interstitials() to line up the
 * rotation, and the banner test records a recent banner time to make a show request fail.
 */
package com.fenvabex.toutiaoortap;

import static com.fenvabex.Engine.ask;
import static com.fenvabex.Engine.heard;
import static com.fenvabex.Engine.idle;
import static com.fenvabex.Engine.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.StandInApplication;
import com.fenvabex.changsjads.ChanSJID;
import com.fenvabex.changsjads.ChuanSJAdsVideoAd;
import com.fenvabex.changsjads.ChuanSJBanner;
import com.fenvabex.changsjads.ChuanSJInteraction;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.AdsEventRecord;
import com.fenvabex.utils.SPUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The ads module as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ChuanGameAdsModuleTest {

    /**
     * The SDK frame: child 0 is the banner view and child 1 is the feed ad container.
     */
    private RelativeLayout frame;

    private static int interstitials() {
        return AdsEventRecord.get().getAdExposureCount("interstitial");
    }

    /**
     * RelativeLayout keeps -1, its TRUE, for a boolean rule that is set and 0 for one that is not.
     */
    private static int rule(View view, int verb) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb];
    }

    @Before
    public void startGame() throws InterruptedException {
        frame = Robolectric.buildActivity(AppActivity.class).setup().get().findViewById(R.id.sdk_frame);
        idle(3500); // the stand-in network answers every load; the copyright screen goes
        Thread.sleep(200); // past the interstitial's first-show restriction
        UnityPlayer.messages.clear();
    }

    @Test
    public void bannerAndFeedAdShowWhereTheGameSaysAndHide() throws InterruptedException {
        View banner = frame.getChildAt(0);
        // A third field of -1 aligns the banner to the bottom; without it, as with 0,0 below, the
        // banner aligns to the top.
        send(12, "0,0,-1");
        idle(100);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(-1, rule(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals("Y", ask(36));
        assertEquals("Y", ask(57));
        // Query 102 answers the banner's laid-out size as {width,height}.
        assertEquals("{" + banner.getWidth() + "," + banner.getHeight() + "}", ask(102));
        send(13, "");
        assertEquals("N", ask(36));
        send(12, "0,0");
        assertEquals(-1, rule(banner, RelativeLayout.ALIGN_PARENT_TOP));
        send(35, "");
        assertEquals(View.GONE, banner.getVisibility());

        ViewGroup feed = (ViewGroup) frame.getChildAt(1);
        // The first field becomes the left margin and the fourth the height, and the container
        // holds exactly one ad view.
        send(139, "10,20,300,200");
        assertEquals(View.VISIBLE, feed.getVisibility());
        assertEquals(1, feed.getChildCount());
        assertEquals(10, ((RelativeLayout.LayoutParams) feed.getLayoutParams()).leftMargin);
        assertEquals(200, feed.getLayoutParams().height);
        send(140, "");
        assertEquals(View.GONE, feed.getVisibility());
        // Actions 7000 and 7001 show and hide the same feed container.
        send(7000, "0,0,300,200");
        assertEquals(View.VISIBLE, feed.getVisibility());
        send(7001, "");
        assertEquals(View.GONE, feed.getVisibility());

        AdsEventRecord.get().recordAdLastExposureTime("banner"); // shown a moment ago: 15 s to wait
        Thread.sleep(50);
        send(12, "0,0");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void adsLoadTheSlotTheyAreGivenAndABannerWithoutIdTearsDown() {
        // The default slot ids are saved and set to unset while the three ads are built, so a
        // ready ad can only have loaded the id passed to its constructor; the defaults are
        // restored right after construction.
        String inter = ChanSJID.INTER_ID, banner = ChanSJID.BANNER_ID, video = ChanSJID.VIDEO_ID;
        ChanSJID.INTER_ID = ChanSJID.BANNER_ID = ChanSJID.VIDEO_ID = "unset";
        Activity game = ModuleProvider.get().getActivity();
        ChuanSJInteraction interstitial = new ChuanSJInteraction(game, "946000013");
        ChuanSJBanner bannerAd = new ChuanSJBanner(game, "946000012", 10);
        ChuanSJAdsVideoAd rewarded = new ChuanSJAdsVideoAd(game, "946000014");
        ChanSJID.INTER_ID = inter;
        ChanSJID.BANNER_ID = banner;
        ChanSJID.VIDEO_ID = video;
        idle(300);
        assertTrue(interstitial.isInterstitialReady());
        assertTrue(bannerAd.isBannerReady());
        assertTrue(rewarded.isRewardedAdReady());
        // A banner built with an id that is no slot must still let destroyBanner run without
        // throwing.
        new ChuanSJBanner(game, "****", 10).destroyBanner();
    }

    @Test
    public void interstitialsPromotionAndRewardedThroughTheEngine() {
        assertEquals("1", ask(118));
        // Sends trigger-0 interstitials until one more exposure would make the count a multiple of
        // six; from a count of 3 it sends two, reaching 5, so the next turn goes to the promotion
        // dialog.
        while ((interstitials() + 1) % 6 != 0) {
            send(31, "1"); // trigger 0: counted, not shown
        }
        send(2000, "5"); // the promotion's turn
        Dialog promotion = ShadowDialog.getLatestDialog();
        assertTrue(promotion.isShowing());
        promotion.dismiss();
        idle(10);
        // Closing the promotion answers 119 and then 120 with code 2, as the first two messages.
        assertEquals(0, heard("2", 119));
        assertEquals(1, heard("2", 120));

        UnityPlayer.messages.clear(); // five network turns: the weighted draw hits within five
        for (int i = 0; i < 5 && heard("2", 119) < 0; i++) {
            send(i % 2 == 0 ? 135 : 2000, i % 2 == 0 ? "3" : "5");
        }
        idle(1500);
        // After the loop, 120 must follow 119 directly, and the dialog on screen is still the
        // promotion, so the network turns raised no new dialog.
        assertEquals(heard("2", 119) + 1, heard("2", 120));
        assertEquals(promotion, ShadowDialog.getLatestDialog());

        int before = interstitials(); // 51 before 136 asks for an interstitial
        send(51, "");
        assertEquals(before + 1, interstitials());
        idle(1500); // that interstitial closes
        // Once the interstitial from 51 has closed, 136 answers Y and 52 answers 1; the next 51
        // yields code 3 callbacks in the order 54, 53, 55.
        assertEquals("Y", ask(136));
        assertEquals("1", ask(52));
        UnityPlayer.messages.clear();
        send(51, "");
        idle(1500);
        System.out.println("[engine] after 136 and 51: " + UnityPlayer.messages);
        assertEquals(0, heard("3", 54));
        assertEquals(1, heard("3", 53));
        assertEquals(2, heard("3", 55));
    }

    @Test
    public void aSavedPurchaseStopsBannerInterstitialRewardedAndFeed() {
        // A purchased flag stored under game_iap is enough; no purchase flow runs.
        SPUtils.getInstance("game_iap").put("purchased", "true");
        send(12, "0,0,-1");
        for (int i = 0; i < 5; i++) {
            if ((interstitials() + 1) % 6 == 0) {
                send(31, "1"); // a purchase does not stop the game's own promotion
            }
            send(2000, "5");
        }
        ask(136);
        send(51, "");
        send(139, "0,0,300,200");
        idle(1500);
        // Neither the banner nor the feed is visible, and no callback at all reached Unity.
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
        assertEquals(View.GONE, frame.getChildAt(1).getVisibility());
        assertEquals("[]", UnityPlayer.messages.toString());
    }
}
