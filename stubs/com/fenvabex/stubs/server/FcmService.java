// Stand-in for the anti-addiction (real-name) sign-in service (part of the GameServer stand-in).
// Real-name check: an ID of 17 digits and a digit or X with a real birth date passes (status 0,
// with a pi made from the ID), any other fails (status 2); while checksInProgress is set, checks
// are answered "in progress" (status 1) and the next query by ai resolves them. Online time: a
// juvenile may play 20:00-21:00 (GMT+8) on Friday, Saturday and Sunday. Login/logout reports are
// kept in behaviors. Requests without the bizId header are refused (errcode 1001).
package com.fenvabex.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FcmService {

    private static final String AUTH = "api.game.example/ad_management/indulge/";
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    /** When set, new real-name checks stay "in progress" until queried. */
    public volatile boolean checksInProgress;
    /** The service's clock in epoch seconds; null is the real time. */
    public volatile Long clockSeconds;
    /** The bt (1 login, 0 logout) of every behavior reported, in order. */
    public final List<Integer> behaviors = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String> pending = new ConcurrentHashMap<>();
    private final Map<String, String> passed = new ConcurrentHashMap<>();

    void register(GameServer server) {
        server.route(AUTH + "authentication/check", this::check);
        server.route(AUTH + "authentication/query", this::query);
        server.route(AUTH + "collection/loginout", this::loginout);
        server.route("status.game.example/get_online_time", request -> {
            long now = clockSeconds != null ? clockSeconds : System.currentTimeMillis() / 1000;
            ZonedDateTime time = Instant.ofEpochSecond(now).atZone(ZoneOffset.ofHours(8));
            boolean allow = time.getHour() == 20 && (time.getDayOfWeek() == DayOfWeek.FRIDAY
                    || time.getDayOfWeek() == DayOfWeek.SATURDAY || time.getDayOfWeek() == DayOfWeek.SUNDAY);
            return new GameServer.Response(200, "{\"code\":0,\"message\":\"OK\",\"data\":{\"allow_online\":"
                    + allow + ",\"current_time_stamp\":" + now + "}}");
        });
    }

    private GameServer.Response check(GameServer.Request request) {
        if (!hasBizId(request)) return refused();
        JSONObject body = json(request.body);
        String ai = body.optString("ai");
        String idNum = body.optString("idNum");
        if (ai.isEmpty() || body.optString("name").isEmpty() || !validId(idNum)) {
            return result(2, null);
        }
        if (checksInProgress) {
            pending.put(ai, idNum);
            return result(1, null);
        }
        passed.put(ai, pi(idNum));
        return result(0, passed.get(ai));
    }

    private GameServer.Response query(GameServer.Request request) {
        if (!hasBizId(request)) return refused();
        String ai = GameServer.required(request, "ai");
        String idNum = pending.remove(ai);
        if (idNum != null) {
            passed.put(ai, pi(idNum));
        }
        String pi = passed.get(ai);
        return pi == null ? result(2, null) : result(0, pi);
    }

    private GameServer.Response loginout(GameServer.Request request) {
        if (!hasBizId(request)) return refused();
        JSONArray collections = json(request.body).optJSONArray("collections");
        if (collections == null || collections.length() == 0) {
            throw new IllegalArgumentException("missing collections");
        }
        for (int i = 0; i < collections.length(); i++) {
            JSONObject behavior = collections.optJSONObject(i);
            if (behavior == null || behavior.optString("si").isEmpty() || behavior.optString("pi").isEmpty()) {
                throw new IllegalArgumentException("a behavior needs si and pi");
            }
            behaviors.add(behavior.optInt("bt", -1));
        }
        return new GameServer.Response(200, "{\"errcode\":0,\"errmsg\":\"OK\"}");
    }

    private static boolean hasBizId(GameServer.Request request) {
        String bizId = request.headers.get("bizid");
        return bizId != null && !bizId.isEmpty();
    }

    private static GameServer.Response refused() {
        return new GameServer.Response(200, "{\"errcode\":1001,\"errmsg\":\"missing bizId\"}");
    }

    private static GameServer.Response result(int status, String pi) {
        String data = "{\"result\":{\"status\":" + status + (pi == null ? "" : ",\"pi\":\"" + pi + "\"") + "}}";
        return new GameServer.Response(200, "{\"errcode\":0,\"errmsg\":\"OK\",\"data\":" + data + "}");
    }

    private static boolean validId(String idNum) {
        if (!idNum.matches("\\d{17}[0-9Xx]")) return false;
        try {
            LocalDate.parse(idNum.substring(6, 14), BIRTH);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** A 38-character pi made from the ID number. */
    private static String pi(String idNum) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(idNum.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.substring(0, 38);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new IllegalArgumentException("body is not JSON");
        }
    }
}
