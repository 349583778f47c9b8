/*
 * Records microphone audio into a temporary PCM file, passing each block through native SoundTouch
 * tempo, rate and pitch processing, and plays that file back. It can also sample the microphone
 * only to detect blowing. A lazily created singleton holds the shared state: the isRecording and
 * isPlaying flags that callers clear to stop the worker loops, the current worker threads those
 * loops check, and a Callback told of playback start, stop and blow events. Each start call spawns
 * one thread, and starting a recording first stops any playback. Auto mode ends recording on
 * silence and posts playback to the handler, and recorder failures show a permission dialog.
 */
package com.fenvabex.media;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.fenvabex.R;
import com.fenvabex.dialog.NormalDialogFragment;
import com.fenvabex.modules.ModuleProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static java.lang.Math.abs;
import static java.lang.Math.log10;
import static java.lang.Math.min;

/**
 * Events reach the Callback from different threads. The started event from playLastRecord comes on
 * the caller's thread. Posted events come on the handler's thread. Blow events and the stop event
 * at the end of play come on the worker thread, so implementations cannot assume the main thread.
 */
public class LBTalking {
    //region CallBack
    public interface Callback {
        void onTalkingPlayingStarted();

        void onTalkingPlayingStoped();

        void onTalkingPlayingBlowed();
    }
    //endregion

    //region 字段
    private static final int frequency = 11025;
    /**
     * The recorder, SoundTouch and AudioTrack all use this same mono 16-bit format at 11025 Hz, so
     * the file plays back at the rate it was written.
     */
    private static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    //最大录制时间
    private static final int MAX_RECORD_TIME = 10000;
    //最大声音数值
    private static final int MAX_VOLUME_DATA = 3000;

    private Callback callback = null;
    /**
     * Set by the start methods before the worker starts, so a second start call returns at once.
     * stopRecord only clears it, and the worker notices on its next loop check.
     */
    private boolean isRecording = false;
    /**
     * Cleared by stopPlaying to end the playback loop after the current sample. The play thread's
     * wrapper clears it again when play returns.
     */
    private boolean isPlaying = false;
    // The current recording and playback threads; a thread that a newer start has replaced
    // leaves its loop and neither clears the flag nor sends the stop event.
    private volatile Thread recordThread = null;
    private volatile Thread playThread = null;
    //如果是自动播放则不触发播放停止事件
    private boolean invokeStopPlayingEvent = true;

    private Activity activity;
    /**
     * Created in the constructor with the Looper of the thread that first calls getInstance, so
     * that call must come from a thread with a Looper. Every posted callback then runs on that
     * thread.
     */
    private Handler handler;
    //endregion

    //singleton
    private static LBTalking instance;

    /**
     * Not synchronized. The first call creates the one instance, whose activity and handler stay
     * fixed afterwards.
     */
    public static LBTalking getInstance() {
        if (instance == null)
            instance = new LBTalking();
        return instance;
    }

    private LBTalking() {
        // Dialogs from the worker threads are shown on this activity, taken once at first use.
        activity = ModuleProvider.get().getActivity();
        handler = new Handler();
        // SoundTouch is set up with the recorder's sample rate. Then any file left from an earlier
        // run is deleted, so playLastRecord before a new recording finds no file.
        initSoundTouch(frequency);

        // audio system
        removeLastRecord();
    }

    /**
     * tempo, rate and pitch are passed to every SoundTouch call. With autoCheckAndPlay, the worker
     * stops by itself on silence and posts playLastRecord. Any playback in progress is stopped
     * first, without a stop event.
     */
    public void startRecord(final float tempo,
                            final float rate,
                            final float pitch,
                            final boolean autoCheckAndPlay, final float autoPlayRate) {
        if (isRecording)
            return;

        stopPlaying(false);

        // Set on the calling thread rather than inside the worker, so a repeat call made before
        // the worker runs is already rejected.
        isRecording = true;
        recordThread = new Thread(() -> {
            record(tempo, rate, pitch, autoCheckAndPlay, autoPlayRate);
            // Cleared after the worker returns, unless a newer startRecord has replaced this thread
            // and the flag is now the new recording's.
            if (recordThread == Thread.currentThread())
                isRecording = false;
        });
        recordThread.start();
    }

