/*
 * Plays videos in WJMoviePlayer laid over the game's activity. Robolectric's media player fakes a
 * 5 s clip, and a shadow surface draws into a bitmap. Playback waits until a surface's callbacks
 * report it created, and created() triggers those callbacks by hand. Completion is recorded
 * through the callback passed to play. Child 1 of the player is the video surface and child 0 the
 * skip button, whose drawn frame the last test inspects.
 */
package com.fenvabex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.StandInApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, shadows = WJMoviePlayerTest.DrawableSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WJMoviePlayerTest {

    /** A surface whose canvas draws into a bitmap (Robolectric's surfaces have no canvas). */
    @Implements(SurfaceView.class)
    public static class DrawableSurfaceView extends ShadowSurfaceView {
        /**
         * 40x20, the size of the skip button's rect, so the frame records exactly what was drawn
         * there.
         */
        final Bitmap frame = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        /**
         * lockCanvas hands out a canvas on the shared bitmap, so whatever the player draws can be
         * read back.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(frame);
            }
        };

        /**
         * Gives every SurfaceView this drawable holder in place of Robolectric's.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * Every MediaPlayer the shadow creates, in order, so tests can reach the one the player made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<WJMoviePlayer> completed = new ArrayList<>();
    private WJMoviePlayer player;

    @Before
    public void putThePlayerOverTheGame() {
        // Any source reports a length of 5000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        player = new WJMoviePlayer(game);
        player.setFullScreen();
        ((ViewGroup) game.findViewById(R.id.sdk_frame)).addView(player);
    }

    private static void created(View surface) {
        // The callbacks are copied before iterating, so a callback that changes the holder's list
        // during surfaceCreated does not break the loop.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((DrawableSurfaceView) Shadow.extract(surface)).holder;
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAssetVideoPlaysOnceTheSurfaceExistsAndReportsItsEnd() {
        // Playing before the surface exists creates no MediaPlayer. The surface's creation is what
        // starts playback.
        player.play("assets/video/opening.mp4", completed::add);
        assertTrue(players.isEmpty());
        created(player.getChildAt(1));
        MediaPlayer mediaPlayer = players.get(0);
        assertTrue(mediaPlayer.isPlaying());

        player.pause();
        assertFalse(mediaPlayer.isPlaying());
        player.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(completed.isEmpty());
        // Idling the clip's full 5 s reaches its end, and completion is reported once, with the
        // player itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(player), completed);
    }

    @Test
    public void aMissingVideoReportsItsEnd() {
        // Here the surface exists first, so play goes straight to the missing asset, which reports
        // completion instead of failing.
        created(player.getChildAt(1));
        player.play("assets/video/missing.mp4", completed::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(player), completed);
    }

    @Test
    public void theSkipButtonShowsTheAssetImageAndSkipsAFileVideo() throws Exception {
        // An empty file works because the fake media info answers for any source.
        File video = new File(player.getContext().getFilesDir(), "opening.mp4");
        video.createNewFile();
        created(player.getChildAt(1));
        player.play(video.getPath(), completed::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());

        View skip = player.getChildAt(0);
        // The button gets a 40x20 rect, and its image is drawn once the button's own surface is
        // created.
        player.showSkipButtonOnClick("assets/video/skip.png", new Rect(0, 0, 40, 20));
        created(skip);
        // the 24x12 image of assets/video/skip.png is drawn into the 40x20 button
        assertTrue(shadowOf(((DrawableSurfaceView) Shadow.extract(skip)).frame).getDescription()
                .contains("height=20 and width=40 taken from Rect(0, 0 - 24, 12)"));
        // Tapping the player makes the skip button visible. Tapping the button then ends the video
        // and reports completion.
        player.performClick();
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(List.of(player), completed);
    }
}
