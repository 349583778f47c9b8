/*
 * Shows a frameless, non-cancelable login form whose submit button is enabled only while both the
 * name and password fields hold at least 3 characters. Submitting or registering disables the
 * inputs, waits 1500 ms, re-enables them and then asks AccDataCenter to query or register the
 * user. On a non-null user the dialog dismisses itself, shows a success toast and passes the user
 * to the Callback. On null it only shows a failure toast. The Callback lives in a plain field, so
 * a host must set it again after the dialog is recreated.
 */
package com.fenvabex.fcm.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.fenvabex.account.R
import com.fenvabex.fcm.data.AccDataCenter
import com.fenvabex.fcm.data.model.User

class LoginDialog : DialogFragment() {

    companion object {
        fun newInstance(): LoginDialog {
            return LoginDialog()
        }
    }

    interface Callback {
        fun onLoginSuccess(user: User)
    }

    /**
     * Null until setCallback runs; with a null callback a successful login only dismisses the
     * dialog and shows the toast.
     */
    private var callback: Callback? = null
    fun setCallback(callback: Callback): LoginDialog {
        this.callback = callback
        return this
    }

    /**
     * nameLongEnough and passwordLongEnough record whether the name field and the password field
     * each hold at least 3 characters.
     */
    private var nameLongEnough = false
    private var passwordLongEnough = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_FRAME, R.style.Theme_Fcm_Dialog)
        // With cancel turned off, back presses and outside taps leave the dialog open.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.dialog_login, container, false)

        val etName = root.findViewById<EditText>(R.id.et_name)
        val etPwd = root.findViewById<EditText>(R.id.et_num)
        val bSubmit = root.findViewById<Button>(R.id.bt_submit)
        val tvRegister = root.findViewById<TextView>(R.id.tv_register)

        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Both watchers recompute the button from both flags. For example, name "abc" with
                // password "ab" keeps submit disabled until the password gets a third character.
                nameLongEnough = s != null && s.length >= 3
                bSubmit.isEnabled = nameLongEnough && passwordLongEnough
                bSubmit.setTextColor(root.context.resources.getColor(
                    if (bSubmit.isEnabled) R.color.fcm_submit_text_enable else R.color.fcm_white))
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        etPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                passwordLongEnough = s != null && s.length >= 3
                bSubmit.isEnabled = nameLongEnough && passwordLongEnough
                bSubmit.setTextColor(root.context.resources.getColor(
                    if (bSubmit.isEnabled) R.color.fcm_submit_text_enable else R.color.fcm_white))
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        bSubmit.setOnClickListener { v ->
            bSubmit.isEnabled = false
            etName.isEnabled = false
            etPwd.isEnabled = false
            bSubmit.postDelayed({
                // The fragment may have been removed during the 1500 ms wait; returning here
                // avoids touching its views or firing the callback.
                if (!isAdded) return@postDelayed
                bSubmit.isEnabled = true
                etName.isEnabled = true
                etPwd.isEnabled = true

                // The texts are read after the delay, but the fields were disabled during it, so
                // they match what was on screen at the click.
                val user = AccDataCenter.queryUser(root.context, etName.text.toString(), etPwd.text.toString())
                if (user == null) {
                    Toast.makeText(root.context.applicationContext, R.string.login_failed, Toast.LENGTH_SHORT).show()
                } else {
                    // Dismissing with state loss allowed avoids a failure when the host's state is
                    // already saved; the callback runs after the dismiss.
                    dismissAllowingStateLoss()
                    Toast.makeText(root.context.applicationContext, R.string.login_success, Toast.LENGTH_SHORT).show()
                    callback?.onLoginSuccess(user)
                }
            }, 1500)
        }

        tvRegister.setOnClickListener { v ->
            val name = etName.text.toString()
            val pwd = etPwd.text.toString()
            if (name.length < 3 || pwd.length < 3) {
                Toast.makeText(root.context.applicationContext, R.string.login_register_failed2, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            bSubmit.isEnabled = false
            etName.isEnabled = false
            etPwd.isEnabled = false
            tvRegister.isEnabled = false
            tvRegister.postDelayed({
                if (!isAdded) return@postDelayed
                bSubmit.isEnabled = true
                tvRegister.isEnabled = true
                etName.isEnabled = true
                etPwd.isEnabled = true

                // A null result counts as a failed registration, and the form stays open for
                // another try.
                val user = AccDataCenter.registerUser(root.context, name ,pwd)
                if (user == null) {
                    Toast.makeText(root.context.applicationContext, R.string.login_register_failed, Toast.LENGTH_SHORT).show()
                } else {
                    dismissAllowingStateLoss()
                    Toast.makeText(root.context.applicationContext, R.string.login_register_success, Toast.LENGTH_SHORT).show()
                    callback?.onLoginSuccess(user)
                }
            }, 1500)
        }

        return root
    }
}
