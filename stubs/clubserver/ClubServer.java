// Stand-in for the club server and the invite-friends server: every function ServerHelper calls, on
// 127.0.0.1, over state kept in memory (the config, the players and their resources, invite codes per
// game, invite sessions and their confirmations, game id aliases). The players' emails are those of
// the Firebase Authentication stand-in, as the real server reads them from the club's Firebase project.
package clubserver;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class ClubServer {
    private static final String TAG = "ClubServer";
    private static ClubServer s_server;

    /** The config that getDominiClubConfig answers. */
    public final JSONObject config;
    /** A game id and the other id (alias) that the same game has. */
    public final Map<String, String> aliases = new HashMap<>();
    private final Map<String, JSONObject> m_players = new HashMap<>();
    /** By the invite server's uid: inviteCodes and usedInviteCodes, each by game id. */
    private final Map<String, JSONObject> m_invitePlayers = new HashMap<>();
    /** An invite code and its owner: uid, gameId. */
    private final Map<String, String[]> m_codes = new HashMap<>();
    /** Each: id, gameId, inviter, invitee, confirmed. */
    private final List<JSONObject> m_sessions = new ArrayList<>();
    private final Random m_random = new Random();
    private final HttpServer m_http;

    private ClubServer() throws IOException, JSONException {
        config = new JSONObject("{\"registrationBonus\": {\"COINS\": {\"FREE\": 100}},"
                + " \"time_between_checks_ms\": 5000, \"the_service_is_down_for_maintance\": false}");
        m_http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_http.createContext("/", this::serve);
        m_http.start();
    }

    /** Starts the server once and points ServerHelper's setting at it. */
    public static synchronized ClubServer start() throws IOException, JSONException {
        if (s_server == null) {
            s_server = new ClubServer();
            System.setProperty("dominiclub.server", "http://127.0.0.1:" + s_server.m_http.getAddress().getPort());
        }
        return s_server;
    }

    /** A player's record as getUserInfo_v2 answers it; null for an unknown uid. */
    public synchronized JSONObject player(String uid) {
        return m_players.get(uid);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String func = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        String answer;
        try {
            JSONObject params = "POST".equals(exchange.getRequestMethod())
                    ? new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    : new JSONObject();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            Log.d(TAG, func + " " + params);
            synchronized (this) {
                answer = String.valueOf(answer(func, params));
            }
            if (answer.equals("null")) {
                status = 404;
                answer = "not found";
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        Log.d(TAG, func + " -> " + status + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String func, JSONObject params) throws JSONException {
        String uid = params.optString("uid");
        String gameId = params.optString("gameId");
        JSONObject player = m_players.get(uid);
        switch (func) {
            case "getDominiClubConfig":
                return config;
            case "getUserInfo_v2":
                return player;
            case "getGameIdAlias":
                return new JSONObject().put("base", gameId).put("alias", aliases.getOrDefault(gameId, ""));
            case "setStartRes":
                if (player == null) {
                    player = new JSONObject().put("created", System.currentTimeMillis())
                            .put("email", FirebaseAuth.getUserEmail(uid))
                            .put("registeredGames", new JSONArray()).put("resources", new JSONObject());
                    add(player, config.optJSONObject("registrationBonus"), 1);
                    m_players.put(uid, player);
                }
                JSONArray games = player.getJSONArray("registeredGames");
                if (!games.toString().contains("\"" + gameId + "\"")) {
                    games.put(gameId);
                    add(player, json(params.optString("resources")), 1);
                    add(player, json(params.optString("bonusForInstall")), 1);
                }
                return success(true);
            case "addRes":
            case "subRes":
                if (player == null)
                    return null;
                return success(add(player, json(params.optString("resources")), func.equals("addRes") ? 1 : -1));
            case "getInviteCodes":
                return inviteCodes(uid, gameId);
            case "applyInviteCode":
                return applyInviteCode(uid, params.optString("inviteCode"), gameId);
            case "confirmApplyInviteCode":
                JSONArray confirmed = new JSONArray();
                List<String> ids = List.of(params.optString("inviteSessionId").split(","));
                for (JSONObject session : m_sessions)
                    if (ids.contains(session.getString("id")) && session.getString("inviter").equals(uid)
                            && !session.optBoolean("confirmed")) {
                        session.put("confirmed", true);
                        confirmed.put(session.getString("id"));
                    }
                return success(true).put("confirmed", confirmed);
            default:
                return null;
        }
    }

    private JSONObject inviteCodes(String uid, String gameId) throws JSONException {
        JSONObject invitePlayer = invitePlayer(uid);
        JSONObject codes = invitePlayer.getJSONObject("inviteCodes");
        if (!codes.has(gameId)) {
            String code;
            do {
                code = Long.toString(100_000_000L + m_random.nextInt(1_000_000_000), 36).toUpperCase();
            } while (m_codes.containsKey(code));
            codes.put(gameId, code);
            m_codes.put(code, new String[] {uid, gameId});
        }
        JSONArray sessions = new JSONArray();
        for (JSONObject session : m_sessions)
            if (session.getString("inviter").equals(uid) && !session.optBoolean("confirmed"))
                sessions.put(new JSONObject().put("id", session.get("id")).put("gameId", session.get("gameId")));
        return new JSONObject(invitePlayer.toString()).put("inviteSessions", sessions);
    }

    /** A code of this game, not the player's own, once per player and game. */
    private JSONObject applyInviteCode(String uid, String code, String gameId) throws JSONException {
        String[] owner = m_codes.get(code);
        JSONObject used = invitePlayer(uid).getJSONObject("usedInviteCodes");
        if (owner == null || !owner[1].equals(gameId) || owner[0].equals(uid) || used.has(gameId))
            return success(false);
        used.put(gameId, code);
        String id = UUID.randomUUID().toString();
        m_sessions.add(new JSONObject().put("id", id).put("gameId", gameId).put("inviter", owner[0]).put("invitee", uid));
        return success(true).put("sessionId", id);
    }

    private JSONObject invitePlayer(String uid) throws JSONException {
        JSONObject invitePlayer = m_invitePlayers.get(uid);
        if (invitePlayer == null) {
            invitePlayer = new JSONObject().put("inviteCodes", new JSONObject()).put("usedInviteCodes", new JSONObject());
            m_invitePlayers.put(uid, invitePlayer);
        }
        return invitePlayer;
    }

    /** Adds (sign 1) or takes (sign -1) resources; taking more than the player has changes nothing. */
    private static boolean add(JSONObject player, JSONObject res, int sign) throws JSONException {
        JSONObject total = new JSONObject(player.getJSONObject("resources").toString());
        for (Iterator<String> types = res == null ? null : res.keys(); types != null && types.hasNext(); ) {
            String type = types.next();
            JSONObject byCurrency = res.getJSONObject(type);
            JSONObject totalByCurrency = total.optJSONObject(type);
            if (totalByCurrency == null)
                total.put(type, totalByCurrency = new JSONObject());
            for (Iterator<String> currencies = byCurrency.keys(); currencies.hasNext(); ) {
                String currency = currencies.next();
                long amount = totalByCurrency.optLong(currency) + sign * byCurrency.getLong(currency);
                if (amount < 0)
                    return false;
                totalByCurrency.put(currency, amount);
            }
        }
        player.put("resources", total);
        return true;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject success(boolean success) throws JSONException {
        return new JSONObject().put("success", success);
    }
}
