// Stand-in for the game's review-status service (part of the GameServer stand-in): an app version
// on a channel that is listed as under review is answered act 0 (show nothing special), any other
// act 1; a request without appId, channel or appVersion is refused with 400.
package com.fenvabex.stubs.server;

import java.util.HashSet;
import java.util.Set;

public class ReviewService {

    private final Set<String> underReview = new HashSet<>();

    void register(GameServer server) {
        GameServer.Endpoint status = request -> {
            String key = GameServer.required(request, "appId") + "|" + GameServer.required(request, "channel")
                    + "|" + GameServer.required(request, "appVersion");
            return new GameServer.Response(200, "{\"act\":" + (underReview.contains(key) ? 0 : 1) + "}");
        };
        server.route("review-status.example/review_app/app/review/status/v1", status);
        server.route("austatus.example/review_app/app/review/status/v1", status);
    }

    /** Lists an app version on a channel as under review. */
    public void putUnderReview(String appId, String channel, String appVersion) {
        underReview.add(appId + "|" + channel + "|" + appVersion);
    }
}
