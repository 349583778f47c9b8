package com.fenvabex.fcm.data.model

/**
 * 用户打点对象
 */
data class UserBehavior(
        var no: Int,
        var si: String,
        var bt:Int,
        var ot: Long,
        var ct:Int,
        var di:String,
        var pi: String
)
