package com.fenvabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvabex.AppActivity;
import com.fenvabex.Await;
import com.fenvabex.R;
import com.fenvabex.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CopyrightViewTest {

    /** The shown lines of a view tree, one a line. */
    private static String lines(View view) {
        if (view instanceof TextView) {
            // A TextView ends the walk: a hidden one adds nothing, and a visible one adds its text
            // and a newline.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder text = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup skips the loop and adds an empty
        // string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(lines(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void theGameStartsUnderTheCopyrightScreenUntilItsMinimumTimeIsOver() {
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ViewGroup sdkFrame = game.findViewById(R.id.sdk_frame);
        View copyright = sdkFrame.findViewWithTag("logo_view");
        assertSame(CopyrightView.class, copyright.getClass());
        assertEquals(R.drawable.splash_port, shadowOf(copyright.getBackground()).getCreatedFromResId());
        // The text arrives after the view does, so the test waits for the block with the
        // publication number label.
        Await.until(() -> lines(copyright).contains("出版物号"));
        assertTrue(lines(copyright).startsWith("健康游戏忠告\n抵制不良游戏"));
        assertTrue(lines(copyright).endsWith("软著号：0000SR0000000\n批准文号：国新出审[0000]0000号 出版物号：ISBN 000-0-0000-0000-0\n"
                + "游戏著作权人：（游戏著作权人） 出版服务单位：（出版服务单位）\n"));

        // Time moves on the paused main looper, not the wall clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertSame(sdkFrame, copyright.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(sdkFrame.findViewWithTag("logo_view"));
    }

    @Test
    public void withoutMetaDataTheScreenIsPortraitWithoutHealthAdvice() {
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Meta-data is cleared after the activity exists, so only the view built on the next line
        // sees it missing.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
        CopyrightView copyright = new CopyrightView(game, game.findViewById(R.id.sdk_frame));
        // Without meta-data the background is still the portrait splash, and the health-advice
        // heading is left out.
        assertEquals(R.drawable.splash_port, shadowOf(copyright.getBackground()).getCreatedFromResId());
        assertFalse(lines(copyright).contains("健康游戏忠告"));
    }
}
