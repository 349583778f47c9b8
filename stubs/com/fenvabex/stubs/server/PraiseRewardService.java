// Stand-in for the game's praise-reward service (part of the GameServer stand-in): for an appId on
// a channel with reward parameters set, the answer is act 1 with those parameters as data, else
// act 0; a request without appId or channel is refused with 400.
package com.fenvabex.stubs.server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PraiseRewardService {

    private final Map<String, String> params = new HashMap<>();

    void register(GameServer server) {
        server.route("mgapi.example/ad_management/app/five_star_info", request -> {
            String data = params.get(GameServer.required(request, "appId") + "|" + GameServer.required(request, "channel"));
            return new GameServer.Response(200, data == null ? "{\"act\":0}" : "{\"act\":1,\"data\":" + JSONObject.quote(data) + "}");
        });
    }

    /** Sets the reward parameters (a JSON text) of an app on a channel. */
    public void put(String appId, String channel, String data) {
        params.put(appId + "|" + channel, data);
    }
}
