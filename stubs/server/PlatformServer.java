// Stand-in for the publisher's platform server (the hosts of CheckUrl: accounts, api, msl and support
// .publisher.example, and their -test twins), which these machines can't reach. StandInServers hands it every
// request whose Host does not start with "core". It answers from what it is sent and keeps its state in memory:
// accounts with their logins and tokens, orders, "my servers", e-mail codes, gift/activation/invite codes used,
// and log entries. Server lists, products, the game's init settings and the codes come from the data files
// beside it (servers.json, products.json, game.json, giftcodes.txt, activation_codes.txt), read from
// -Dstandin.data (default stubs/server).
//
// Replies are {"code", "msg", "data"}; code 0 is success. Signed requests carry
// sign = sha256hex(values of the other parameters ordered by key + secret_key), the secret_key being line 3 of
// the app's src/main/assets/config.txt (under -Dstandin.root, default the working directory); parameters the
// client adds after the sign are left out per path. Refusals: 1001 sign error, 1002 unknown account or wrong
// password, 118 token expired or replaced (a token lives -Dstandin.tokenSeconds, default 3600), 1003 e-mail
// taken, 1004 unknown or wrong code/product/order/server, 1005 already used, 1006 account not activated,
// 1007 own invite code, 1008 a parameter missing or malformed. C below = client_id, op_id, game_id, account,
// token, timestamp, with the token checked.
//
//   api      /server-info                 unsigned: timestamp=1 and/or client_ip=1 -> data {timestamp, client_ip}
//   accounts /client/check-update (GET)   unsigned: op_id, game_id, version, sdk_version
//                                         -> data {status: 1 when version < game.json min_version else 0, url}
//   accounts /client/sdk-init             op_id, game_id, is_test, version, timestamp, unity_version
//                                         -> data {client_id, init {...game.json, open_notice, is_activte}}
//            (-Dstandin.openNotice=1 sets open_notice "1", -Dstandin.activation=1 sets is_activte "1")
//   accounts /client/get-game-info        C -> data as sdk-init's
//   accounts /api/login/index             client_id, username, password (base64), op_id, game_id, device_id
//                                         [, user_type], base64_flag, code, firebase_instance_id, timestamp
//                                         (machine_model unsigned): an empty password logs in the account of
//                                         user_type + username (made on first use, type "5", a guest); else
//                                         the account upgraded with that e-mail and password.
//                                         -> data {account, token, type, username}; a new token replaces the last
//   accounts /client/check-token          client_id, account, op_id, game_id, device_id, token, type
//                                         [, firebase_instance_id], timestamp (is_small_login, machine_model
//                                         unsigned) -> 0 while the token is valid
//   accounts /api/login/upgrade           C + email, password (base64), server_id, role_id, role_name,
//                                         custom_data -> data as the login's (type "1", new token)
//   accounts /api/login/send-code         C + secure_email -> 0; the code is printed to System.err
//   accounts /api/login/bind-email        C + secure_email (base64), code, base64_flag -> data {bind_email}
//   api      /get-bind-info (GET)         C + path_id -> data {bind_email, is_bind, is_fetch}
//   accounts /sdk/default/get-products    client_id, op_id, game_id, timestamp -> data [product ids]
//   accounts /sdk/default/create-order    C + server_id, quantity, product_id, role_id, custom_data, device_id
//                                         -> data {order_id, product_id, quantity, server_id, role_id, price,
//                                         currency}
//   accounts /sdk/default/cancel-order    C + order_id -> 0
//   accounts /client/user-level           C + server_id, role_id -> data {vip_level}: the number of
//                                         products.json vip_levels thresholds the account's paid orders reach
//   api      /translator                  client_id, op_id, game_id, timestamp, text (base64), to
//                                         -> data {text: the decoded text, to}
//   api      /site/check-activity         C + code, server_id, role_id: a giftcodes.txt code, once per account
//   api      /activation-code             C [+ code]: without code 0 when the account is active, else 1006;
//                                         with an activation_codes.txt code (each once) the account is activated
//   api      /activation-invite           C + server_id, role_id -> data {invite_code} (this account's)
//   api      /invite-verify               C + invite_code -> 0 for another account's code
//   api      /invite-exchange             C + invite_code, server_id, role_id -> 0 once per account
//   api      /logs                        client_id, op_id, game_id, account, token, timestamp, tag, msg
//                                         (token not checked) -> 0; the entry is kept and printed
//   msl      /servers, /public-servers    C + server_id, channel, time_stamp, af_sign, language [, extra]
//                                         -> data {list: servers.json servers, total, page}
//   msl      /recommendServers            C + role_id -> data [servers marked recommended]
//   msl      /my-servers                  C + game_user_id -> data [{server_id, invite_server_id, role_id, ext}]
//                                         of this account, the latest first
//   msl      /add-my-server               C + server_id, invite_server_id, role_id [, ext] -> 0
//   msl      /del-my-server               C + server_id, role_id, operation -> 0; the entry is removed
//   support  /home (GET, the support page) C-like signed query -> an HTML page for the account
//   accounts /server/upgrade (GET)        the web upgrade page, signed query (custom_data unsigned) -> HTML
//   support  /notice (GET)                game.json's notice_url page -> HTML
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class PlatformServer implements HttpHandler {

    private static class Account {
        final String id;
        String type;
        String username;
        String email;
        String password;
        String token;
        long tokenExpires;
        boolean active;
        String bindEmail = "";
        String codeEmail;
        String emailCode;
        String inviteCode;
        boolean inviteExchanged;
        final Set<String> giftCodes = new HashSet<>();
        final List<JSONObject> servers = new ArrayList<>();

        Account(String id, String type, String username) {
            this.id = id;
            this.type = type;
            this.username = username;
        }
    }

    private static class Order {
        final String id;
        final Account account;
        final JSONObject product;
        final int quantity;
        String status = "created";

        Order(String id, Account account, JSONObject product, int quantity) {
            this.id = id;
            this.account = account;
            this.product = product;
            this.quantity = quantity;
        }
    }

    /** A refused request: the platform's code and message. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Object lock = new Object();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Account> byLogin = new HashMap<>();
    private static final Map<String, Account> byEmail = new HashMap<>();
    private static final Map<String, Account> byInviteCode = new HashMap<>();
    private static final Set<String> usedActivationCodes = new HashSet<>();
    private static final Map<String, Order> orders = new HashMap<>();
    private static final List<String> logs = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static long nextAccount = 100001;
    private static long nextOrder = 1;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase().replaceFirst(":\\d+$", "");
        String kind = host.split("\\.")[0].replaceFirst("-test$", "");
        String path = exchange.getRequestURI().getPath();
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String line = exchange.getRequestMethod() + " " + host + path + " from " + ip;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            Object reply;
            synchronized (lock) {
                reply = route(kind + path, params, ip);
            }
            if (reply instanceof String) {
                System.err.println("[platform] " + line + " -> page");
                send(exchange, 200, "text/html; charset=utf-8", (String) reply);
            } else {
                JSONObject json = (JSONObject) reply;
                System.err.println("[platform] " + line + " -> " + json.opt("code") + " " + json.opt("msg"));
                send(exchange, 200, "application/json; charset=utf-8", json.toString());
            }
        } catch (Refusal r) {
            System.err.println("[platform] " + line + " -> " + r.code + " " + r.getMessage());
            send(exchange, r.code == 404 ? 404 : 200, "application/json; charset=utf-8",
                    obj("code", r.code, "msg", r.getMessage()).toString());
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            System.err.println("[platform] " + line + " -> 500 " + e);
            send(exchange, 500, "application/json; charset=utf-8", obj("code", 500, "msg", String.valueOf(e)).toString());
        }
    }

    private Object route(String route, Map<String, String> p, String ip) throws Refusal, IOException, JSONException {
        switch (route) {
            case "api/server-info": {
                JSONObject data = new JSONObject();
                if (p.containsKey("timestamp")) {
                    data.put("timestamp", System.currentTimeMillis() / 1000);
                }
                if (p.containsKey("client_ip")) {
                    data.put("client_ip", ip);
                }
                return ok("ok", data);
            }
            case "accounts/client/check-update": {
                JSONObject game = game();
                int version = number(required(p, "version"), "version");
                int status = version < game.getInt("min_version") ? 1 : 0;
                return ok("ok", obj("status", status, "url", game.getString("update_url")));
            }
            case "accounts/client/sdk-init":
                checkSign(p);
                return ok("ok", gameInfo(required(p, "game_id"), required(p, "op_id")));
            case "accounts/client/get-game-info":
                checkSign(p);
                login(p);
                return ok("ok", gameInfo(required(p, "game_id"), required(p, "op_id")));
            case "accounts/api/login/index":
                checkSign(p, "machine_model");
                return loginAccount(p);
            case "accounts/client/check-token":
                checkSign(p, "is_small_login", "machine_model");
                login(p);
                return ok("token valid", new JSONObject());
            case "accounts/api/login/upgrade":
                checkSign(p);
                return upgrade(login(p), p);
            case "accounts/api/login/send-code": {
                checkSign(p);
                Account a = login(p);
                a.codeEmail = required(p, "secure_email");
                a.emailCode = String.valueOf(100000 + random.nextInt(900000));
                System.err.println("[platform] e-mail code for " + a.codeEmail + " (account " + a.id + "): " + a.emailCode);
                return ok("code sent", new JSONObject());
            }
            case "accounts/api/login/bind-email": {
                checkSign(p);
                Account a = login(p);
                String email = base64(required(p, "secure_email"), "secure_email");
                if (a.emailCode == null || !a.emailCode.equals(p.get("code")) || !email.equalsIgnoreCase(a.codeEmail)) {
                    throw new Refusal(1004, "wrong verification code");
                }
                a.bindEmail = email;
                a.emailCode = null;
                System.err.println("[platform] account " + a.id + " bound e-mail " + email);
                return ok("e-mail bound", obj("bind_email", email));
            }
            case "api/get-bind-info": {
                checkSign(p);
                Account a = login(p);
                return ok("ok", obj("bind_email", a.bindEmail, "is_bind", a.bindEmail.isEmpty() ? "0" : "1",
                        "is_fetch", "0"));
            }
            case "accounts/sdk/default/get-products": {
                checkSign(p);
                JSONArray ids = new JSONArray();
                JSONArray products = products().getJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    ids.put(products.getJSONObject(i).getString("product_id"));
                }
                return ok("ok", ids);
            }
            case "accounts/sdk/default/create-order":
                checkSign(p);
                return createOrder(login(p), p);
            case "accounts/sdk/default/cancel-order": {
                checkSign(p);
                Account a = login(p);
                Order order = orders.get(required(p, "order_id"));
                if (order == null || order.account != a) {
                    throw new Refusal(1004, "no such order");
                }
                if (!"created".equals(order.status)) {
                    throw new Refusal(1005, "order already " + order.status);
                }
                order.status = "cancelled";
                System.err.println("[platform] order " + order.id + " cancelled");
                return ok("order cancelled", new JSONObject());
            }
            case "accounts/client/user-level": {
                checkSign(p);
                Account a = login(p);
                double paid = 0;
                for (Order order : orders.values()) {
                    if (order.account == a && "paid".equals(order.status)) {
                        paid += order.product.getDouble("price") * order.quantity;
                    }
                }
                int level = 0;
                JSONArray thresholds = products().getJSONArray("vip_levels");
                for (int i = 0; i < thresholds.length(); i++) {
                    if (paid + 1e-9 >= thresholds.getDouble(i)) {
                        level++;
                    }
                }
                return ok("ok", obj("vip_level", String.valueOf(level)));
            }
            case "api/translator":
                checkSign(p);
                return ok("ok", obj("text", base64(required(p, "text"), "text"), "to", required(p, "to")));
            case "api/site/check-activity": {
                checkSign(p);
                Account a = login(p);
                String code = required(p, "code");
                if (!lines("giftcodes.txt").contains(code)) {
                    throw new Refusal(1004, "unknown gift code");
                }
                if (!a.giftCodes.add(code)) {
                    throw new Refusal(1005, "gift code already used");
                }
                System.err.println("[platform] gift code " + code + " redeemed by account " + a.id
                        + " (server " + p.get("server_id") + ", role " + p.get("role_id") + ")");
                return ok("gift code redeemed", new JSONObject());
            }
            case "api/activation-code":
                checkSign(p);
                return activation(login(p), p.get("code"));
            case "api/activation-invite": {
                checkSign(p);
                Account a = login(p);
                while (a.inviteCode == null) {
                    String code = UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
                    if (!byInviteCode.containsKey(code)) {
                        a.inviteCode = code;
                        byInviteCode.put(code, a);
                    }
                }
                return ok("ok", obj("invite_code", a.inviteCode));
            }
            case "api/invite-verify":
                checkSign(p);
                inviter(login(p), p);
                return ok("invite code valid", new JSONObject());
            case "api/invite-exchange": {
                checkSign(p);
                Account a = login(p);
                Account inviter = inviter(a, p);
                if (a.inviteExchanged) {
                    throw new Refusal(1005, "an invite code was already exchanged");
                }
                a.inviteExchanged = true;
                System.err.println("[platform] account " + a.id + " exchanged the invite code of account " + inviter.id);
                return ok("invite code exchanged", new JSONObject());
            }
            case "api/logs": {
                checkSign(p);
                String entry = "account " + p.get("account") + " from " + ip + ": " + required(p, "tag") + " " + p.get("msg");
                logs.add(entry);
                System.err.println("[platform] log " + entry);
                return ok("ok", new JSONObject());
            }
            case "msl/servers":
            case "msl/public-servers": {
                checkSign(p);
                login(p);
                JSONArray list = servers();
                return ok("ok", obj("list", list, "total", list.length(), "page", 1));
            }
            case "msl/recommendServers": {
                checkSign(p);
                login(p);
                JSONArray list = servers();
                JSONArray recommended = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).optBoolean("recommended")) {
                        recommended.put(list.getJSONObject(i));
                    }
                }
                return ok("ok", recommended);
            }
            case "msl/my-servers": {
                checkSign(p);
                return ok("ok", new JSONArray(login(p).servers));
            }
            case "msl/add-my-server": {
                checkSign(p);
                Account a = login(p);
                String serverId = required(p, "server_id");
                String roleId = required(p, "role_id");
                if (server(serverId) == null) {
                    throw new Refusal(1004, "no server " + serverId);
                }
                removeServer(a, serverId, roleId);
                a.servers.add(0, obj("server_id", serverId, "invite_server_id", p.getOrDefault("invite_server_id", ""),
                        "role_id", roleId, "ext", p.getOrDefault("ext", "")));
                System.err.println("[platform] account " + a.id + " entered server " + serverId + " as role " + roleId);
                return ok("ok", new JSONObject());
            }
            case "msl/del-my-server": {
                checkSign(p);
                Account a = login(p);
                String serverId = required(p, "server_id");
                String roleId = required(p, "role_id");
                removeServer(a, serverId, roleId);
                System.err.println("[platform] account " + a.id + " server " + serverId + " role " + roleId
                        + " removed (operation " + p.get("operation") + ")");
                return ok("ok", new JSONObject());
            }
            case "support/home": {
                checkSign(p);
                Account a = login(p);
                return page("Support", "Account " + a.id + " (" + a.username + "), server " + p.get("server_id")
                        + ", role " + p.get("role_name") + ", language " + p.get("lang"));
            }
            case "accounts/server/upgrade": {
                checkSign(p, "custom_data");
                Account a = login(p);
                return page("Account upgrade", "Account " + a.id + " (type " + a.type + "), server "
                        + p.get("server_id") + ", role " + p.get("role_name"));
            }
            case "support/notice":
                return page("Notice", game().getString("notice_text"));
            default:
                throw new Refusal(404, "no such path");
        }
    }

    /** Marks a created order paid, for the OctoMob stand-in once the store purchase of that order is verified. */
    public static void orderPaid(String orderId) {
        synchronized (lock) {
            Order order = orders.get(orderId);
            if (order == null || !"created".equals(order.status)) {
                return;
            }
            order.status = "paid";
            System.err.println("[platform] order " + orderId + " paid");
        }
    }

    private JSONObject loginAccount(Map<String, String> p) throws Refusal, JSONException {
        String username = base64(required(p, "username"), "username");
        String password = base64(p.getOrDefault("password", ""), "password");
        Account a;
        if (password.isEmpty()) {
            String key = p.get("user_type") + ":" + username;
            a = byLogin.get(key);
            if (a == null) {
                String id = String.valueOf(nextAccount++);
                a = new Account(id, "5", "guest" + id);
                accounts.put(id, a);
                byLogin.put(key, a);
                System.err.println("[platform] new guest account " + id + " for " + key);
            }
        } else {
            a = byEmail.get(username.toLowerCase());
            if (a == null || !password.equals(a.password)) {
                throw new Refusal(1002, "wrong e-mail or password");
            }
        }
        newToken(a);
        System.err.println("[platform] account " + a.id + " logged in on device " + p.get("device_id"));
        return ok("login success", user(a));
    }

    private JSONObject upgrade(Account a, Map<String, String> p) throws Refusal, JSONException {
        String email = base64(required(p, "email"), "email").trim();
        String password = base64(required(p, "password"), "password");
        Account owner = byEmail.get(email.toLowerCase());
        if (owner != null && owner != a) {
            throw new Refusal(1003, "this e-mail is already bound to another account");
        }
        if (a.email != null) {
            byEmail.remove(a.email.toLowerCase());
        }
        a.email = email;
        a.password = password;
        a.type = "1";
        a.username = email;
        byEmail.put(email.toLowerCase(), a);
        newToken(a);
        System.err.println("[platform] account " + a.id + " upgraded to " + email + " (server " + p.get("server_id")
                + ", role " + p.get("role_id") + " " + p.get("role_name") + ")");
        return ok("account upgraded", user(a));
    }

    private JSONObject createOrder(Account a, Map<String, String> p) throws Refusal, IOException, JSONException {
        String productId = required(p, "product_id");
        JSONObject product = null;
        JSONArray products = products().getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (productId.equals(products.getJSONObject(i).getString("product_id"))) {
                product = products.getJSONObject(i);
            }
        }
        if (product == null) {
            throw new Refusal(1004, "unknown product " + productId);
        }
        int quantity = number(p.getOrDefault("quantity", "1"), "quantity");
        Order order = new Order(System.currentTimeMillis() / 1000 + String.format("%06d", nextOrder++), a, product, quantity);
        orders.put(order.id, order);
        System.err.println("[platform] order " + order.id + " created for account " + a.id + ": " + quantity + " x "
                + productId + " (server " + p.get("server_id") + ", role " + p.get("role_id") + ")");
        return ok("order created", obj("order_id", order.id, "product_id", productId, "quantity", String.valueOf(quantity),
                "server_id", p.get("server_id"), "role_id", p.get("role_id"),
                "price", product.getString("price"), "currency", product.getString("currency")));
    }

    private JSONObject activation(Account a, String code) throws Refusal, IOException {
        if (code == null || code.isEmpty()) {
            if (!a.active) {
                throw new Refusal(1006, "account not activated");
            }
            return ok("account active", new JSONObject());
        }
        if (!a.active) {
            if (!lines("activation_codes.txt").contains(code)) {
                throw new Refusal(1004, "unknown activation code");
            }
            if (!usedActivationCodes.add(code)) {
                throw new Refusal(1005, "activation code already used");
            }
            a.active = true;
            System.err.println("[platform] account " + a.id + " activated with " + code);
        }
        return ok("account activated", new JSONObject());
    }

    private Account inviter(Account a, Map<String, String> p) throws Refusal {
        Account inviter = byInviteCode.get(required(p, "invite_code").toUpperCase());
        if (inviter == null) {
            throw new Refusal(1004, "unknown invite code");
        }
        if (inviter == a) {
            throw new Refusal(1007, "this is your own invite code");
        }
        return inviter;
    }

    private static void removeServer(Account a, String serverId, String roleId) throws JSONException {
        for (Iterator<JSONObject> it = a.servers.iterator(); it.hasNext(); ) {
            JSONObject entry = it.next();
            if (serverId.equals(entry.getString("server_id")) && roleId.equals(entry.getString("role_id"))) {
                it.remove();
            }
        }
    }

    /** The account whose valid token the request carries. */
    private static Account login(Map<String, String> p) throws Refusal {
        Account a = accounts.get(p.get("account"));
        if (a == null) {
            throw new Refusal(1002, "unknown account or not logged in");
        }
        if (a.token == null || !a.token.equals(p.get("token")) || System.currentTimeMillis() > a.tokenExpires) {
            throw new Refusal(118, "token expired, please log in again");
        }
        return a;
    }

    private static void newToken(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.tokenExpires = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("standin.tokenSeconds", "3600"));
    }

    private static JSONObject user(Account a) {
        return obj("account", a.id, "token", a.token, "type", a.type, "username", a.username);
    }

    private static JSONObject gameInfo(String gameId, String opId) throws IOException, JSONException {
        JSONObject init = game();
        init.remove("min_version");
        init.remove("update_url");
        init.remove("notice_text");
        init.put("open_notice", "1".equals(System.getProperty("standin.openNotice")) ? "1" : "0");
        init.put("is_activte", "1".equals(System.getProperty("standin.activation")) ? "1" : "0");
        return obj("client_id", sha256(gameId + ":" + opId).substring(0, 16), "init", init);
    }

    private static void checkSign(Map<String, String> params, String... unsigned) throws Refusal, IOException {
        if (!signed(params, secret(), unsigned)) {
            throw new Refusal(1001, "sign error");
        }
    }

    /** Whether "sign" is sha256hex(the values of the other parameters but unsigned, ordered by key, + key). */
    static boolean signed(Map<String, String> params, String key, String... unsigned) {
        String sign = params.get("sign");
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        for (String name : unsigned) {
            sorted.remove(name);
        }
        StringBuilder text = new StringBuilder();
        for (String value : sorted.values()) {
            text.append(value);
        }
        text.append(key);
        return sign != null && sign.equals(sha256(text.toString()));
    }

    /** The app's secret_key: the value on line 3 ("secret_key:...") of its assets/config.txt. */
    private static String secret() throws IOException {
        File config = new File(System.getProperty("standin.root", "."), "src/main/assets/config.txt");
        List<String> lines = Files.readAllLines(config.toPath(), StandardCharsets.UTF_8);
        String[] parts = lines.size() < 3 ? new String[0] : lines.get(2).split(":");
        if (parts.length != 2) {
            throw new IOException("no secret_key on line 3 of " + config);
        }
        return parts[1].trim();
    }

    private static String required(Map<String, String> params, String name) throws Refusal {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(1008, "missing " + name);
        }
        return value;
    }

    private static int number(String value, String name) throws Refusal {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(1008, "bad " + name);
        }
    }

    /** Decodes the client's Base64 (DEFAULT, with line breaks, or URL_SAFE) as UTF-8 text. */
    private static String base64(String value, String name) throws Refusal {
        try {
            return new String(Base64.getMimeDecoder().decode(value.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Refusal(1008, "bad " + name);
        }
    }

    private static JSONObject game() throws IOException, JSONException {
        return new JSONObject(read("game.json"));
    }

    private static JSONObject products() throws IOException, JSONException {
        return new JSONObject(read("products.json"));
    }

    private static JSONArray servers() throws IOException, JSONException {
        return new JSONObject(read("servers.json")).getJSONArray("servers");
    }

    private static JSONObject server(String serverId) throws IOException, JSONException {
        JSONArray list = servers();
        for (int i = 0; i < list.length(); i++) {
            if (serverId.equals(list.getJSONObject(i).getString("server_id"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<String> lines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : read(name).split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    static String read(String name) throws IOException {
        File dir = new File(System.getProperty("standin.data", "stubs/server"));
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static JSONObject ok(String msg, Object data) {
        return obj("code", 0, "msg", msg, "data", data);
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
