// Stand-in for the test-server connection library (a developer tool outside this project): what
// the connection tells the app.
package com.fenvabex.libgametest;

public interface ServiceConnectionListener {
    void onConnected();

    void onConnectFailed();
}
