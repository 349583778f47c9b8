/*
 * Contract each game module implements: two entry points for messages from the game by id and
 * body, one fire-and-forget and one returning a reply. It also has a hook for each application and
 * activity lifecycle event, for activity and permission results, and for configuration changes.
 */
package com.fenvabex.modules;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * 游戏模块：接收游戏发来的消息，并跟随 Application 与 AppActivity 的生命周期
 */
public interface IModule {

    void onReceiveCppMessage(int id, String body);

    /**
     * @return 回复给游戏的内容；null 表示本模块不处理该消息
     */
    String onReceiveCppMessageAndReturn(int id, String body);

    void onApplicationCreate();

    void onActivityCreate();

    void onActivityResume();

    void onActivityPause();

    void onActivityDestroy();

    void onRestart();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onTerminate();

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
