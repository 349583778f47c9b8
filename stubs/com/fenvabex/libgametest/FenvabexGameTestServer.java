// Stand-in for the test-server connection library (a developer tool outside this project): connect
// reports on the main thread that it is connected. The test flags are off unless a test or a tester
// turns them on through the public fields.
package com.fenvabex.libgametest;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class FenvabexGameTestServer {
    public static boolean admobTestId;
    public static boolean adIdsDialog;
    public static boolean huaweiIapTest;
    public static String huaweiIapTestAmount = "";

    private static boolean connected;

    public static boolean isConnected() {
        return connected;
    }

    public static void connect(Activity activity, ServiceConnectionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            listener.onConnected();
        });
    }

    public static void disConnect(Activity activity) {
        connected = false;
    }

    public static boolean enableAdmobTestId() {
        return admobTestId;
    }

    public static boolean enableAdIdsDialog() {
        return adIdsDialog;
    }

    public static boolean enableHuaweiIapTest() {
        return huaweiIapTest;
    }

    public static String getHuaweiIAPTestAmount() {
        return huaweiIapTestAmount;
    }
}
