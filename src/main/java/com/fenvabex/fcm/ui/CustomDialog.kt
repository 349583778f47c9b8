/*
 * A non-cancelable, frameless dialog that is configured by chained setters before it is shown. The
 * setters store string resource ids and a countdown in the argument Bundle, and keep the listeners
 * in fields. onCreateView reads the Bundle once to fill the title, the content, the required
 * positive button, an optional negative button and an optional countdown in seconds. Either button
 * dismisses the dialog before it calls its listener, while the countdown only calls its listener.
 * The timer is cancelled when the fragment is destroyed.
 */
package com.fenvabex.fcm.ui

import android.app.Activity
import android.app.DialogFragment
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvabex.account.R

class CustomDialog : DialogFragment() {

    fun setTitle(titleId: Int): CustomDialog {
        setArguments("title", titleId)
        return this
    }

    fun setContent(contentId: Int): CustomDialog {
        setArguments("content", contentId)
        return this
    }

    /**
     * The listener is optional, and with none the button still dismisses the dialog. The label id
     * is required in practice, because onCreateView throws when it is missing.
     */
    fun setPositiveButton(
        positiveId: Int,
        onButtonClickListener: OnButtonClickListener? = null
    ): CustomDialog {
        onPositiveButtonClickListener = onButtonClickListener
        setArguments("positiveTxt", positiveId)
        return this
    }

    fun setNegativeButton(
        negativeId: Int,
        onButtonClickListener: OnButtonClickListener? = null
    ): CustomDialog {
        onNegativeButtonClickListener = onButtonClickListener
        setArguments("negativeTxt", negativeId)
        return this
    }

    /**
     * countDown is in seconds, and 0 means no countdown, which hides its label.
     */
    fun setCountDown(
        countDown: Int,
        onCountdownFinishListener: OnCountdownFinishListener?
    ): CustomDialog {
        this.onCountdownFinishListener = onCountdownFinishListener
        setArguments("countDown", countDown)
        return this
    }

    companion object {
        fun newInstance(): CustomDialog {
            return CustomDialog()
        }
    }

    fun show(activity: Activity) {
        show(activity.fragmentManager, CustomDialog::class.java.simpleName)
    }

    private var onNegativeButtonClickListener: OnButtonClickListener? = null
    private var onPositiveButtonClickListener: OnButtonClickListener? = null
    var onCountdownFinishListener: OnCountdownFinishListener? = null

    /**
     * Overloads the framework's setArguments(Bundle) by signature. It creates the Bundle lazily
     * and then writes into it in place, so later setters add to the same Bundle.
     */
    private fun setArguments(key: String, value: Int) {
        if (arguments == null) {
            arguments = Bundle()
        }
        arguments!!.putInt(key, value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Theme_Fcm_Dialog)
        // Back presses and outside touches don't close the dialog, so only dismiss() calls, such
        // as the button handlers, do.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_custom, container, false)
        if (arguments == null) {
            dismiss()
            return view
        }
        // Bundle.getInt returns 0 for an absent key, and 0 is never a valid resource id, so 0
        // means "not set" for every text id and for the countdown.
        var textId = arguments!!.getInt("title")
        if (textId != 0) {
            view.findViewById<TextView>(R.id.tv_title).setText(textId)
        }
        textId = arguments!!.getInt("content")
        if (textId != 0) {
            view.findViewById<TextView>(R.id.tv_content).setText(textId)
        }
        textId = arguments!!.getInt("positiveTxt")
        if (textId == 0) {
            throw IllegalArgumentException("You must set up the positive button.")
        } else {
            val button = view.findViewById<TextView>(R.id.bt_submit)
            button.setText(textId)
            // The left margin is cleared too, not only the start margin, and marginStart exists
            // only from API 17.
            if (arguments!!.getInt("negativeTxt") == 0) {
                // No negative button: drop the submit button's start margin
                val params =
                    button.layoutParams as ConstraintLayout.LayoutParams
                params.leftMargin = 0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.marginStart = 0
                }
                button.layoutParams = params
            }
            // dismiss() runs before the listener, and the lambda's this is the fragment that is
            // passed on.
            button.setOnClickListener {
                dismiss()
                onPositiveButtonClickListener?.onClick(this, it)
            }
        }
        textId = arguments!!.getInt("negativeTxt")
        val exitView = view.findViewById<TextView>(R.id.tv_exit)
        // The click handler is always attached, but the view can only be tapped when a negative
        // text id was given, since otherwise it is GONE.
        exitView.visibility = if (textId == 0) View.GONE else View.VISIBLE
        if (textId != 0) {
            exitView.setText(textId)
        }
        exitView.setOnClickListener {
            dismiss()
            onNegativeButtonClickListener?.onClick(this, it)
        }
        val countdownView = view.findViewById<TextView>(R.id.tv_countdown)
        val countDown = arguments!!.getInt("countDown")
        if (countDown == 0) {
            countdownView.visibility = View.GONE
        } else {
            countdownView.text = getString(R.string.button_exit_count_down, countDown)
            showCountdownView(countdownView, countDown)
            countdownView.visibility = View.VISIBLE
        }
        return view
    }

    private var timer: CountDownTimer? = null

    private fun showCountdownView(countdownView: TextView, countDown: Int) {
        timer = object : CountDownTimer(countDown * 1000L, 1000L) {

            override fun onTick(millisUntilFinished: Long) {
                // Ticks arrive slightly under whole seconds, so the remaining time is rounded. For
                // example, 4980 ms gives 4.98 + 0.5 = 5.48, shown as 5.
                countdownView.text =
                    getString(R.string.button_exit_count_down, (millisUntilFinished / 1000.0 + 0.5).toInt())
            }

            // The dialog stays open here, and closing it is left to the listener.
            override fun onFinish() {
                onCountdownFinishListener?.onFinish(this@CustomDialog)
            }
        }
        timer?.start()
    }

    override fun onStart() {
        super.onStart()
        hideNavigation(dialog.window)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks and the finish callback after the fragment is gone.
        timer?.cancel()
    }

    private fun hideNavigation(window: Window?) {
        if (null == window) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    interface OnButtonClickListener {
        fun onClick(dialogFragment: DialogFragment, view: View)
    }

    interface OnCountdownFinishListener {
        fun onFinish(dialogFragment: DialogFragment)
    }
}
