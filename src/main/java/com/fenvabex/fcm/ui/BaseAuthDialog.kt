/*
 * Base for auth dialogs: onCreate picks a frameless style and makes the dialog non-cancelable, so
 * back presses and outside taps leave it open. The setArguments helpers create the arguments
 * Bundle on first use and add to that same Bundle afterwards.
 */
package com.fenvabex.fcm.ui

import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import com.fenvabex.account.R
import java.io.Serializable

/**
 * 实名认证弹窗基类：无边框、不可取消，参数存入 arguments
 */
open class BaseAuthDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Theme_Fcm_Dialog)
        isCancelable = false
    }

    protected fun setArguments(key: String, value: Serializable) {
        (arguments ?: Bundle().also { arguments = it }).putSerializable(key, value)
    }

    protected fun setArguments(key: String, value: Long) {
        (arguments ?: Bundle().also { arguments = it }).putLong(key, value)
    }

    fun show(activity: Activity) {
        show(activity.fragmentManager, javaClass.simpleName)
    }
}
