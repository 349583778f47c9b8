/*
 * Hosts the game screen and passes Android lifecycle callbacks to every game module from
 * ModuleProvider, in the order getGameModules returns them. onCreate registers the activity with
 * ModuleProvider before any module gets onActivityCreate, so modules can reach it from then on.
 * Moves to the background and foreground go to the native side through WJUtils rather than to
 * modules: onStop reports background, and onRestart reports foreground before telling modules.
 */
package com.fenvabex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.view.CopyrightView;

import wj.utils.WJUtils;

/**
 * 游戏的 Activity：内容是代表游戏画面的 FrameLayout，其上是 SDK 视图的容器 sdk_frame；
 * 生命周期转给各个游戏模块
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById call below; before the layout is set, sdk_frame is not
        // found and null is returned.
        setContentView(R.layout.activity_app);
        ModuleProvider.get().activity = this;
        // 启动时的著作权页盖在游戏上，至少显示其最短时间后移除
        CopyrightView copyrightView = new CopyrightView(this, findViewById(R.id.sdk_frame));
        copyrightView.show();
        copyrightView.hide();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop caused by a configuration change such as rotation is not a real move to the
        // background, so it is not reported.
        if (!isChangingConfigurations()) {
            WJUtils.sendMessageToCpp(WJUtils._UNITY_ACTION_VOID_APP_ENTER_BACKGROUND, "");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Foreground is reported before modules get onRestart; onRestart runs only after a stop,
        // so a first launch sends no foreground message.
        WJUtils.sendMessageToCpp(WJUtils._UNITY_ACTION_VOID_APP_ENTER_FOREGROUND, "");
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onRestart();
        }
    }

    @Override
    protected void onDestroy() {
        // Modules are notified before super.onDestroy so they can release what they hold while the
        // activity is still being torn down.
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
