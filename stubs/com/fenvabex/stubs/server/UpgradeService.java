// Stand-in for the game's update service (part of the GameServer stand-in): the app posts its
// bundle_id, channel and version_code as JSON; the answer is rt 0 with upgrade_info (version_code,
// url) when a newer version of that app is published on that channel, rt 1 when the app is the
// latest, rt 2 when nothing is published for it; a body that is not that JSON is refused with 400.
package com.fenvabex.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpgradeService {

    private final Map<String, JSONObject> published = new HashMap<>();

    /** Serves the update check on server (also: again, after a test has routed it elsewhere). */
    public void register(GameServer server) {
        server.route("version-upgrade.example/upgrade_info", request -> {
            try {
                JSONObject sent = new JSONObject(request.body);
                JSONObject latest = published.get(sent.getString("bundle_id") + "|" + sent.getString("channel"));
                int rt = latest == null ? 2 : latest.getInt("version_code") > Integer.parseInt(sent.getString("version_code")) ? 0 : 1;
                JSONObject answer = new JSONObject().put("rt", rt);
                return new GameServer.Response(200, (rt == 0 ? answer.put("upgrade_info", latest) : answer).toString());
            } catch (JSONException | NumberFormatException e) {
                throw new IllegalArgumentException("bad request: " + e.getMessage());
            }
        });
    }

    /** Publishes versionCode of an app on a channel, downloadable at url. */
    public void publish(String bundleId, String channel, int versionCode, String url) throws JSONException {
        published.put(bundleId + "|" + channel, new JSONObject().put("version_code", versionCode).put("url", url));
    }
}
