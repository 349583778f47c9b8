/*
 * Keeps one session's behaviour record for a User and sends it through
 * FcmRepository.userBehaviorReport. The init block builds the UserBehavior with a session id
 * hashed from the uid and the current time. reportOnline and reportOffline set bt to 1 or 0, and
 * report fills pi, ct and ot before each send.
 */
package com.fenvabex.fcm

import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.model.RealNameInfo
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.data.model.UserBehavior
import com.fenvabex.fcm.utils.EncryptUtils
import com.fenvabex.fcm.utils.FcmLog

/**
 * 内部类，用于维护本次用户session与上报逻辑
 */
class UserBehaviorReport(private val user: User) {

    private var userOnline = false
    private var userBehavior: UserBehavior

    init {
        val sessionId = generateSessionId()
        userBehavior = UserBehavior(0, sessionId, -1, 0, -1, user.uid, "")
        FcmLog.d("User session id is $sessionId")
    }

    fun reportOnline() {
        userOnline = true
        userBehavior.bt = 1
        report()
        FcmLog.d("Report user online.")
    }

    fun reportOffline() {
        // Sends only after reportOnline has run, so no offline record goes out before an online
        // one.
        if (userOnline) {
            userBehavior.bt = 0
            report()
            FcmLog.d("Report user offline.")
        }
    }

    private fun report() {
        // With no pi nothing is sent, though bt and userOnline have already changed.
        if (user.realNameInfo.pi.isEmpty()) return
        userBehavior.pi = user.realNameInfo.pi
        userBehavior.ct = if (user.realNameInfo.classify == RealNameInfo.USER_TYPE_UNKNOWN) {
            2
        } else {
            0
        }
        userBehavior.ot = System.currentTimeMillis() / 1000
        FcmRepository.userBehaviorReport(userBehavior)
    }

    private fun generateSessionId(): String {
        val seed = user.uid + System.currentTimeMillis()
        return EncryptUtils.md5Hash(seed)
    }

}
