// Stand-in for the OctoMob core server ("https://core." + ema_octo_url, and https://core-stage.publisher.example),
// which these machines can't reach. StandInServers hands it every request whose Host starts with "core".
// It keeps its state in memory and answers from what it is sent: players per device, sessions, orders, pings,
// analytics events (kept, and printed to System.err with "[octomob]"), and the packs from octomob_packs.json.
//
// Signed requests carry form parameters (query for GET) plus "timestamp" and
// sign = sha256hex(values of all other parameters ordered by key + skey); the skey is the string resource
// ema_octo_skey of src/main/res/values/strings.xml, the key of the only game this server knows (game id "1").
// A session token goes as "Authorization: Bearer <token>". Replies are JSON; a failure has a 4xx status and
// {"error": "..."}: 401 bad sign or unknown/ended token, 403 not this player's, 404 unknown, 409 conflict.
//
//   POST /api/auth              signed: device_id
//        -> {"user_id","game_id","token","session_key","signature"}: the device's current player (made on its first
//           call), with a new session that replaces the player's last one. signature is the JSON text
//           {"game_user_id","session_key"}.
//   POST /api/auth/switch       signed: device_id [+ token of this device's player, whose session ends]
//        -> same reply, for a new player of this device, which becomes its current one.
//   POST /api/auth/logout       signed + token -> {"ok":true}; the session ends.
//   POST /api/events            signed: device_id, name [, data] [+ token, then the player is recorded] -> {"ok":true}
//   POST /api/games/{gameId}/orders          signed + token: sku (a packId) [, transit_key, transit_value, amount,
//        payload] -> {"id","sku","status":"created"}
//   POST /api/games/{gameId}/purchases/ping  signed + token: transaction_id, purchase_token
//        -> {"transaction_id","status":"verified"}: the player's order is verified with that store purchase token
//           (again with the same token: the same answer; with another token: 409).
//   GET  /api/game-users/{gameUserId}/packs?session_key=  (not signed; the player's current session key)
//        -> [{"packId","price":{"currency","amount"}}] from octomob_packs.json (PayManager.getSkuDetail).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OctoCoreServer implements HttpHandler {

    private static final String GAME_ID = "1";
    private static final Pattern ORDERS = Pattern.compile("/api/games/([^/]+)/orders");
    private static final Pattern PING = Pattern.compile("/api/games/([^/]+)/purchases/ping");
    private static final Pattern PACKS = Pattern.compile("/api/game-users/([^/]+)/packs");

    private static class Player {
        final long userId;
        final String deviceId;
        String token;
        String sessionKey;

        Player(long userId, String deviceId) {
            this.userId = userId;
            this.deviceId = deviceId;
        }
    }

    private static class Order {
        final long id;
        final long userId;
        final String sku;
        String status = "created";
        String purchaseToken;
        String platformOrderId;

        Order(long id, long userId, String sku) {
            this.id = id;
            this.userId = userId;
            this.sku = sku;
        }
    }

    /** A failed request: its HTTP status and message. */
    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // Shared by every instance: the core and core-stage hosts are one server.
    private static final Object lock = new Object();
    private static final Map<String, List<Player>> playersByDevice = new HashMap<>();
    private static final Map<String, Player> currentByDevice = new HashMap<>();
    private static final Map<Long, Player> playersById = new HashMap<>();
    private static final Map<String, Player> playersByToken = new HashMap<>();
    private static final Map<Long, Order> orders = new HashMap<>();
    private static final List<String> events = new ArrayList<>();
    private static long nextUserId = 1;
    private static long nextOrderId = 1;

    private final Gson gson = new Gson();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = PlatformServer.parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(PlatformServer.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            Object reply;
            synchronized (lock) {
                reply = route(exchange, path, params);
            }
            send(exchange, 200, gson.toJson(reply));
        } catch (Refusal r) {
            System.err.println("[octomob] " + exchange.getRequestMethod() + " " + path + " -> " + r.status + " " + r.getMessage());
            JsonObject error = new JsonObject();
            error.addProperty("error", r.getMessage());
            send(exchange, r.status, gson.toJson(error));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e));
            send(exchange, 500, gson.toJson(error));
        }
    }

    private Object route(HttpExchange exchange, String path, Map<String, String> params) throws Refusal, IOException {
        String method = exchange.getRequestMethod();
        Matcher packs = PACKS.matcher(path);
        if ("GET".equals(method) && packs.matches()) {
            return packs(packs.group(1), params.get("session_key"));
        }
        if (!"POST".equals(method)) {
            throw new Refusal(404, "no such path");
        }
        checkSign(params);
        String token = bearer(exchange);
        if ("/api/auth".equals(path)) {
            Player player = currentByDevice.get(required(params, "device_id"));
            if (player == null) {
                player = newPlayer(params.get("device_id"));
            }
            return startSession(player);
        }
        if ("/api/auth/switch".equals(path)) {
            String deviceId = required(params, "device_id");
            if (token != null) {
                Player old = session(token);
                if (!old.deviceId.equals(deviceId)) {
                    throw new Refusal(403, "the session is another device's");
                }
                endSession(old);
            }
            return startSession(newPlayer(deviceId));
        }
        if ("/api/auth/logout".equals(path)) {
            Player player = session(token);
            endSession(player);
            System.err.println("[octomob] player " + player.userId + " logged out");
            return ok();
        }
        if ("/api/events".equals(path)) {
            Player player = token == null ? null : session(token);
            String event = "time=" + System.currentTimeMillis() / 1000
                    + " ip=" + exchange.getRemoteAddress().getAddress().getHostAddress()
                    + " device=" + required(params, "device_id")
                    + " user=" + (player == null ? "-" : String.valueOf(player.userId))
                    + " name=" + required(params, "name")
                    + " data=" + params.get("data");
            events.add(event);
            System.err.println("[octomob] event " + event);
            return ok();
        }
        Matcher orderPath = ORDERS.matcher(path);
        if (orderPath.matches()) {
            checkGame(orderPath.group(1));
            Player player = session(token);
            String sku = required(params, "sku");
            if (pack(sku) == null) {
                throw new Refusal(404, "no pack " + sku);
            }
            Order order = new Order(nextOrderId++, player.userId, sku);
            if ("orderId".equals(params.get("transit_key"))) {
                order.platformOrderId = params.get("transit_value");
            }
            orders.put(order.id, order);
            System.err.println("[octomob] order " + order.id + " for player " + player.userId + ": " + sku
                    + " transit " + params.get("transit_key") + "=" + params.get("transit_value")
                    + " amount " + params.get("amount") + " payload " + params.get("payload"));
            return order(order);
        }
        Matcher pingPath = PING.matcher(path);
        if (pingPath.matches()) {
            checkGame(pingPath.group(1));
            Player player = session(token);
            String purchaseToken = required(params, "purchase_token");
            Order order;
            try {
                order = orders.get(Long.parseLong(required(params, "transaction_id")));
            } catch (NumberFormatException e) {
                order = null;
            }
            if (order == null) {
                throw new Refusal(404, "no order " + params.get("transaction_id"));
            }
            if (order.userId != player.userId) {
                throw new Refusal(403, "order " + order.id + " is another player's");
            }
            if (order.purchaseToken != null && !order.purchaseToken.equals(purchaseToken)) {
                throw new Refusal(409, "order " + order.id + " was paid by another purchase");
            }
            if (order.purchaseToken == null && order.platformOrderId != null) {
                PlatformServer.orderPaid(order.platformOrderId);
            }
            order.purchaseToken = purchaseToken;
            order.status = "verified";
            System.err.println("[octomob] order " + order.id + " verified, purchase token " + purchaseToken);
            JsonObject reply = new JsonObject();
            reply.addProperty("transaction_id", order.id);
            reply.addProperty("status", order.status);
            return reply;
        }
        throw new Refusal(404, "no such path");
    }

    private Player newPlayer(String deviceId) {
        Player player = new Player(nextUserId++, deviceId);
        List<Player> devicePlayers = playersByDevice.get(deviceId);
        if (devicePlayers == null) {
            devicePlayers = new ArrayList<>();
            playersByDevice.put(deviceId, devicePlayers);
        }
        devicePlayers.add(player);
        currentByDevice.put(deviceId, player);
        playersById.put(player.userId, player);
        System.err.println("[octomob] new player " + player.userId + " for device " + deviceId
                + " (" + devicePlayers.size() + " on this device)");
        return player;
    }

    private JsonObject startSession(Player player) {
        endSession(player);
        player.token = UUID.randomUUID().toString();
        player.sessionKey = UUID.randomUUID().toString().replace("-", "");
        playersByToken.put(player.token, player);
        JsonObject signature = new JsonObject();
        signature.addProperty("game_user_id", String.valueOf(player.userId));
        signature.addProperty("session_key", player.sessionKey);
        JsonObject reply = new JsonObject();
        reply.addProperty("user_id", player.userId);
        reply.addProperty("game_id", GAME_ID);
        reply.addProperty("token", player.token);
        reply.addProperty("session_key", player.sessionKey);
        reply.addProperty("signature", signature.toString());
        System.err.println("[octomob] player " + player.userId + " authenticated on device " + player.deviceId);
        return reply;
    }

    private void endSession(Player player) {
        if (player.token != null) {
            playersByToken.remove(player.token);
        }
        player.token = null;
        player.sessionKey = null;
    }

    private Player session(String token) throws Refusal {
        Player player = token == null ? null : playersByToken.get(token);
        if (player == null) {
            throw new Refusal(401, "no session for this token");
        }
        return player;
    }

    private JsonArray packs(String gameUserId, String sessionKey) throws Refusal, IOException {
        Player player;
        try {
            player = playersById.get(Long.parseLong(gameUserId));
        } catch (NumberFormatException e) {
            player = null;
        }
        if (player == null) {
            throw new Refusal(404, "no player " + gameUserId);
        }
        if (player.sessionKey == null || !player.sessionKey.equals(sessionKey)) {
            throw new Refusal(401, "bad session key");
        }
        return readPacks();
    }

    private JsonObject pack(String packId) throws IOException {
        JsonArray packs = readPacks();
        for (int i = 0; i < packs.size(); i++) {
            JsonObject pack = packs.get(i).getAsJsonObject();
            if (packId.equals(pack.get("packId").getAsString())) {
                return pack;
            }
        }
        return null;
    }

    private JsonArray readPacks() throws IOException {
        return gson.fromJson(PlatformServer.read("octomob_packs.json"), JsonArray.class);
    }

    private JsonObject order(Order order) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", order.id);
        reply.addProperty("sku", order.sku);
        reply.addProperty("status", order.status);
        return reply;
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("ok", true);
        return reply;
    }

    private static void checkGame(String gameId) throws Refusal {
        if (!GAME_ID.equals(gameId)) {
            throw new Refusal(404, "no game " + gameId);
        }
    }

    private static String required(Map<String, String> params, String name) throws Refusal {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, "missing " + name);
        }
        return value;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    private static void checkSign(Map<String, String> params) throws Refusal, IOException {
        if (!PlatformServer.signed(params, skey())) {
            throw new Refusal(401, "sign error");
        }
    }

    /** The game's OctoMob key: the string resource ema_octo_skey of the app. */
    private static String skey() throws IOException {
        String xml = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"ema_octo_skey\"[^>]*>([^<]*)<").matcher(xml);
        if (!m.find()) {
            throw new IOException("no ema_octo_skey in strings.xml");
        }
        return m.group(1).trim();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        PlatformServer.send(exchange, status, "application/json; charset=utf-8", json);
    }
}
