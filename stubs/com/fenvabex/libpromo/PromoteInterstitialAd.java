// Stand-in for the cross-promotion ads library (an ad service outside this project): the
// promotion interstitial. A load is ready on the main thread a moment later; a show puts up a plain
// placeholder dialog for one promoted game (shown once per load) and tells the listener of the
// show, a click on it and its close.
package com.fenvabex.libpromo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class PromoteInterstitialAd {
    private static final long LOAD_TIME = 200;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IPromoteAdListener listener = new IPromoteAdListener.PromoteAdDefaultListener();
    private boolean loading;
    private boolean loaded;

    public PromoteInterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setPromoteAdListener(IPromoteAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (loading || loaded) {
            return;
        }
        loading = true;
        handler.postDelayed(() -> {
            loading = false;
            loaded = true;
        }, LOAD_TIME);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Dialog dialog = new Dialog(activity);
        TextView content = new TextView(activity);
        content.setText("推广游戏");
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0xFF81D4FA);
        content.setMinimumHeight(400);
        content.setOnClickListener(v -> listener.onClick());
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> listener.onClose());
        dialog.show();
        listener.onShown();
    }
}
