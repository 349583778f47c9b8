/*
 * Checks NetworkUtils against Robolectric's ConnectivityManager. The connectivity answers follow
 * the active network's transport types. Listeners added after init hear the network being lost and
 * coming back, until they are removed. destroy unregisters the system callback.
 */
package com.fenvabex.fcm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    private final NetworkUtils utils = NetworkUtils.INSTANCE;

    @Test
    public void connectedStateFollowsTheTransport() {
        // Capabilities with no transport count as disconnected. Adding Wi-Fi makes the device
        // connected, over Wi-Fi and not cellular.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        assertFalse(utils.isInternetConnected(app));
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(utils.isInternetConnected(app));
        assertTrue(utils.isWifiConnected(app));
        assertFalse(utils.isCellularConnected(app));
    }

    @Test
    public void listenersHearChangesUntilRemovedOrDestroyed() {
        List<Boolean> heard = new ArrayList<>();
        NetworkUtils.NetworkChangeListener listener = heard::add;
        utils.initNetworkChangeListener(app);
        assertTrue(utils.isAlreadyInit());
        utils.addNetworkChangeListener(listener);
        // The callback that init registered is driven by hand: lost and then available give false
        // and then true. The lost sent after removal is not heard.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network network = cm.getActiveNetwork();
        callback.onLost(network);
        callback.onAvailable(network);
        utils.removeNetworkChangeListener(listener);
        callback.onLost(network);
        assertEquals(List.of(false, true), heard);

        // After destroy no callback remains registered with the system.
        utils.destroy(app);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
