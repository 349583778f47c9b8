/*
 * Decides at launch whether to show the login dialog or go straight to the game activity. It sets
 * a black full-screen frame as content, loads preset data and checks for a stored current user.
 * With no stored user it shows or reattaches a LoginDialog, whose success callback gives the user
 * a generated uid, saves it and leaves. Both paths end in gotoGameActivity.
 */
package com.fenvabex.fcm.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.fenvabex.fcm.data.AccDataCenter
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.utils.FcmLog
import com.fenvabex.fcm.utils.FcmUtils

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val ctx: Context = this
        val contentView = FrameLayout(ctx)
        contentView.setBackgroundColor(Color.BLACK)
        contentView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(contentView)

        // Runs before the current-user lookup below, so that lookup sees the preset data.
        AccDataCenter.initPresetData()

        if (AccDataCenter.getCurrentUser(ctx) == null) {
            FcmLog.d("User haven't login.")
            // After a rotation the restored dialog gets the callback again instead of a second one.
            val restored = supportFragmentManager.findFragmentByTag("LoginDialog") as LoginDialog?
            (restored ?: LoginDialog.newInstance()).setCallback(object : LoginDialog.Callback {
                override fun onLoginSuccess(user: User) {
                    // The uid from the dialog is replaced before saving, so the stored user
                    // carries the generated id.
                    user.uid = FcmUtils.generateUserId(this@LoginActivity, false)
                    AccDataCenter.saveCurrentUser(this@LoginActivity, user)
                    gotoGameActivity()
                    FcmLog.d("User login finish.")
                }
            }).apply { if (restored == null) show(supportFragmentManager, "LoginDialog") }
        } else {
            FcmLog.d("User already login.")
            gotoGameActivity()
        }
    }

    private fun gotoGameActivity() {
        try {
            // The class is looked up by name at runtime; if it is absent the catch only logs, and
            // finish() is skipped, so this black screen stays.
            startActivity(Intent(this, Class.forName("com.fenvabex.AppActivity")))
            finish()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            FcmLog.e("Go to AppActivity error.")
        }
    }
}
