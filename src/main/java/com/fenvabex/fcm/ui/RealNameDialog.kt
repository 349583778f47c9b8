/*
 * Shows a dialog that collects a name and an ID number and submits them for real-name
 * verification. The caller chains newInstance and setUser, which stores the user in the fragment
 * arguments; onCreate reads it back. Two text watchers keep a validity flag for each field and
 * enable submit only when both are valid. realName locks the form and calls the repository, then
 * maps the callback code and param to a user update, an action for AuthFcmSystem or a toast.
 */
package com.fenvabex.fcm.ui

import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.fenvabex.account.R
import com.fenvabex.fcm.AuthFcmSystem
import com.fenvabex.fcm.Authenticator
import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.utils.FcmUtils

class RealNameDialog: BaseAuthDialog() {

    /**
     * Set only in onCreate from the "user" argument, so setUser must run before the dialog is
     * shown or realName cannot read uid.
     */
    private lateinit var user: User
    /**
     * Each watcher updates its own flag and then checks both, so editing one field never enables
     * submit while the other field is invalid.
     */
    private var idNumValid = false
    private var nameValid = false

    fun setUser(user: User): RealNameDialog{
        // The key must match the one onCreate reads.
        setArguments("user", user)
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            user = bundle.getSerializable("user") as User
        }
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog exists by then. Consuming back on ACTION_UP shows one
        // confirmation per press and stops back from cancelling the dialog.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP)  {
                //弹出退出确认弹窗
                showExitConfirmationDialog()
                return@OnKeyListener true
            } else {
                return@OnKeyListener false
            }
        })
    }

    private fun showExitConfirmationDialog() {
        // Only the negative button gets a listener here: it closes this dialog and reports
        // AUTH_EXIT.
        val dialog = CustomDialog.newInstance().setContent(R.string.fcm_exit_confirmation_content).setPositiveButton(R.string.fcm_exit_confirmation_pos).setNegativeButton(R.string.fcm_exit_confirmation_neg, object : CustomDialog.OnButtonClickListener {
            override fun onClick(dialogFragment: DialogFragment, view: View) {
                dismiss()
                AuthFcmSystem.onAction(Authenticator.AUTH_EXIT)
            }
        })
        dialog.show(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_auth_dialog, container, false)!!
        val numInput = view.findViewById<EditText>(R.id.et_num)
        val nameInput = view.findViewById<EditText>(R.id.et_name)
        val submit = view.findViewById<TextView>(R.id.tv_submit)
        val policyContent = view.findViewById<TextView>(R.id.tv_policy_content)
        // Without LinkMovementMethod, taps on the ClickableSpan would not reach onClick.
        policyContent.movementMethod = LinkMovementMethod.getInstance()
        val text = policyContent.text
        val spannableString = SpannableString.valueOf(text)
        // The span covers characters 2 to 20 of the layout text, since the end index 21 is
        // exclusive. A text shorter than 21 characters makes setSpan throw.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                (widget as TextView).highlightColor = Color.TRANSPARENT //设置高亮颜色
                val context = policyContent.context
                FcmUtils.openUrlBySystemBrowser(context, "http://www.gov.cn/zhengce/zhengceku/2021-09/01/content_5634661.htm")
            }

            override fun updateDrawState(ds: TextPaint) {
                // Keeps the underline but leaves the text color unchanged, since the paint color
                // is not set.
                ds.isUnderlineText = true
            }
        }, 2, 21, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        policyContent.text = spannableString

        numInput.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                idNumValid = FcmUtils.checkIdNum(s)
                submit.isEnabled = idNumValid&&nameValid
                // The text color follows the enabled state, so it changes whenever validity flips.
                submit.setTextColor(view.context.resources.getColor(if(submit.isEnabled) R.color.fcm_submit_text_enable else R.color.fcm_white))
            }

        })
        nameInput.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                nameValid = FcmUtils.checkName(s)
                submit.isEnabled = idNumValid&&nameValid
                submit.setTextColor(view.context.resources.getColor(if(submit.isEnabled) R.color.fcm_submit_text_enable else R.color.fcm_white))
            }

        })
        submit.setOnClickListener{_->
            realName(submit, nameInput, numInput)
        }
        return view
    }

    private fun realName(submit: TextView, nameInput: EditText, numInput: EditText) {
        val name = nameInput.text.toString()
        val num = numInput.text.toString()
        // Locks both fields and submit while the request runs, so the user can neither submit
        // twice nor edit values already sent.
        numInput.isEnabled = false
        nameInput.isEnabled = false
        submit.isEnabled = false
        FcmRepository.realName(user.uid, name, num, object :FcmRepository.ApiCallback{
            override fun onResult(code: Int, param: Any?) {
                // The form is unlocked for every code. Submit can be re-enabled without checking
                // again because the fields could not change while locked.
                numInput.isEnabled = true
                nameInput.isEnabled = true
                submit.isEnabled = true
                when(code){
                    FcmRepository.CODE_SUCCESS ->{
                        // On success param must be a String, because the cast throws on any other
                        // type.
                        AuthFcmSystem.updateUser(name, num ,param as String)
                        AuthFcmSystem.onAction(Authenticator.AUTH_SUCCESS)
                        dismiss()
                    }
                    FcmRepository.CODE_FAILED_SERVER_ERROR_CODE ->{
                        // Under 1004, param selects the outcome: 1 is accepted through the second
                        // updateUser overload and action 2101, while 2, 2001, 2002 and any other
                        // value each show their own failure toast.
                        if(param == 1){
                            AuthFcmSystem.updateUser(name, num, "", true)
                            AuthFcmSystem.onAction(Authenticator.AUTH_IN_PROGRESS)
                            dismiss()
                        }else if(param == 2){
                            Toast.makeText(activity.applicationContext, R.string.fcm_auth_failed1, Toast.LENGTH_SHORT).show()
                        }else if(param == 2001){
                            Toast.makeText(activity.applicationContext, R.string.fcm_auth_failed2, Toast.LENGTH_SHORT).show()
                        }else if(param == 2002){
                            Toast.makeText(activity.applicationContext, R.string.fcm_auth_failed3, Toast.LENGTH_SHORT).show()
                        }else{
                            Toast.makeText(activity.applicationContext, R.string.fcm_auth_failed4, Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Codes not listed in this when only unlock the form and show nothing.
                    FcmRepository.CODE_FAILED_HTTP ->{
                        Toast.makeText(activity.applicationContext, R.string.fcm_auth_failed5, Toast.LENGTH_SHORT).show()
                    }
                }

            }

        })
    }

    companion object{

        /**
         * Returns a dialog without a user, so setUser has to be chained before it is shown.
         */
        fun newInstance(): RealNameDialog{

            return RealNameDialog()
        }

    }
}
