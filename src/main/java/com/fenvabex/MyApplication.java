/*
 * Application entry point: registers itself with ModuleProvider, runs the PPManager, MdidSupport,
 * ReviewFeatureControl and AppHelper initializers, then builds the game modules named in
 * GAME_MODULES and calls onApplicationCreate on each. It also serves as the WorkManager
 * configuration provider and exposes the channel, version name, version code and a main-thread
 * Handler.
 */
package com.fenvabex;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Configuration;

import com.fenvabex.channels.Channels;
import com.fenvabex.mdidsupport.MdidSupport;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.privacypolicy.PPManager;
import com.fenvabex.utils.AppHelper;

import wj.utils.ReviewFeatureControl;

public class MyApplication extends Application implements Configuration.Provider {

    /**
     * 本应用的游戏模块，按类名创建
     */
    private static final String[] GAME_MODULES = {
            "com.fenvabex.modules.TalkingModule",
            "com.fenvabex.fcm.AuthFcmModule",
            "com.fenvabex.toutiaoortap.ChuanGameAdsModule",
            "com.fenvabex.modules.MoreGameModule",
    };

    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        ModuleProvider.get().application = this;

        PPManager.INSTANCE.init(this);
        MdidSupport.init(this);
        ReviewFeatureControl.getControlParam(this);
        AppHelper.init(this);

        // Each name goes to getGameModule in array order, and sortModulesMap runs after all are
        // built, so no module gets onApplicationCreate before the full set exists.
        for (String module : GAME_MODULES) {
            ModuleProvider.get().getGameModule(module);
        }
        ModuleProvider.get().sortModulesMap();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onApplicationCreate();
        }
    }

    @Override
    public void onTerminate() {
        // Modules get onTerminate before super; Android calls onTerminate only in emulated
        // processes, not on real devices.
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onTerminate();
        }
        super.onTerminate();
    }

    /**
     * 库的 manifest 未合并，WorkManager 由此按需初始化
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        // An empty Builder gives WorkManager its default settings when it initializes on first
        // use.
        return new Configuration.Builder().build();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public String getCurrentChannel() {
        return Channels.getCurrentChannel();
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    public int getVersionCode() {
        // The cast keeps only the low 32 bits of the long code, whose upper half holds
        // versionCodeMajor; getLongVersionCode needs API 28.
        return (int) getPackageInfo().getLongVersionCode();
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail, so the checked exception
            // is wrapped unchecked instead of passed to callers.
            throw new IllegalStateException(e);
        }
    }
}
