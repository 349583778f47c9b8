package com.fenvabex.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;

import com.fenvabex.Await;
import com.fenvabex.StandInApplication;
import com.fenvabex.stubs.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

/** The server calls, answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class InitializeApiTest {

    private static final String APP = "com.dratara.rescueher.cn", CHANNEL = "TAPTAP";

    /**
     * Searches the log lines Robolectric captured under WJUtils for the given text.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("WJUtils").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void checkUpdateDownloadsOnlyANewerVersion() throws Exception {
        GameServer server = StandInApplication.server;
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        // Three answers that must not download anything: no version published yields error code 2,
        // version 3 counts as current, and an HTML body fails to parse.
        new InitializeApi().checkUpdate();
        Await.until(() -> logged("Server error code 2"));
        server.upgrade.publish(APP, CHANNEL, 3, "https://download.example/rescueher-3.apk");
        new InitializeApi().checkUpdate();
        Await.until(() -> logged("Currently the latest version"));
        // Replaces the upgrade route with a plain HTML answer; register further down puts the real
        // handler back.
        server.route("version-upgrade.example/upgrade_info", request -> new GameServer.Response(200, "<html>"));
        new InitializeApi().checkUpdate();
        Await.until(() -> logged("Parse result error"));
        assertEquals(0, downloads.getRequestCount());

        server.upgrade.register(server);
        server.upgrade.publish(APP, CHANNEL, 4, "https://download.example/rescueher-4.apk");
        new InitializeApi().checkUpdate();
        // Only a newer version, 4, produces a download request, which must use the published link
        // and notify on completion.
        Await.until(() -> downloads.getRequestCount() == 1);
        DownloadManager.Request request = downloads.getRequest(0); // the first id
        assertEquals("https://download.example/rescueher-4.apk", shadowOf(request).getUri().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
    }

    @Test
    public void praiseParamsAndReviewStatusFollowTheServer() {
        InitializeApi api = new InitializeApi();
        api.requestPraiseRewardedParam();
        api.requestReviewStatus();
        // "-1" is the review status until an answer arrives; the wait also needs the praise
        // failure, so both requests have finished before the asserts.
        Await.until(() -> !"-1".equals(api.reviewStatus) && logged("Get Praise rewarded params failed"));
        assertEquals("0", api.reviewStatus);
        assertEquals("", api.praiseRewardedParam);

        Application app = RuntimeEnvironment.getApplication(); // a version of its own, so no other test sees it in review
        // The version name the review check is matched against, set to the one put under review
        // below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(APP).versionName = "9.9";
        StandInApplication.server.review.putUnderReview(APP, CHANNEL, "9.9");
        StandInApplication.server.praiseReward.put(APP, CHANNEL, "{\"reward\":\"coin\",\"amount\":100}");
        InitializeApi underReview = new InitializeApi();
        underReview.requestPraiseRewardedParam();
        underReview.requestReviewStatus();
        Await.until(() -> !"-1".equals(underReview.reviewStatus) && !underReview.praiseRewardedParam.isEmpty());
        assertEquals("1", underReview.reviewStatus);
        assertEquals("{\"reward\":\"coin\",\"amount\":100}", underReview.praiseRewardedParam);
    }
}
