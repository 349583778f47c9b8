/*
 * Shows a non-cancelable alert. Its continue button calls request.execute() to ask again, and its
 * cancel button calls request.cancel(), which hands the still-denied permissions to onDenied. Back
 * presses cannot dismiss the alert, so the request ends on one of the two buttons.
 */
package com.fenvabex.utils.permission;

import android.app.AlertDialog;
import android.content.Context;

import com.fenvabex.R;

/**
 * 默认的申请理由：用户拒绝过一次后，再次申请前先用对话框询问，用户选择继续才再次申请，取消则按拒绝处理
 */
public class RuntimeDefaultRationale implements PermissionUtils.Rationale {

    @Override
    public void showRationale(Context context, PermissionUtils.RuntimeRequest request) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setPositiveButton(R.string.permission_rationale_continue, (dialog, which) -> request.execute())
                .setNegativeButton(R.string.permission_rationale_cancel, (dialog, which) -> request.cancel())
                .show();
    }
}
