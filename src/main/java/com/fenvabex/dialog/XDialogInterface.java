/*
 * Handle passed to dialog listeners, exposing only dismiss(); the nested listeners receive button
 * clicks with a which code, the custom view to bind, cancel and dismiss.
 */
package com.fenvabex.dialog;

import android.view.View;

/**
 * XDialog 交给各监听器的对话框接口
 */
public interface XDialogInterface {

    void dismiss();

    interface OnClickListener {
        void onClick(XDialogInterface dialog, int which);
    }

    interface OnBindViewListener {
        void onBindView(View view);
    }

    interface OnCancelListener {
        void onCancel(XDialogInterface dialog);
    }

    interface OnDismissListener {
        void onDismiss(XDialogInterface dialog);
    }
}
