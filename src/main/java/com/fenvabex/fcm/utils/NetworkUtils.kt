/*
 * Tracks connectivity and answers one-off queries about the active network.
 * initNetworkChangeListener registers either a default-network callback (API 24+) or a
 * CONNECTIVITY_ACTION receiver. Both push a connected or disconnected boolean to every listener in
 * the shared list. destroy clears that list and unregisters whichever one was registered.
 * Listeners may be added before or after init, and the isXConnected methods read
 * ConnectivityManager directly without needing init.
 */
package com.fenvabex.fcm.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.Parcelable
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

object NetworkUtils {

    /**
     * Callbacks run on a system thread, so the list is copy-on-write: a notification iterates a
     * snapshot while listeners are added or removed.
     */
    private val listeners = CopyOnWriteArrayList<NetworkChangeListener>()
    /**
     * Set after registration and read by destroy to decide whether anything must be unregistered.
     */
    private var alreadyInit = false

    /**
     * As a default-network callback, onAvailable reports true when a default network appears, and
     * onLost reports false when it goes.
     */
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            listeners.forEach { it.onChange(true) }
        }

        override fun onLost(network: Network) {
            listeners.forEach { it.onChange(false) }
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
                Log.d("WJUtilsNetwork", "Network broad receiver receive message.")
                @Suppress("DEPRECATION") val currentState =
                    intent?.getParcelableExtra<Parcelable>(ConnectivityManager.EXTRA_NETWORK_INFO) as? NetworkInfo
                // Connected only when the NetworkInfo extra is present, in state CONNECTED and
                // available; a missing extra gives false.
                val isConnected = (currentState?.state ?: null) == NetworkInfo.State.CONNECTED
                        && currentState!!.isAvailable
                listeners.forEach { it.onChange(isConnected) }
            }
        }
    }

    fun isAlreadyInit(): Boolean = alreadyInit

    /**
     * The SDK branch here must match the one in destroy, so the same callback or receiver object
     * gets unregistered.
     */
    fun initNetworkChangeListener(context: Context) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // 注册网络变化监听
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager.registerDefaultNetworkCallback(callback)
        } else {
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(receiver, intentFilter)
        }
        alreadyInit = true
    }

    /**
     * 是否联网
     */
    fun isInternetConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork ?: return false
            val capabilities: NetworkCapabilities = cm.getNetworkCapabilities(network) ?: return false
            // Only Wi-Fi, cellular, Ethernet or Bluetooth transports count. No active network, no
            // capabilities or any other transport gives false, and reachability of the internet
            // itself is not checked.
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                else -> false
            }
        } else {
            // Before API 23 the deprecated NetworkInfo reports the connection state.
            return cm.activeNetworkInfo?.isConnected ?: false
        }
    }

    /**
     * 是否通过 wifi 联网
     */
    fun isWifiConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork
            val capabilities: NetworkCapabilities? = cm.getNetworkCapabilities(network)
            // A null capabilities object, as when no network is active, gives false.
            return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
        } else {
            val info = cm.activeNetworkInfo
            // Before API 23 only the active network's type is compared, without its connected
            // state.
            @Suppress("DEPRECATION")
            return info != null && ConnectivityManager.TYPE_WIFI == info.type
        }
    }

    /**
     * 是否通过蜂窝网络联网
     */
    fun isCellularConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork
            val capabilities: NetworkCapabilities? = cm.getNetworkCapabilities(network)
            return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ?: false
        } else {
            val info = cm.activeNetworkInfo
            @Suppress("DEPRECATION")
            return info != null && info.type == ConnectivityManager.TYPE_MOBILE
        }
    }

    /**
     * 添加网络切换监听器
     */
    fun addNetworkChangeListener(listener: NetworkChangeListener) {
        listeners.add(listener)
    }

    /**
     * 移除网络切换监听器
     */
    fun removeNetworkChangeListener(listener: NetworkChangeListener) {
        listeners.remove(listener)
    }

    /**
     * 销毁上下文属性、注册在系统服务的监听器
     */
    fun destroy(context: Context?) {
        // Listeners are cleared first, so they are dropped even if unregistering later throws.
        listeners.clear()
        try {
            if (alreadyInit) {
                // A null context skips unregistering silently; any exception from unregistering is
                // printed and swallowed.
                val cm: ConnectivityManager? = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cm?.unregisterNetworkCallback(callback)
                } else {
                    context?.unregisterReceiver(receiver)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 联网变更监听器
     */
    interface NetworkChangeListener {
        /**
         * active is true when a network became available or connected, and false when it was lost
         * or disconnected.
         */
        fun onChange(active: Boolean)
    }
}
