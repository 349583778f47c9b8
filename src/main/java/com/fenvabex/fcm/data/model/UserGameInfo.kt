/*
 * Serializable holder of one mutable level number, which defaults to -1.
 */
package com.fenvabex.fcm.data.model

import java.io.Serializable

data class UserGameInfo(
    var level: Int = -1
):Serializable {
}
