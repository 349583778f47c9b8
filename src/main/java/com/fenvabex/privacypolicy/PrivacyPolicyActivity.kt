/*
 * Shows the consent screen on first launch and routes the user onward. onCreate runs three checks
 * in order: the module is disabled, the activity was started from the launcher on top of an
 * existing task, or consent was already granted. Each of these closes the screen without drawing
 * it, forwarding to the next screen in the second case only when the intent carried extras.
 * Otherwise it builds the policy text with two tappable spans that open pages in an external
 * viewer, and wires the accept and decline buttons to PPManager.update. Font scale is pinned to 1,
 * and the navigation bar is hidden whenever the activity starts or regains focus.
 */
package com.fenvabex.privacypolicy

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import android.content.res.Resources
import android.net.Uri
import kotlin.text.contains

/**本Activity用来显示隐私保护协议（用于第一次启动APP）**/
class PrivacyPolicyActivity : AppCompatActivity() {
    companion object {
        /**
         * Set from the intent on each launch that gets past the module-disabled check, so it is
         * null when that intent had no extras.
         */
        @JvmStatic
        var extras: Bundle? = null
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        // The font scale is forced back to 1 on the returned Resources so the system font-size
        // setting cannot change this layout.
        if (res !== null && res.configuration.fontScale != 1f) {
            val config = res.configuration
            config.fontScale = 1f
            res.updateConfiguration(config, res.displayMetrics)
        }
        return res
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The orientation is applied before any early exit, so it also covers the launches that
        // finish at once.
        setScreenOrientation()
        if (PPManager.isModuleDisabled()) {
            Log.d("WJUtils#Privacy", "Privacy module disabled. skip")
            toNextActivity()
            finish()
            return
        }
        extras = intent.extras
        // In this case the app already has a task, so this instance only closes, forwarding only
        // when extras came with the intent.
        if (launcherFromOtherApp()) {
            Log.w("WJUtils#Privacy", "Launch from other app. skip")
            if (extras !== null)
                toNextActivity()
            finish()
            return
        }
        // This sees a stored grant only if PPManager.init ran earlier; otherwise the status is
        // still POLICY_UNKNOWN.
        if (PPManager.alreadyAuthorized()) {
            toNextActivity()
            finish()
            return
        }
        setContentView(R.layout.activity_privacy)
        findViewById<TextView>(R.id.tv_url_content).let {
            it.movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight stops a colored box from appearing behind a link while it is
            // tapped.
            it.highlightColor = Color.TRANSPARENT
            val str = SpannableString(this.getString(R.string.privacy_text_url_content))
            val privacyUrl = "https://www.game-studio.example/showPrivacyPolicyZh"
            val agreementUrl = "https://www.game-studio.example/terms_of_use_zh.html"
            //设置事件
            str.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openWebView(privacyUrl)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = resources.getColor(R.color.privacy_hyperlink_color)
                }
            }, 6, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            str.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openWebView(agreementUrl)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = resources.getColor(R.color.privacy_hyperlink_color)
                }
            }, 12, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            it.text = str
        }
        findViewById<TextView>(R.id.tv_ok).let {
            it.setOnClickListener {
                userGranted()
            }
        }
        findViewById<TextView>(R.id.tv_no).let {
            // This replaces all of the paint flags with the underline flag alone.
            it.paint.flags = Paint.UNDERLINE_TEXT_FLAG
            it.setOnClickListener {
                userDenied()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        hideWindowNavigationBar()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideWindowNavigationBar()
    }

    private fun setScreenOrientation() {
        // Landscape is forced only when the game_orientation meta-data contains "landscape", in
        // any letter case; missing meta-data or any other value keeps the manifest's orientation.
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.getString("game_orientation", null)?.contains(
            "landscape", true)?.let {
            if (it) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * The extras argument is never used. The next screen is the app's own splash_activity action
     * if one resolves; otherwise com.fenvabex.AppActivity is loaded by name.
     */
    private fun toNextActivity(extras: Bundle? = null) {
        Intent()
            .apply {
                action = "$packageName.splash_activity"
            }.let {
                // If no activity answers the splash action, the fallback class is loaded by name,
                // and Class.forName throws if that class does not exist.
                if (packageManager.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY).size == 0) {
                    startActivity(Intent(this, Class.forName("com.fenvabex.AppActivity")))
                } else {
                    startActivity(it)
                }
            }
    }

    private fun openWebView(url: String) {
        Intent().also {
            it.action = Intent.ACTION_VIEW
            it.data = Uri.parse(url)
            // NEW_TASK opens the link in a separate task from this screen.
            it.addFlags(FLAG_ACTIVITY_NEW_TASK)
        }.run {
            startActivity(this)
        }
    }

    private fun userDenied() {
        // A denial is stored and the screen closes without forwarding, so the app goes no further
        // on this launch.
        PPManager.update(this, PPManager.POLICY_DENIED)
        finish()
    }

    private fun userGranted() {
        // The grant is stored before navigating, so the next screen already sees POLICY_GRANTED.
        PPManager.update(this, PPManager.POLICY_GRANTED)
        toNextActivity()
        finish()
    }

    private fun hideWindowNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = (
                    //隐藏导航栏
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            //保持布局稳定
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            //布局延伸到状态栏区域
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // 粘性模式
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
        }
    }

    private fun launcherFromOtherApp(): Boolean {
        var r = false
        // A launcher start counts as coming from elsewhere only when this activity is not the root
        // of its task.
        if (!isTaskRoot) {
            intent.let {
                val action = it.action
                if (it.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action !== null
                    && action == Intent.ACTION_MAIN) r = true
            }
        }
        return r
    }
}