    /**
     * Reads the microphone only to detect blowing and writes nothing to the file, so
     * playLastRecord still plays the previous recording.
     */
    public void startRecordForBlowCheck() {
        if (isRecording)
            return;

        stopPlaying(false);

        isRecording = true;
        recordThread = new Thread(() -> {
            recordForBlowCheck();
            if (recordThread == Thread.currentThread())
                isRecording = false;
        });
        recordThread.start();
    }

    /**
     * Only clears the flag. The worker finishes its current read, leaves its loop and releases the
     * recorder and file itself, so both may still be open when this returns.
     */
    public void stopRecord() {
        if (!isRecording)
            return;

        isRecording = false;
    }

    /**
     * The started event fires on the caller's thread before the play thread exists.
     * invokeStopPlayingEvent is reset to true so that an earlier stopPlaying(false) does not
     * silence this playback's stop event.
     */
    public void playLastRecord(float volume) {
        //正在播放则忽略
        if (isPlaying)
            return;

        isPlaying = true;

        invokeStopPlayingEvent = true;

        doEventOnPlayingStarted();

        playThread = new Thread(() -> {
            play();
            if (playThread == Thread.currentThread())
                isPlaying = false;
        });
        playThread.start();
    }

    /**
     * With bEvent true and nothing playing, the stop event is sent at once. With bEvent true
     * during playback, the play thread sends it when its loop ends. With false, this playback
     * sends no stop event.
     */
    public void stopPlaying(boolean bEvent) {
        invokeStopPlayingEvent = bEvent;

        // 如果是不等播放停止就需要回调了
        if (bEvent && !isPlaying)
            doEventOnPlayingStoped();

        //告诉正在播放的就停了吧，因为状态肯定在此时不是播放状态了
        isPlaying = false;
    }

    /**
     * 重复录音时将上次的录音删除
     */
    private void removeLastRecord() {
        String path = getRecordTempFileName();
        File fFileName = new File(path);
        if (fFileName.exists())
            fFileName.delete();
    }

    //region 事件
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void doEventOnPlayingStoped() {
        if (callback != null)
            callback.onTalkingPlayingStoped();
    }

    private void doEventOnPlayingStarted() {
        if (callback != null)
            callback.onTalkingPlayingStarted();
    }

    private void doEventOnPlayingBlow() {
        if (callback != null)
            callback.onTalkingPlayingBlowed();
    }
    //endregion

    //region 独立线程方法：录制播放

    /**
     * 获取有权读写的临时文件路径
     */
    private String getRecordTempFileName() {
        try {
            // The temp file only locates the temp directory and is deleted at once; the path is
            // the same on every call, so each new recording replaces the last one.
            File tempFile = File.createTempFile("tempfile", null);
            tempFile.delete();
            return tempFile.getParent() + "/" + "_lbTalking.pcm";
        } catch (IOException e) {
            // If no temp file can be created, the same file name is used at the root of external
            // storage.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "_lbTalking.pcm";
        }
    }

    /**
     * 录制，产生文件保存在包下
     */
    private void record(float tempo, float rate, float pitch, boolean autoCheckAndPlay, float autoPlayRate) {
        Log.d("WJUtils_J", "record start.");

        DataOutputStream dos = null;
        AudioRecord audioRecord = null;

        // Any earlier recording is removed and an empty file is created. If creation fails, the
        // method returns and the thread wrapper still clears isRecording.
        String path = getRecordTempFileName();
        File fFileName = new File(path);
        if (fFileName.exists())
            fFileName.delete();
        try {
            fFileName.createNewFile();
        } catch (IOException e) {
            Log.d("WJUtils_J", "record:" + e.getMessage());
            return;
        }

        try {
            OutputStream os = new FileOutputStream(fFileName);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            dos = new DataOutputStream(bos);

            // Each read block is five times the minimum recorder buffer. The SoundTouch output
            // array gets seven times and passes that as its capacity, leaving room for output
            // longer than the input block.
            final int minBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
            final int bufferSizeInBytes = minBufferSize * 5;
            //for soundtouch
            final int soundTouchBufferSize = minBufferSize * 7;

            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    frequency,
                    channelConfiguration,
                    audioEncoding,
                    bufferSizeInBytes);

            final short[] buffer = new short[bufferSizeInBytes];
            //for soundtouch
            final short[] soundTouchBuffer = new short[soundTouchBufferSize];

            audioRecord.startRecording();
            // If the recorder fails to start, the permission dialog is shown and the stop event is
            // posted one second later. The finally block still releases the recorder and closes
            // the file.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                NormalDialogFragment.showDialog(activity, activity.getString(R.string.permission_denied),
                        activity.getString(R.string.ok_button_text));

