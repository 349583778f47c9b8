/*
 * Shows a web page in a dialog: show() stores the title and URL in the fragment arguments, and
 * onCreateDialog() reads them back to pick a theme, set the title and fill the dialog with a
 * WebView that starts loading the URL. Keeping both values in arguments lets the system rebuild
 * the same dialog when it recreates the fragment.
 */
package com.fenvabex.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内网页对话框
 */
public class WebDialogFragment extends BaseDialogFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    public static void show(FragmentManager fragmentManager, String title, String url) {
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "web-dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 有标题时显示标题栏，否则全屏显示网页
        String title = getArguments().getString(KEY_TITLE);
        Dialog dialog = new Dialog(getActivity(), TextUtils.isEmpty(title)
                ? android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen
                : android.R.style.Theme_DeviceDefault_Light);
        dialog.setTitle(title);
        WebView webView = new WebView(getActivity());
        // Setting a WebViewClient keeps links opening inside this WebView rather than in another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(KEY_URL));
        dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return dialog;
    }
}
