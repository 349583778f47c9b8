package com.fenvabex.fcm.data.model

import java.io.Serializable

/**
 *  uid               \
 *  userName            \
 *  password            --> 登录/注册接口
 *  &&
 *  realNameInfo        --> 实名认证接口
 *  &&
 *  UserGameInfo    -->  用户级别
 *
 */
data class User(
        /**
         * 用户在Fcm服务器中的id
         */
        var uid: String = "",
        /**
         * 用户名
         */
        var userName: String = "",
        /**
         * 用户名对应的密码
         */
        var password: String = "",
        var gameInfo: UserGameInfo = UserGameInfo(),
        /**
         * 用户对应的实名记录
         */
        var realNameInfo: RealNameInfo = RealNameInfo()
) : Serializable
