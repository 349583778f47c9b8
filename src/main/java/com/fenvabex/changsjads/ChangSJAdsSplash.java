/*
 * Splash-screen Activity that shows one ad from the TTAdSdk library before opening the app's main
 * activity. onCreate initializes the SDK and waits 1.5 s before calling splashStart. splashStart
 * goes straight on when there is no slot id, splash ads are off, or the user has purchased.
 * Otherwise it loads an ad, shows its own countdown skip button, and arms a 5 s fallback. Every
 * exit path goes through gotoNextAct, where canNext acts as a two-step latch. The first call only
 * arms it, the second starts the next activity, and onPause disarms it, so an event that arrives
 * while the activity is not resumed does not navigate.
 */
package com.fenvabex.changsjads;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.SplashRulesBean;
import com.fenvabex.iap.PurchaseRule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;

public class ChangSJAdsSplash extends Activity {

    //是否第一次启动的标记
    private static final String SP_FIRST_ACTION = "is_first";
    private static final String SP_TAG = "umeng";
    // 开屏广告加载超时时间
    private long timeOut = 3000;
    /**
     * Fallback delay in ms; if no load callback arrives in time, the activity moves on anyway.
     */
    private static final long NEXT_ACTIVITY = 5000;
    //延时任务
    private Handler handler = new Handler();
    //开屏广告加载类
    private TTAdNative ttAdNative;
    /**
     * Latch for gotoNextAct. It is set by the first call, typically from onResume, and cleared by
     * onPause.
     */
    private boolean canNext;
    //开屏广告容器
    private ViewGroup container;
    //跳过按钮
    private Button bt_time;
    private CountDownTimer timer;
    private String jumpOverStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ChanSJAds.init(ModuleProvider.get().getApplication(), false);

        // splashStart runs 1.5 s after creation; onDestroy removes this if the activity dies
        // first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashStart();
            }
        }, 1500);
    }

    private void splashStart() {

        // An empty slot id or the literal "****" skips the ad entirely.
        if (TextUtils.isEmpty(ChanSJID.SPLASH_ID) || ChanSJID.SPLASH_ID.equals("****")){
            gotoNextAct();
            return;
        }

        //判断开屏广告大开关
        if(!AdManager.get().isEnableSplashAd()){
            LogUtils.D("Splash Ads is close..");
            gotoNextAct();
            return;
        }

        //判断用户是否为付费用户.
        if(PurchaseRule.getInstance().isPurchased()){
            LogUtils.D("Purchased Is Successful,Goto Next Game Activity.");
            gotoNextAct();
            return;
        }

        //设置默认开屏广告规则并读取倒计时
        SplashRulesBean splashRules = new SplashRulesBean();
        splashRules.setSplashCountdown(5);
        // Registers a default rule with a 5 s countdown. With that default in force, timeOut
        // becomes 5 * 1000L = 5000 ms.
        AdManager.get().setDefaultSplashRules(splashRules);
        timeOut = AdManager.get().getSplashRules().getSplashCountdown() * 1000L;

        container = findViewById(R.id.lin_root);
        bt_time = findViewById(R.id.bt_time);
        // Keeps the skip button above the ad view that is added to the container later.
        bt_time.bringToFront();

        jumpOverStr = "s | "+ getString(R.string.jump_str);


        timer = new CountDownTimer(timeOut, 1000) {
            //计时过程显示
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so adding 1 shows whole seconds remaining. For
                // example, 4800 ms left gives 4 + 1 = 5.
                bt_time.setText((millisUntilFinished / 1000 + 1) + jumpOverStr);
            }

            @Override
            public void onFinish() {
                gotoNextAct();
            }
        };
        // Each load callback clears the handler's queue, so this fallback fires only if loading
        // takes longer than NEXT_ACTIVITY.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.E("load splash more than 3 sec, next(). ");
                ChangSJAdsSplash.this.gotoNextAct();
            }
        }, NEXT_ACTIVITY);
        show();
        bt_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timer != null) {
                    // Cancelling the timer keeps its onFinish from calling gotoNextAct a second
                    // time after the skip.
                    timer.cancel();
                }
                gotoNextAct();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume this only arms canNext. On a return from the background, for example
        // after an ad click, it re-arms the latch so the next ad or timer event moves on.
        gotoNextAct();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the latch means a timer or ad event that fires while paused only re-arms it
        // instead of starting the next activity.
        canNext = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending splashStart and fallback runnables so neither runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        if(timer != null) {
            timer.cancel();
        }
    }

    private void gotoNextAct() {
        if (canNext) {
            // Guards against starting the next activity twice when several exit paths fire close
            // together.
            if (isFinishing()) {
                return;
            }
            GameUtils.startAppActivity(this);
            finish();
        } else {
            canNext = true;
        }
    }


    private void show() {
        ttAdNative = TTAdSdk.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ChanSJID.SPLASH_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.VERTICAL)// 设置横竖屏
                .setAdLoadType(TTAdLoadType.LOAD)//用于标注此次的广告请求用途为预加载还是实时加载
                .build();
        // The last argument is the load timeout in ms, taken from timeOut; a timeout arrives
        // through onTimeout.
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String message) {
                LogUtils.E("load splash error " + code + " > " + message);
                // The load has resolved, so the 5 s fallback is removed and gotoNextAct decides
                // what happens next.
                ChangSJAdsSplash.this.handler.removeCallbacksAndMessages(null);
                ChangSJAdsSplash.this.gotoNextAct();
            }

            @Override
            public void onTimeout() {
                LogUtils.E("load splash time out. ");
                ChangSJAdsSplash.this.handler.removeCallbacksAndMessages(null);
                ChangSJAdsSplash.this.gotoNextAct();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                LogUtils.E("tt splash loaded. ");
                ChangSJAdsSplash.this.handler.removeCallbacksAndMessages(null);

                if (ttSplashAd == null) {
                    LogUtils.E("tt splash ad is null. ");
                    gotoNextAct();
                    return;
                }

                View view = ttSplashAd.getSplashView();
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                container.addView(view);


                //设置不开启开屏广告倒计时功能以及不显示跳过按钮
                ttSplashAd.setNotAllowSdkCountdown();

                // The activity's own button and timer replace the SDK's countdown, which is turned
                // off just above.
                bt_time.setVisibility(View.VISIBLE);
                // Initial label before the first tick; with timeOut 5000 it shows 5 followed by
                // jumpOverStr.
                bt_time.setText((timeOut / 1000)+jumpOverStr);

                // When the countdown ends, onFinish leaves the splash even if the user never taps
                // skip.
                timer.start();

                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtils.D("onAdclicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {}

                    @Override
                    public void onAdSkip() {
                        // The SDK-side skip and time-over events take the same exit as the custom
                        // button.
                        gotoNextAct();
                    }

                    @Override
                    public void onAdTimeOver() {
                        LogUtils.D("onAdTimeOver");
                        gotoNextAct();
                    }
                });
            }
        }, (int) timeOut);
    }



    private void addBasicPermission(String... permissions) {
        // The three permissions checked here are fixed and do not depend on the permissions
        // argument; if all are granted, splashStart runs immediately.
        if(ContextCompat.checkSelfPermission(ChangSJAdsSplash.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ChangSJAdsSplash.this,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(ChangSJAdsSplash.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            splashStart();
            return ;
        }
        // Request code 200 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(ChangSJAdsSplash.this, permissions, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // splashStart runs whatever the user chose, since grantResults is not inspected.
                splashStart();
                break;
        }
    }
}
