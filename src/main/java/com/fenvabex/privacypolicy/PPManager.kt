/*
 * Keeps the user's privacy-policy answer as one of three int codes, held both in an in-memory
 * field and in a private SharedPreferences file. init copies the stored code into memory, so
 * getStatus and alreadyAuthorized report POLICY_UNKNOWN until it has run. update writes both
 * copies and then notifies every registered callback. A separate flag lets the host skip the
 * consent screen entirely.
 */
package com.fenvabex.privacypolicy

import android.content.Context
import android.content.SharedPreferences

object PPManager {
    private const val KEY_STATUS = "privacy_policy_status"
    private var moduleDisabled: Boolean = false
    fun disablePrivacyModule() {
        moduleDisabled = true
    }

    internal fun isModuleDisabled() = moduleDisabled

    const val POLICY_UNKNOWN = 0
    const val POLICY_GRANTED = 1
    const val POLICY_DENIED = 2
    private var status: Int = POLICY_UNKNOWN

    @JvmStatic
    fun getStatus() = status

    @JvmStatic
    fun alreadyAuthorized() = status == POLICY_GRANTED

    fun init(context: Context) {
        // A missing key yields POLICY_UNKNOWN, so a fresh install starts undecided.
        status = getSharePreference(context).getInt(KEY_STATUS, POLICY_UNKNOWN)
    }

    private var callbacks: MutableSet<Callback>? = null
    interface Callback {
        fun onUpdate(status: Int)
    }

    fun addUpdateCallback(callback: Callback) {
        if (callbacks == null) {
            // The set is created lazily on the first registration, and adding the same callback
            // twice keeps one entry.
            callbacks = mutableSetOf(callback)
        } else {
            callbacks?.add(callback)
        }
    }

    fun update(context: Context, value: Int) {
        status = value
        getSharePreference(context).edit().run {
            putInt(KEY_STATUS, status)
            apply()
        }
        callbacks?.forEach {
            it.onUpdate(status)
        }
    }

    fun release() {
        callbacks?.clear()
    }

    internal fun reset(context: Context) {
        getSharePreference(context).edit().run {
            // Only the stored value is removed; the in-memory status keeps its value until init
            // runs again.
            remove(KEY_STATUS)
            apply()
        }
    }

    private fun getSharePreference(context: Context): SharedPreferences {
        return context.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE)
    }
}
