// Stand-in for the cross-promotion ads library (an ad service outside this project): the "more
// games" entry. A load of the promoted games is ready on the main thread a moment later. The button
// is a plain view over the game, placed at the game's "x,y" (pixels; none: the top left corner);
// a click on it or show() opens a plain list of the promoted games in a dialog, and the listener
// hears the dialog's show and close.
package com.fenvabex.libpromo;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PromoteMoreGameAd {
    private static final long LOAD_TIME = 200;
    private static final String[] PROMOTED_GAMES = {"推广游戏 1", "推广游戏 2", "推广游戏 3"};
    private static PromoteMoreGameAd sInstance;

    private final Activity activity;
    private final TextView button;
    private IPromoteAdListener listener = new IPromoteAdListener.PromoteAdDefaultListener();
    private AlertDialog dialog;
    private boolean loading;
    private boolean loaded;

    private PromoteMoreGameAd(Activity activity) {
        this.activity = activity;
        button = new TextView(activity);
        button.setText("更多游戏");
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xFF43A047);
        button.setPadding(24, 12, 24, 12);
        button.setVisibility(View.GONE);
        button.setOnClickListener(v -> show());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static void initMoreGameAd(Activity activity) {
        sInstance = new PromoteMoreGameAd(activity);
    }

    public static PromoteMoreGameAd getInstance() {
        return sInstance;
    }

    public void setPromoteAdListener(IPromoteAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (loading || loaded) {
            return;
        }
        loading = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            loading = false;
            loaded = true;
        }, LOAD_TIME);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showMoreGameButton(String params) {
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) button.getLayoutParams();
        String[] xy = TextUtils.isEmpty(params) ? new String[]{"0", "0"} : params.split(",");
        at.leftMargin = Integer.parseInt(xy[0].trim());
        at.topMargin = Integer.parseInt(xy[1].trim());
        button.setLayoutParams(at);
        button.setVisibility(View.VISIBLE);
    }

    public void hideMoreGameButton() {
        button.setVisibility(View.GONE);
    }

    public void show() {
        if (!loaded || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(activity).setTitle("更多游戏").setItems(PROMOTED_GAMES, null).create();
        dialog.setOnDismissListener(d -> listener.onClose());
        dialog.show();
        listener.onShown();
    }

    /** Nothing runs in the background, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing runs in the background, so there is nothing to stop. */
    public void onStop() {
    }

    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        ((ViewGroup) button.getParent()).removeView(button);
    }
}
