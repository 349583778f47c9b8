/*
 * Mutable pair of an allow_online flag and a current_time_stamp value.
 */
package com.fenvabex.fcm.data.model

data class UserFcmStatus(
    var allow_online:Boolean,
    var current_time_stamp:Long
)
