/*
 * Stores accounts and the signed-in user in SharedPreferences as JSON built by JSONUtils. Accounts
 * live in the "user_db" file, keyed by user name. The signed-in user is a single entry in
 * "user_status". Preset users from PresetData are held only in memory and are matched before
 * stored accounts. initPresetData must run before queryUser, which dereferences presetUsers with
 * !!. getCurrentUser also moves an entry from the older "fcm" file into "user_status" when it
 * finds one.
 */
package com.fenvabex.fcm.data

import android.content.Context
import android.os.Build
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.utils.FcmLog
import com.fenvabex.fcm.utils.JSONUtils

/**
 * AccDataCenter
 *
 * 本地存储中心，用于存放用户登录状态和用户信息，使用 Shared Preference 进行存储。
 */
internal object AccDataCenter {

    private const val SP_USER_DB = "user_db"
    private const val SP_USER_STATUS = "user_status"
    private const val KEY_CURRENT_USER = "current_user"

    private var presetUsers: List<User>? = null

    fun initPresetData() {
        presetUsers = PresetData.getPresetUser()
        // A null or empty list is only logged, not replaced.
        if (presetUsers == null || presetUsers!!.isEmpty()) FcmLog.e("Preset data init error.")
        FcmLog.d("Preset data: ${presetUsers?.size}")
    }

    fun queryUser(context: Context, name: String, password: String): User? {
        presetUsers!!.forEach {
            if (it.userName == name && it.password == password) {
                return it
            }
        }
        val sharedPreferences = context.getSharedPreferences(SP_USER_DB, Context.MODE_PRIVATE)
        val localUser = sharedPreferences.getString(name, null)
        // A stored record is returned only if its password matches; a name with no entry yields
        // null.
        if (localUser != null && localUser.isNotEmpty()) {
            val user = JSONUtils.fromJson(localUser, User::class.java)
            if (user?.password == password) {
                return user
            }
        }
        return null
    }

    fun registerUser(context: Context, name: String, password: String): User? {
        val user = User(userName = name, password = password)
        val sharedPreferences = context.getSharedPreferences(SP_USER_DB, Context.MODE_PRIVATE)
        // Returns null when the name is already a key in user_db, leaving that record untouched;
        // preset names are not checked here.
        if (sharedPreferences.all.keys.contains(name)) return null
        sharedPreferences.edit().putString(
            name,
            JSONUtils.toJson(user)
        ).apply()
        return user
    }

    fun saveCurrentUser(context: Context, user: User) {
        val sharedPreferences = context.getSharedPreferences(SP_USER_STATUS, Context.MODE_PRIVATE)
        sharedPreferences.edit().putString(
            KEY_CURRENT_USER,
            JSONUtils.toJson(user)
        ).apply()
    }

    fun getCurrentUser(context: Context): User? {
        val json: String?
        val old = context.getSharedPreferences("fcm", Context.MODE_PRIVATE)
        val oldJson = old.getString(KEY_CURRENT_USER, null)
        if (oldJson != null && oldJson.isNotEmpty()) {
            // The old value is copied before the old file goes. deleteSharedPreferences needs API
            // 24, so older devices clear the file's contents instead.
            context.getSharedPreferences(SP_USER_STATUS, Context.MODE_PRIVATE)
                .edit().putString(KEY_CURRENT_USER, oldJson).apply()
            if (Build.VERSION.SDK_INT >= 24) {
                context.deleteSharedPreferences("fcm")
            } else {
                old.edit().clear().apply()
            }
            json = oldJson
        } else {
            val sharedPreferences = context.getSharedPreferences(SP_USER_STATUS, Context.MODE_PRIVATE)
            json = sharedPreferences.getString(KEY_CURRENT_USER, null)
        }
        return JSONUtils.fromJson(json, User::class.java)
    }

    fun removeCurrentUser(context: Context) {
        val ret = context.getSharedPreferences(SP_USER_STATUS, Context.MODE_PRIVATE)
            .edit().clear().commit()
        FcmLog.d("Remove user info finish ($ret).")
    }

    fun updateUserInfo(context: Context, newUser: User) {
        val newUserJson = JSONUtils.toJson(newUser)
        val currentJson = context.getSharedPreferences(
            SP_USER_STATUS, Context.MODE_PRIVATE
        ).getString(KEY_CURRENT_USER, "")
        val current = JSONUtils.fromJson(currentJson, User::class.java)
        // Throws RuntimeException when the stored current user's uid differs from newUser.uid; it
        // counts as null if that user could not be read.
        if (current?.uid != newUser.uid) {
            throw RuntimeException("Update user info failed, user id error.")
        }
        //update current user sp
        context.getSharedPreferences(SP_USER_STATUS, Context.MODE_PRIVATE)
            .edit().putString(KEY_CURRENT_USER, newUserJson).apply()
        //update user info sp
        val userInfoSp = context.getSharedPreferences(SP_USER_DB, Context.MODE_PRIVATE)
        // The user_db record is rewritten only when the name is already a key, so a user without a
        // user_db entry keeps only the current-user copy.
        if (userInfoSp.all.keys.contains(newUser.userName)) {
            userInfoSp.edit().putString(
                newUser.userName,
                newUserJson
            ).apply()
        }
        FcmLog.d("Update user info finish.")
    }

}
