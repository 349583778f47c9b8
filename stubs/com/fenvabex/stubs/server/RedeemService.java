// Stand-in for the game's gift code (redeem) service (part of the GameServer stand-in): a small set
// of valid codes, each usable once; a code is answered status 1 on its first use, 2 once used and 0
// when it is not a valid code; a request without a code is refused with 400.
package com.fenvabex.stubs.server;

import java.util.HashSet;
import java.util.Set;

public class RedeemService {

    private final Set<String> unused = new HashSet<>(Set.of("260101", "260102", "260103", "260104", "260105"));
    private final Set<String> used = new HashSet<>();

    void register(GameServer server) {
        server.route("redeem.gamestudio.example/api/codes", request -> {
            String code = GameServer.required(request, "code");
            int status = 0;
            synchronized (this) {
                if (unused.remove(code)) {
                    used.add(code);
                    status = 1;
                } else if (used.contains(code)) {
                    status = 2;
                }
            }
            return new GameServer.Response(200, "{\"status\":" + status + "}");
        });
    }
}
