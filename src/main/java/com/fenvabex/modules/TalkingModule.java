/*
 * Routes native messages to the LBTalking recorder: start and stop recording, play the last
 * recording with a float parsed from the message, and stop playback. Starting a recording first
 * checks the RECORD_AUDIO permission. If it is missing, the code requests it and, once granted,
 * retries with the same message; a denial shows a toast instead. Each start installs a callback
 * that reports playback start, stop and detected sound to native code as strings on id -1. One
 * package name selects blow-check recording, and every other package parses five comma-separated
 * parameters. mActivity is taken from ModuleProvider in onActivityCreate.
 */
package com.fenvabex.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.fenvabex.R;
import com.fenvabex.media.LBTalking;
import com.fenvabex.utils.ToastUtils;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.RuntimeDefaultRationale;

import java.util.List;

import wj.utils.WJUtils;

public class TalkingModule implements IModule {

    /**
     * Captured in onActivityCreate and used for the permission check and the package name.
     */
    private Activity mActivity;

    @Override
    public void onReceiveCppMessage(int id, final String message) {
        switch (id) {
            case WJUtils.ACTION_VOID_CALLBACK_TALKING_START_RECORD:
                talkingStartRecord(message);
                break;
            case WJUtils.ACTION_VOID_TALKING_STOP_RECORD:
                LBTalking.getInstance().stopRecord();
                break;
            case WJUtils.ACTION_VOID_CALLBACK_TALKING_START_PLAY:
                // The message must parse as a float, or Float.parseFloat throws
                // NumberFormatException.
                LBTalking.getInstance().playLastRecord(Float.parseFloat(message));
                break;
            case WJUtils.ACTION_VOID_TALKING_STOP_PLAYING:
                // Any text other than exactly "0" passes true, including an empty string.
                LBTalking.getInstance().stopPlaying((!message.equals("0")));
                break;
            default:
                break;
        }
    }

    @Override
    public String onReceiveCppMessageAndReturn(int id, String message) {
        return null;
    }

    @Override
    public void onActivityCreate() {

        mActivity = ModuleProvider.get().getActivity();
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onApplicationCreate() {

    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    private void talkingStartRecord(final String message) {

        if (!PermissionUtils.hasPermissions(mActivity, Manifest.permission.RECORD_AUDIO)) {
            // Requests the permission and returns at once; on grant, the same method runs again
            // with the original message and now passes this check, so recording starts only after
            // permission is held.
            PermissionUtils.with(mActivity)
                    .runtime()
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .rationale(new RuntimeDefaultRationale())
                    .onDenied((List<String> permissions) ->
                            ToastUtils.show(R.string.failed_record_audio_permission_denied)
                    )
                    .onGranted(permissions -> TalkingModule.this.talkingStartRecord(message))
                    .start();
            return;
        }

        // Installed on every start, replacing any earlier callback; the native side receives these
        // fixed strings with id -1.
        LBTalking.getInstance().setCallback(new LBTalking.Callback() {
            @Override
            public void onTalkingPlayingStarted() {

                WJUtils.sendMessageToCpp(-1, "started");
            }

            @Override
            public void onTalkingPlayingStoped() {

                WJUtils.sendMessageToCpp(-1, "stoped");
            }

            @Override
            public void onTalkingPlayingBlowed() {

                WJUtils.sendMessageToCpp(-1, "haveSound");
            }
        });

        // A package name containing this id uses blow-check recording and ignores the message
        // contents.
        if (mActivity.getPackageName().contains("com.fenvabex.candycarnival")) {
            LBTalking.getInstance().startRecordForBlowCheck();
        } else {

            // The message carries five fields in order; for example "0.1,0.5,2,1,30" gives noise
            // 0.1, sound 0.5, ratio 2, mute on and maximum duration 30.
            String[] param = message.split(",");

            if (param.length > 0) {

                float noiseThreshold = Float.parseFloat(param[0]);
                float soundThreshold = Float.parseFloat(param[1]);
                float amplificationRatio = Float.parseFloat(param[2]);
                // Only the exact text "1" turns mute on.
                boolean bMute = param[3].equals("1");
                float maxDuration = Float.parseFloat(param[4]);

                LBTalking.getInstance().startRecord(
                        noiseThreshold,
                        soundThreshold,
                        amplificationRatio,
                        bMute,
                        maxDuration
                );
            }
        }
    }
}
