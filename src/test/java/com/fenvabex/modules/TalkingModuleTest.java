/*
 * Exercises the voice recorder and player behind engine actions 45 to 48 against a simulated
 * microphone and speaker, both paced in real time: each microphone read blocks for 100 ms and each
 * speaker write blocks for as long as its samples last. Tests send actions through
 * LBLibraryAndroidUnity and keep the main looper running while they wait. They read results back
 * from the PCM file at RECORD and from the callbacks collected in UnityPlayer.messages. setUp
 * clears the LBTalking singleton and the messages, and tearDown stops recording and playback, so
 * no state or background work carries over from one test to the next.
 */
package com.fenvabex.modules;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.fenvabex.AppActivity;
import com.fenvabex.Await;
import com.fenvabex.R;
import com.fenvabex.StandInApplication;
import com.fenvabex.media.LBTalking;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;

import wj.utils.LBLibraryAndroidUnity;

/** The voice job (45-48) as the engine drives it, with a phone's microphone and speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, shadows = TalkingModuleTest.PhoneSpeaker.class)
public class TalkingModuleTest {

    /**
     * Sample rate of the synthetic tone and of the speaker's timing; RATE / 10, which is 1102
     * samples, makes one 100 ms read.
     */
    private static final int RATE = 11025;
    /**
     * Amplitudes on the 16-bit sample scale; the autoPlay tests expect a recording to end by
     * itself once VOICE drops to QUIET_ROOM or to 0.
     */
    private static final int VOICE = 8000;
    private static final int QUIET_ROOM = 500;
    /**
     * The tests read this file back as the recording, as 16-bit samples in the big-endian order
     * DataInputStream uses.
     */
    private static final File RECORD = new File(System.getProperty("java.io.tmpdir"), "_lbTalking.pcm");

    /** A phone's speaker: writing sound takes as long as the sound lasts. */
    @Implements(AudioTrack.class)
    public static class PhoneSpeaker extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Blocks for the written samples' duration, so 11025 samples take 1000 ms and a stoped
            // event can come only after the sound could have played; every sample is reported as
            // written.
            sleep(size * 1000L / RATE);
            return size;
        }
    }

    /** A build of the game whose package name chooses blow detection. */
    public static class CandyCarnivalActivity extends AppActivity {
        @Override
        public String getPackageName() {
            // blowCheckReportsLoudSteadyInputButNotSilence builds this activity so that the module
            // sees this package name.
            return "com.fenvabex.candycarnival";
        }
    }

    /**
     * Counts the microphone reads so far and also picks each read's loudness; it is atomic because
     * the tests read it while the recorder is reading the source.
     */
    private final AtomicInteger reads = new AtomicInteger();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // LBTalking keeps a static instance; clearing it through reflection makes each test build
        // a fresh one instead of inheriting a recorder or player from an earlier test.
        Field instance = LBTalking.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Cleared under the same lock that heard() takes when it copies the list.
        synchronized (UnityPlayer.class) {
            UnityPlayer.messages.clear();
        }
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops recording, then stops playback with 0, which ends it without a stoped event, and
        // runs the looper for 300 ms so the ended work finishes before the next test.
        engine(46, "");
        engine(48, "0");
        pass(300);
    }

    /** The microphone: a 440 Hz tone, 100 ms per read in real time, as loud as the test says for each read. */
    private void microphone(IntUnaryOperator loudnessOfRead) {
        // The sample counter lives across reads, so consecutive reads continue the same sine with
        // no jump at the read boundaries.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int sample;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                // The read's index, counted from 0, chooses its loudness, so read < 5 ? VOICE : 0
                // gives half a second of tone and then silence.
                int loudness = loudnessOfRead.applyAsInt(reads.getAndIncrement());
                // At most RATE / 10 samples per read, 1102 with integer division, which matches
                // the 100 ms sleep below.
                int count = Math.min(size, RATE / 10);
                for (int i = 0; i < count; i++, sample++) {
                    audio[offset + i] = (short) (loudness * Math.sin(2 * Math.PI * 440 * sample / RATE));
                }
                sleep(100);
                return count;
            }
        });
    }

    private static void engine(int action, String message) {
        // Calls the action as the engine would, then drains the main looper so that anything the
        // action posted there, such as a started callback, has run before the test checks.
        LBLibraryAndroidUnity.android_callaction_void(action, message);
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> heard() {
        List<String> events = new ArrayList<>();
        synchronized (UnityPlayer.class) {
            for (String message : UnityPlayer.messages) {
                // Keeps the number after the last separator and the text between the last two
                // separators, so a message ending in #$#started#$#-1) becomes -1 started.
                events.add(message.replaceAll(".*#\\$#(.*)#\\$#(-?\\d+)\\)", "$2 $1"));
            }
        }
        return events;
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    private static void until(BooleanSupplier condition) {
        Await.until(() -> {
            // The looper's clock moves 10 ms per poll, so delayed tasks posted by the module run
            // as real time passes.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    private static void pass(long millis) {
        // Spends the given real time while still running the main looper, which a plain sleep
        // would not do.
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Records for about half a second with the given "tempo,rate,pitch" and returns the PCM file's samples. */
    private short[] record(String tempoRatePitch) throws IOException {
        // With the first appended field 0, no playback starts by itself;
        // play47SendsStartedThenStoped relies on this when it hears nothing before action 47.
        engine(45, tempoRatePitch + ",0,1");
        // Five reads at 100 ms each give about half a second of input before 46 stops it, and the
        // 500 ms wait lets the output reach the file.
        until(() -> reads.get() >= 5);
        engine(46, "");
        pass(500);
        // Half the file's length in bytes is the sample count, and each sample is read as a
        // big-endian short.
        short[] samples = new short[(int) RECORD.length() / 2];
        try (DataInputStream in = new DataInputStream(new FileInputStream(RECORD))) {
            for (int i = 0; i < samples.length; i++) {
                samples[i] = in.readShort();
            }
        }
        return samples;
    }

    /** The tone's frequency in the recording, from its zero crossings. */
    private static double frequency(short[] samples) {
        int crossings = 0;
        for (int i = 1; i < samples.length; i++) {
            // A sign change between neighbouring samples counts as one crossing.
            if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                crossings++;
            }
        }
        // There are two crossings per cycle: 11025 samples of a 440 Hz tone hold about 880
        // crossings, and 880 / 2 * 11025 / 11025 gives 440.
        return crossings / 2.0 * RATE / samples.length;
    }

    @Test
    public void record45WritesTheMicrophoneThroughSoundTouchUntil46() throws IOException {
        grant();
        microphone(read -> VOICE);
        short[] samples = record("1,1,1");
        int recorded = reads.get();
        // More than 3307 samples, over 0.3 s at RATE, after roughly five reads.
        assertTrue(samples.length > 3 * RATE / 10);
        assertEquals(440, frequency(samples), 20);
        // No further reads during 300 ms show that action 46 ended the reading, and the file holds
        // exactly two bytes per sample read back.
        pass(300);
        assertEquals(recorded, reads.get());
        assertEquals(2 * samples.length, RECORD.length());
    }

    @Test
    public void outputDiffersFromInputWhenPitchOrTempoIsNotOne() throws IOException {
        grant();
        microphone(read -> VOICE);
        // Pitch 1.5 raises the tone to 660 Hz, allowing 30 either way.
        assertEquals(440 * 1.5, frequency(record("1,1,1.5")), 30);

        // Resetting the counter makes reads.get() count only the second recording's reads.
        reads.set(0);
        short[] slower = record("0.5,1,1");
        assertEquals(440, frequency(slower), 20);
        // Tempo 0.5 keeps 440 Hz but stretches time: the output must exceed 1.5 times the input
        // samples, which is the read count times 1102.5.
        assertTrue(slower.length > 1.5 * reads.get() * RATE / 10);
    }

    @Test
    public void play47SendsStartedThenStoped() throws IOException {
        grant();
        microphone(read -> VOICE);
        record("1,1,1");
        engine(47, "1");
        // started arrives during engine's looper drain; stoped comes only after PhoneSpeaker has
        // spent the sound's real duration.
        assertEquals(List.of("-1 started"), heard());
        until(() -> heard().size() == 2);
        assertEquals(List.of("-1 started", "-1 stoped"), heard());
    }

    @Test
    public void stop48WithZeroEndsPlaybackWithoutAnEvent() throws IOException {
        grant();
        microphone(read -> VOICE);
        // Tempo 0.5 makes the playback long enough to still be running when 48 arrives 200 ms in.
        record("0.5,1,1");
        engine(47, "1");
        pass(200);
        engine(48, "0");
        // A full second later there is still no stoped event, so stopping with 0 is silent.
        pass(1000);
        assertEquals(List.of("-1 started"), heard());
    }

    @Test
    public void autoPlayStopsAfterVoiceThenQuietAndPlaysBack() {
        grant();
        // Five loud reads come first, then quiet ones; with the fourth field 1 the module stops by
        // itself and plays back, with no 46 or 47 sent.
        microphone(read -> read < 5 ? VOICE : QUIET_ROOM);
        engine(45, "1,1,1.5,1,1");
        until(() -> heard().size() == 2);
        assertEquals(List.of("-1 started", "-1 stoped"), heard());
        // Fewer than 15 reads means the stop came within about a second of the voice ending.
        assertTrue(reads.get() < 15);
        assertTrue(RECORD.length() > 0);
    }

    @Test
    public void autoPlayStopsAfterVoiceThenSilence() {
        grant();
        microphone(read -> read < 5 ? VOICE : 0);
        engine(45, "1,1,1,1,1");
        until(() -> heard().size() == 2);
        assertTrue(reads.get() < 15);
    }

    @Test
    public void stopThenStartAtOnceRunsOnlyTheNewRecordingAndPlayback() {
        grant();
        microphone(read -> VOICE);
        // The recording restarts right after 46. One reader at 100 ms per read gives about 10
        // reads in the next second, so fewer than 15 shows the stopped recording is not still
        // reading alongside the new one.
        engine(45, "1,1,1,0,1");
        until(() -> reads.get() >= 3);
        engine(46, "");
        engine(45, "1,1,1,0,1");
        int restarted = reads.get();
        pass(1000);
        assertTrue(reads.get() - restarted < 15);
        engine(46, "");
        pass(300);

        engine(47, "1");
        pass(600);
        // Playback is stopped after 600 ms and started again at once. The time to the third event
        // must reach the whole recording's playback time, bytes / 2 * 1000 / RATE ms, less 300 ms
        // of slack, so the stoped belongs to the new playback. The 500 ms wait then shows that the
        // stopped playback adds no event.
        engine(48, "0");
        engine(47, "1");
        long replayed = System.currentTimeMillis();
        until(() -> heard().size() == 3);
        assertTrue(System.currentTimeMillis() - replayed > RECORD.length() / 2 * 1000 / RATE - 300);
        pass(500);
        assertEquals(List.of("-1 started", "-1 started", "-1 stoped"), heard());
    }

    @Test
    public void blowCheckReportsLoudSteadyInputButNotSilence() {
        grant();
        activity = Robolectric.buildActivity(CandyCarnivalActivity.class).setup().get();
        // Quiet for the first 15 reads, about 1.5 s, then loud; with this package, action 45 with
        // an empty message starts the blow check.
        microphone(read -> read < 15 ? QUIET_ROOM : 16000);
        engine(45, "");
        pass(1000);
        // No event comes during the first second of quiet input; haveSound arrives only after read
        // 15, once the input turns loud.
        assertEquals(List.of(), heard());
        until(() -> heard().contains("-1 haveSound"));
        assertTrue(reads.get() > 15);
    }

    @Test
    public void withoutPermission45AsksAndStartsRecordingOnceGranted() {
        microphone(read -> VOICE);
        // Without RECORD_AUDIO, action 45 launches the system permission request and reads nothing
        // yet.
        engine(45, "1,1,1,0,1");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertEquals(0, reads.get());

        // The permission is granted in the shadow before the answer is delivered, matching what
        // the system would hold by then.
        grant();
        answer(request, PackageManager.PERMISSION_GRANTED);
        until(() -> reads.get() > 0);
    }

    @Test
    public void deniedShowsToastAndTheNextRequestAsksTheUserFirst() {
        microphone(read -> VOICE);
        engine(45, "1,1,1,0,1");
        answer(shadowOf(activity).getNextStartedActivityForResult(), PackageManager.PERMISSION_DENIED);
        // A denial is reported with this toast.
        assertEquals(activity.getString(R.string.failed_record_audio_permission_denied), ShadowToast.getTextOfLatestToast());

        // With the rationale flag set, the next 45 shows an explanation dialog instead of
        // requesting at once; only its positive button starts the request, and still nothing is
        // recorded.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        engine(45, "1,1,1,0,1");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, reads.get());
    }

    @Test
    public void recorderThatCannotStartShowsThePermissionDialog() {
        grant();
        // Every read fails with ERROR_INVALID_OPERATION, as a recorder that cannot start would.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        engine(45, "1,1,1,0,1");
        // The dialog may appear after engine has returned, so the test waits for it; it carries
        // the permission_denied title, and File.length is 0 whether the file is empty or absent.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.permission_denied),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, RECORD.length());
    }

    /** The system's permission dialog answers. */
    private void answer(ShadowActivity.IntentForResult request, int result) {
        // Builds the extras the system permission screen returns, names and results in matching
        // arrays, and delivers them as the result of that request; the looper drain runs the
        // module's handling.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.RECORD_AUDIO})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        shadowOf(getMainLooper()).idle();
    }
}
