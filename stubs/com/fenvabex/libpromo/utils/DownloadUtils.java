// Stand-in for the cross-promotion ads library (an ad service outside this project): its download
// helper, which hands the download to Android's DownloadManager (into the app's external
// Download folder, with or without a notification). The library's context is the app's.
package com.fenvabex.libpromo.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.fenvabex.modules.ModuleProvider;

public final class DownloadUtils {

    public static long startDownload(String url, boolean showNotification) {
        Context context = ModuleProvider.get().getApplication();
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(uri.getLastPathSegment())
                .setNotificationVisibility(showNotification
                        ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                        : DownloadManager.Request.VISIBILITY_HIDDEN)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
