/*
 * Holds a user's real-name record and derives classify: unknown when idNum is empty or unfinished
 * is true, otherwise adult or juvenile according to FcmUtils.isAdult(idNum).
 */
package com.fenvabex.fcm.data.model

import com.fenvabex.fcm.utils.FcmUtils
import java.io.Serializable

data class RealNameInfo(
    var name: String = "",
    var idNum: String = "",
    var pi: String = "",
    var unfinished: Boolean = false,
) : Serializable {

    // 1 成年人，2未成年人，0未知
    val classify: Int
        get() = if (idNum.isEmpty() || unfinished) USER_TYPE_UNKNOWN else if (!FcmUtils.isAdult(idNum)) USER_TYPE_JUVENILE else USER_TYPE_ADULT

    companion object {
        const val USER_TYPE_UNKNOWN = 0
        const val USER_TYPE_ADULT = 1
        const val USER_TYPE_JUVENILE = 2
    }
}
