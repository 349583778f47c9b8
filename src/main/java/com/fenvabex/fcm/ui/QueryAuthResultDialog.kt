/*
 * Shows a waiting dialog that asks FcmRepository, at once or after a delay, for the result of a
 * pending authentication of a given user. It then reports the outcome to AuthFcmSystem and closes
 * itself. Callers chain setUser and setDelay before showing. onCreate reads both values back from
 * the arguments, onCreateView schedules the query, and onDestroyView drops a query that is still
 * waiting.
 */
package com.fenvabex.fcm.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.fenvabex.account.R
import com.fenvabex.fcm.AuthFcmSystem
import com.fenvabex.fcm.Authenticator
import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.utils.FcmLog

/**
 * query the real name authentication result.
 */
class QueryAuthResultDialog : BaseAuthDialog() {

    private var delay: Long = 0

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the dialog, and the delayed query runs there.
     */
    private val handler = Handler()

    /**
     * This is assigned only in onCreate when arguments exist, so setUser must be called before
     * showing, or the query fails when it reads user.
     */
    private lateinit var user: User

    fun setUser(user: User): QueryAuthResultDialog {
        setArguments("user", user)
        return this
    }

    fun setDelay(delay: Long): QueryAuthResultDialog {
        setArguments("delay", delay)
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            delay = it.getLong("delay", 0L)
            user = it.getSerializable("user") as User
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater!!.inflate(R.layout.dialog_auth_query, container, false)
        // A delay of 0 runs the query at once, during view creation. Any other value waits that
        // many milliseconds, so 1500 waits 1.5 s.
        if (delay != 0L) {
            handler.postDelayed({ queryUnfinishedAuth() }, delay)
        } else {
            queryUnfinishedAuth()
        }
        return view
    }

    override fun onDestroyView() {
        // The pending query is dropped with the view; a recreated view posts it again.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun queryUnfinishedAuth() {
        FcmRepository.realNameResultQuery(user.uid, object :
            FcmRepository.ApiCallback {
            override fun onResult(code: Int, param: Any?) {
                when (code) {
                    FcmRepository.CODE_SUCCESS -> {
                        // On success, param carries a String, which is stored along with
                        // user.realNameInfo.name and idNum before the success action is raised
                        // with the same value.
                        AuthFcmSystem.updateUser(
                            user.realNameInfo.name,
                            user.realNameInfo.idNum,
                            param as String,
                            false
                        )
                        AuthFcmSystem.onAction(
                            Authenticator.AUTH_QUERY_SUCCESS,
                            param
                        )
                    }
                    FcmRepository.CODE_FAILED_HTTP -> {
                        Toast.makeText(
                            activity.applicationContext,
                            R.string.fcm_auth_query_failed1,
                            Toast.LENGTH_SHORT
                        ).show()
                        AuthFcmSystem.onAction(
                            Authenticator.AUTH_QUERY_HTTP_ERROR
                        )
                    }
                    FcmRepository.CODE_FAILED_SERVER_ERROR_CODE -> {
                        // For a server error code, a param of 1 raises only the in-progress
                        // action. Any other value shows a toast, clears the stored real-name info
                        // and raises the server-error action.
                        if (param == 1) {
                            AuthFcmSystem.onAction(
                                Authenticator.AUTH_QUERY_IN_PROGRESS
                            )
                        } else {
                            Toast.makeText(
                                activity.applicationContext,
                                R.string.fcm_auth_query_failed2,
                                Toast.LENGTH_SHORT
                            ).show()
                            AuthFcmSystem.resetUserRealNameInfo()
                            AuthFcmSystem.onAction(
                                Authenticator.AUTH_QUERY_SERVER_ERROR
                            )
                        }
                    }
                    else -> {
                        FcmLog.e("Auth query unknown error.")
                    }
                }
                // This line is reached for every code, including unknown ones, so each answered
                // query closes the dialog.
                dismiss()
            }

        })
    }

    companion object {
        fun newInstance(): QueryAuthResultDialog {
            return QueryAuthResultDialog()
        }
    }
}