                stopRecord();

                //调用停止回调
                handler.postDelayed(() -> {
                    Log.d("WJUtils_J", "invoke stoped callback.");
                    doEventOnPlayingStoped();
                }, 1000);

                return;
            }

            int iReadBufferSize = 0;
            long lStartTime = System.currentTimeMillis();
            long lEndTime = System.currentTimeMillis();

            int hasVoice = 0;
            // The loop ends on stopRecord, when a newer recording thread replaces this one, on a
            // read error, or after silence in auto mode.
            while (isRecording && recordThread == Thread.currentThread()) {

                //读取buffer，然后进行SoundTouch处理
                iReadBufferSize = audioRecord.read(buffer, 0, bufferSizeInBytes);
                // A negative count is an AudioRecord error code. It stays in iReadBufferSize for
                // the error handling after the loop.
                if (iReadBufferSize < 0)
                    break;

                //call soundtouch
                int iSizeAfterSoundTouch = callSoundTouch(buffer, iReadBufferSize, soundTouchBuffer, soundTouchBufferSize, tempo, rate, pitch);
                //write to file.
                for (int i = 0; i < iSizeAfterSoundTouch; i++) {
                    // DataOutputStream writes each sample big-endian, the same order readShort
                    // expects in play.
                    dos.writeShort(soundTouchBuffer[i]);
                }

                if (autoCheckAndPlay) {
                    float fVolume = 0.f;
                    for (int i = 0; i < iReadBufferSize; i += 2) {
                        int v = buffer[i] | buffer[i + 1] << 8;
                        fVolume += 1.f * abs(v) / iReadBufferSize;
                    }
                    //设置一个底线去除噪音
                    float fDb = (float) (10 * log10((fVolume * fVolume) / 32767 / 32767));

                    // fDb works out to 20·log10(fVolume/32767), so fVolume of 32767 gives 0 dB,
                    // and passing 10 dB needs fVolume above about 103,600. Loud blocks after
                    // MAX_RECORD_TIME (10 s) count as silent, so the recording then ends within
                    // 500 ms.
                    if (fDb > 10.f && (System.currentTimeMillis() - lStartTime) < MAX_RECORD_TIME) {
                        lEndTime = System.currentTimeMillis();
                        hasVoice = 1;
                    } else {
                        //开始录制之后等待有声音，如果超时则停止录制
                        long lTimeTotalLimit = 3 * 1000;//无声音的最大等待时间
                        if (hasVoice != 0) {
                            lTimeTotalLimit = 500;//有声音之后，判断是否还有声音的最大等待时间
                        }
                        // Before any loud block, lEndTime is still the start time, so pure silence
                        // ends the recording 3 s after it began. Once voice is heard, 500 ms
                        // without a loud block ends it; for example, voice until 1.2 s stops the
                        // recording at about 1.7 s.
                        if ((System.currentTimeMillis() - lEndTime) > lTimeTotalLimit) {
                            //无声音超时，自动停止
                            Log.d("WJUtils_J", "auto stop record.");
                            // The flag is cleared now and playback is posted 200 ms later on the
                            // handler's thread. The break leaves the loop so that finally closes
                            // the file and releases the recorder.
                            stopRecord();

                            //开始播放
                            handler.postDelayed(() -> {
                                Log.d("WJUtils_J", "auto play.");
                                playLastRecord(autoPlayRate);
                            }, 200);

                            break;
                        }
                    }
                }
            }

            // 仅在读取出错时处理
            if (iReadBufferSize < 0) {
                // Only ERROR_INVALID_OPERATION brings up the permission dialog; other error codes
                // are only logged.
                if (AudioRecord.ERROR_INVALID_OPERATION == iReadBufferSize) {
                    NormalDialogFragment.showDialog(activity, activity.getString(R.string.permission_denied),
                            activity.getString(R.string.ok_button_text));
                }

                Log.d("WJUtils_J", "audiorecord read error:" + iReadBufferSize);
                stopRecord();

                //不自动播放，依次调用开始和停止回调
                if (autoCheckAndPlay) {
                    // The started and stopped events are posted 200 ms and 1000 ms later, so the
                    // caller still sees a start and stop pair although no playback follows.
                    handler.postDelayed(() -> {
                        Log.d("WJUtils_J", "don't autoplay, invoke started callback.");
                        doEventOnPlayingStarted();
                    }, 200);
                    handler.postDelayed(() -> {
                        Log.d("WJUtils_J", "invoke stoped callback.");
                        doEventOnPlayingStoped();
                    }, 1000);
                }
            }
            Log.d("WJUtils_J", "record end.");
        } catch (Throwable t) {
            // Any throwable, including one from the AudioRecord constructor or a write, is
            // reported with the permission dialog, and no stop event is sent.
            NormalDialogFragment.showDialog(activity, activity.getString(R.string.permission_denied),
                    activity.getString(R.string.ok_button_text));

            Log.d("WJUtils_J", "record error(no permission?):" + t.getMessage());
        } finally {
            // Runs on every exit, including the early return after a failed start, so the recorder
            // is stopped and released and the file stream is closed.
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (Exception ignored) {
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 播放由录制所产生的文件
     */
    private void play() {
        Log.d("WJUtils_J", "play start.");
        File file = new File(getRecordTempFileName());
        // With no recording file, play returns without a stop event. The thread wrapper still
        // clears isPlaying.
        if (!file.exists()) {
            Log.d("WJUtils_J", "file not exists.");
            return;
        }

        // The read array holds one minimum-buffer count of samples. The AudioTrack stream buffer
        // is twenty times that size in bytes.
        final int buffSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
        final int streamSize = buffSize * 20;
        short[] buffer = new short[buffSize];

        try {
            InputStream is = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            DataInputStream dis = new DataInputStream(bis);
            int len = 0;
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfiguration,
                    audioEncoding, streamSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
            // Ends early when stopPlaying clears isPlaying or a newer playLastRecord replaces this
            // thread; a partly filled buffer is flushed when the file runs out.
            while (isPlaying && playThread == Thread.currentThread() && dis.available() > 0) {
                buffer[len++] = dis.readShort();
                if (len == buffSize || dis.available() == 0) {
                    audioTrack.write(buffer, 0, len);
                    len = 0;
                }
            }

            // When the loop ends early on a stop request, the file and track are still closed and
            // released here.
            dis.close();
            audioTrack.stop();
            audioTrack.release();
            Log.d("WJUtils_J", "play stoped.");
        } catch (Throwable t) {
            Log.e("WJUtils_J", "play error:" + t.getMessage());
        }

        // Sent after a finished or a failed playback alike.
        if (invokeStopPlayingEvent && playThread == Thread.currentThread())
            doEventOnPlayingStoped();
    }

    /**
     * 录制并检测吹气
     */
    private void recordForBlowCheck() {
        Log.d("WJUtils_J", "record start for blow check.");

        AudioRecord audioRecord = null;

        try {
            // A block of only the minimum buffer size is read each time, with no output file and
            // no SoundTouch processing.
            final int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);

            final double SMOOTHING_FACTOR = 0.05f;
            double lowPassResults = 0;
            final float AMP_THRESHOLD = 0.1f;

            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    frequency,
                    channelConfiguration,
                    audioEncoding,
                    bufferSize);

            final short[] buffer = new short[bufferSize];

            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                NormalDialogFragment.showDialog(activity, activity.getString(R.string.permission_denied),
                        activity.getString(R.string.ok_button_text));

                stopRecord();

                //调用停止回调
                handler.postDelayed(() -> {
                    Log.d("WJUtils_J", "invoke stoped callback.");
                    doEventOnPlayingStoped();
                }, 1000);

                return;
            }

            int iReadBufferSize = 0;
            while (isRecording && recordThread == Thread.currentThread()) {
                iReadBufferSize = audioRecord.read(buffer, 0, bufferSize);
                if (iReadBufferSize < 0)
                    break;

                long sumForChannel = 0;
                for (int i = 0; i < bufferSize; i++) {
                    sumForChannel += buffer[i] * buffer[i];
                }
                // The mean square sample is divided by 10000, halved, capped at MAX_VOLUME_DATA
                // and scaled to 0..1. For example, a mean square of 6,020,000 gives 602, then 301,
                // then about 0.1003, just above AMP_THRESHOLD.
                int averageAmp = (int) (((float) sumForChannel) / iReadBufferSize);
                averageAmp = abs(averageAmp / 10000);
                averageAmp = min(averageAmp >> 1, MAX_VOLUME_DATA);
                double averagePowerForChannel = (float) averageAmp / MAX_VOLUME_DATA;
                // A low-pass filter with factor 0.05. Under a steady power p, the filtered value
                // after n blocks is p·(1−0.95^n), so even at full power 1.0 it first passes 0.1 on
                // the third block (0.05, 0.0975, 0.1426).
                lowPassResults = SMOOTHING_FACTOR * averagePowerForChannel + (1 - SMOOTHING_FACTOR) * lowPassResults;
                // A blow needs both the current block and the smoothed value above the threshold.
                // The event fires once per qualifying block, so a long blow sends many events from
                // this worker thread.
                if (averagePowerForChannel > AMP_THRESHOLD && lowPassResults > AMP_THRESHOLD) {
                    Log.d("WJUtils_J",
                            "|BLOW| averagePowerForChannel:" + averagePowerForChannel + "  lowPassResults值:" + lowPassResults + ", buffersize:" + bufferSize);

                    doEventOnPlayingBlow();
                } else if (averagePowerForChannel > AMP_THRESHOLD) {
                    Log.d("WJUtils_J",
                            "averagePowerForChannel:" + averagePowerForChannel + "  lowPassResults值:" + lowPassResults + ", buffersize:" + bufferSize);
                }
            }

            // 仅在读取出错时处理
            if (iReadBufferSize < 0) {
                if (AudioRecord.ERROR_INVALID_OPERATION == iReadBufferSize) {
                    NormalDialogFragment.showDialog(activity, activity.getString(R.string.permission_denied),
                            activity.getString(R.string.ok_button_text));
                }

                Log.d("WJUtils_J", "audiorecord read error:" + iReadBufferSize);
                // Unlike record, this path always posts the stop event after a read error, since
                // there is no auto mode here.
                stopRecord();

                //调用停止回调
                handler.postDelayed(() -> {
                    Log.d("WJUtils_J", "invoke stoped callback.");
                    doEventOnPlayingStoped();
                }, 1000);
            }
            Log.d("WJUtils_J", "record end.");
        } catch (Throwable t) {
            NormalDialogFragment.showDialog(activity, activity.getString(R.string.permission_denied),
                    activity.getString(R.string.ok_button_text));

            Log.d("WJUtils_J", "record error(no permission?):" + t.getMessage());
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 调用SoundTouch处理音频
     *
     * @return 写入outBuffer的样本数
     */
    private static native int callSoundTouch(final short[] inBuffer, final int iSize, short[] outBuffer, final int iBufferCapability, final float tempo, final float rate, final float pitch);

    private static native void initSoundTouch(final int iSampleRate);

    private static native String getVersionString();
    //endregion

    static {
        // The native library loads when the class is first initialized, before the constructor
        // calls initSoundTouch. If the library is missing, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("soundtouch");
    }
}
