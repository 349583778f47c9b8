/*
 * On every start, hides the navigation bar on the dialog's window, as the game does; a fragment
 * with no dialog skips this.
 */
package com.fenvabex.dialog;

import android.app.DialogFragment;
import android.view.Window;

import com.fenvabex.utils.GameUtils;

/**
 * SDK 对话框的基类：显示时与游戏一样隐藏导航栏
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            GameUtils.hideWindowNavigationBar(window);
        }
    }
}
