/*
 * Holds the settings for one dialog in a public, mutable parameter object. These are title,
 * message, a custom layout resource with its bind listener, up to three buttons with click
 * listeners, and cancel and dismiss listeners. The constructor takes the fragment manager and
 * layout inflater from the given context.
 */
package com.fenvabex.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;

public class XDialogController {
    /**
     * The constructor sets only the three final fields. Every other field keeps its default (null,
     * 0, or true for mCancelable) until a caller assigns it.
     */
    public static class DialogParams {
        public final Context mContext;
        public final FragmentManager fragmentManager;
        public final LayoutInflater mInflater;

        public CharSequence mTitle;
        public CharSequence mMessage;
        public String tag;
        public int customViewResId;         //自定义View资源
        /** 绑定  */
        public XDialogInterface.OnBindViewListener mOnBindViewListener;

        /** Button */
        public CharSequence mPositiveButtonText;   // 确认按钮文本
        public XDialogInterface.OnClickListener mPositiveButtonListener; // 确认按钮监听器

        public CharSequence mNegativeButtonText;   // 取消按钮文本
        public XDialogInterface.OnClickListener mNegativeButtonListener; // 取消按钮监听器

        public CharSequence mNeutralButtonText;    // 中立按钮文本
        public XDialogInterface.OnClickListener mNeutralButtonListener; // 中立按钮监听器

        /** Other */
        public boolean mCancelable = true; // 能否通过点击遮罩层或按返回键取消
        public XDialogInterface.OnCancelListener mOnCancelListener; // 对话框取消时的监听器
        public XDialogInterface.OnDismissListener mOnDismissListener; // 对话框消失时的监听器


        public DialogParams(Context context) {
            this.mContext = context;
            // The context must be an Activity. Any other context, such as an application context,
            // fails this cast with ClassCastException.
            this.fragmentManager = ((Activity) context).getFragmentManager();
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void apply(XDialogController mAlert) {
        }
    }

}
