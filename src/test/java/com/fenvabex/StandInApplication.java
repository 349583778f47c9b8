package com.fenvabex;

import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.stubs.server.GameServer;

import java.io.IOException;

import wj.utils.WJUtils;

/**
 * The app as it starts under test: MyApplication, with the game's servers answered by the
 * stand-in on 127.0.0.1 before the app's first request.
 */
public class StandInApplication extends MyApplication {

    public static GameServer server;

    @Override
    public void onCreate() {
        try {
            // The server is static, so it is started only once and every later app instance in the
            // run reuses it.
            if (server == null) {
                server = new GameServer().start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        HttpUtils.initClient(new HttpUtils.ClientBuilder().addInterceptor(server.interceptor()));
        // a new process: no modules from an earlier test's app
        ModuleProvider.get().recycle();
        super.onCreate();
        // Set after super.onCreate, so the tag Engine.heard looks for is 0 whatever startup left.
        WJUtils.tag = 0;
    }
}
