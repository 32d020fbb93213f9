// Stand-in replacement of the app's server, for local runs and tests.
// Its order paths are a billing stand-in: orders stay unpaid unless a test marks them paid (markPaid).
package appserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class AppServer {
    private static final Path DATA = Paths.get("stubs/server/data.json");
    private static final Path APK_DIR = Paths.get("stubs/server/apk");
    private static final String P = "/app/tiantian/";
    private static final JsonObject NOT_FOUND = new JsonObject();
    private static final String TEXT = "text/plain; charset=utf-8";

    private static HttpServer server;
    private static ExecutorService pool;
    private static int port;
    private static JsonObject state;
    private static final List<Order> orders = new ArrayList<>();
    private static final Map<String, String> tokens = new HashMap<>(); // access token -> openId
    private static long orderSeq;

    private static final class Order {
        String id, kind, openId, money;
        boolean paid, used;
    }

    /** A call the server can't serve; answered as a non-zero errno. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String message) { super(message); }
    }

    // --- public API

    public static synchronized String start() {
        if (server == null) {
            if (state == null) load();
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
            }
            port = server.getAddress().getPort();
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "appserver");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.createContext("/", AppServer::handle);
            server.start();
        }
        String url = "http://127.0.0.1:" + port + "/";
        System.setProperty("appserver.url", url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdown();
            server = null;
        }
    }

    public static synchronized void reset() {
        load();
    }

    public static synchronized void markPaid(String openId) {
        for (Order o : orders) if (o.openId.equals(openId)) o.paid = true;
    }

    // --- HTTP plumbing

    private static void load() {
        try {
            state = new JsonParser().parse(new String(Files.readAllBytes(DATA), UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + DATA.toAbsolutePath(), e);
        }
        if (!state.has("feedback")) state.add("feedback", new JsonArray());
        orders.clear();
        tokens.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/apk/")) {
                serveApk(ex, path.substring(5));
                return;
            }
            JsonObject query = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            JsonElement answer;
            synchronized (AppServer.class) {
                answer = route(path, query, body);
            }
            if (answer == null) send(ex, 404, TEXT, "not found".getBytes(UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void serveApk(HttpExchange ex, String name) throws IOException {
        Path file = APK_DIR.resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
                || !Files.isRegularFile(file)) {
            send(ex, 404, TEXT, "not found".getBytes(UTF_8));
            return;
        }
        send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
    }

    private static JsonObject query(String raw) {
        JsonObject q = new JsonObject();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            q.addProperty(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return q;
    }

    private static JsonObject body(String raw) {
        try {
            JsonElement e = new JsonParser().parse(raw);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException ignored) {
        }
        return null;
    }

    // --- routes

    private static JsonElement route(String path, JsonObject q, String raw) {
        if (path.equals("/sns/oauth2/access_token")) return signIn(q);
        if (path.equals("/app/apps/upgrade")) return upgrade(q);
        try {
            JsonElement data = serve(path, q, body(raw));
            if (data == NOT_FOUND) return null;
            JsonObject r = obj("errno", 0, "errmsg", "成功");
            r.add("data", data);
            return r;
        } catch (Fail f) {
            return obj("errno", 1, "errmsg", f.getMessage());
        }
    }

    /** q: the query parameters; b: the JSON body, null when missing or unparsable. */
    private static JsonElement serve(String path, JsonObject q, JsonObject b) {
        switch (path) {
            case P + "vip_config": return state.get("vipConfig");
            case "/app/hongbao/config": return state.get("hongbaoConfig");
            case P + "proxy_fee_config": return state.get("proxyFeeConfig");
            case P + "server_notice": return state.get("notice");
            case P + "channel_update_config":
                return obj("versionName", need(state.getAsJsonObject("channelUpdate").getAsJsonObject("weichat"), "versionName"));
            case P + "bind_wx_info": return userDto(bindWx(q, false));
            case P + "bind_wx_info_with_umtocken": return userDto(bindWx(q, true));
            case P + "bind_wx_info_nick": return userDto(bindNick(need(q, "userNick")));
            case P + "user_info": return userDto(user("openId", need(q, "openId")));
            case P + "your_proxy_info": return proxyInfo(need(q, "openId"));
            case P + "your_proxy_finished_reward_list": return rewards(need(q, "openId"), Boolean.TRUE);
            case P + "your_proxy_unfinished_reward_list": return rewards(need(q, "openId"), Boolean.FALSE);
            case P + "your_proxy_reward_list": return rewards(need(q, "openId"), null);
            case P + "bindMobile": return bindMobile(b);
            case P + "make_order": return orderString(newOrder("vip", user("id", need(b, "user_index")), b));
            case P + "wx_pay": return wxPay(newOrder("vip", userOf(b), b));
            case P + "ali_pay_proxy": return orderString(newOrder("proxy", userOf(b), b));
            case P + "pay_report": return payReport(b);
            case P + "pay_proxy_only_money":
            case P + "pay_proxy_report": return proxyPaid(b);
            case P + "bind_proxy_account": return bindProxyAccount(b);
            case P + "do_reward": return doReward(b);
            case P + "use_free_time": return useFreeTime(b);
            case P + "feed_back": return feedBack(b);
            default: return NOT_FOUND;
        }
    }

    /**
     * This stub accepts any non-empty code with grant_type authorization_code, ignores appid and
     * secret, and maps a code to the same openid every time, so a code can be reused; WeChat's
     * OAuth endpoint instead checks the app's appid and secret and accepts each code only once.
     */
    private static JsonObject signIn(JsonObject q) {
        String code = str(q, "code");
        if (code == null || code.isEmpty() || !"authorization_code".equals(str(q, "grant_type"))) {
            return obj("errcode", 40029, "errmsg", "invalid code");
        }
        String openId = "o" + hex16(code);
        String token = randomHex();
        // Tokens stay valid until reset clears them, although expires_in says 7200 seconds, unlike
        // WeChat, whose access tokens lapse after that time.
        tokens.put(token, openId);
        return obj("access_token", token, "expires_in", 7200, "refresh_token", randomHex(), "openid", openId,
                "scope", "snsapi_userinfo", "unionid", "u" + hex16(openId));
    }

    private static JsonObject upgrade(JsonObject q) {
        JsonObject e = state.getAsJsonObject("updates").getAsJsonObject(opt(q, "platform"));
        String version = opt(q, "version");
        JsonObject r = obj("succ", e != null);
        if (e == null) {
            r.add("errorCode", obj("code", 1, "message", "unknown platform"));
        } else if (e.get("versionCode").getAsLong() > (version.matches("\\d{1,18}") ? Long.parseLong(version) : 0)) {
            String file = str(e, "file");
            byte[] apk;
            try {
                apk = Files.readAllBytes(APK_DIR.resolve(file));
            } catch (IOException x) {
                throw new UncheckedIOException(x);
            }
            r.add("value", obj("url", "http://127.0.0.1:" + port + "/apk/" + file, "versionName", str(e, "versionName"),
                    "md5", md5(apk), "memo", str(e, "memo"), "force", e.get("force").getAsBoolean(),
                    "recommend", e.get("recommend").getAsBoolean()));
        }
        return r;
    }

    // --- users

    private static JsonObject bindWx(JsonObject q, boolean withUmToken) {
        String token = need(q, "accessToken"), openId = need(q, "openId");
        if (!openId.equals(tokens.get(token))) throw new Fail("invalid access token");
        JsonObject u = find("users", "openId", openId);
        if (u == null) u = newUser(openId, "wx_" + openId.substring(Math.max(0, openId.length() - 6)));
        if (str(q, "unionId") != null) u.addProperty("unionId", str(q, "unionId"));
        if (withUmToken && str(q, "uMTocken") != null) u.addProperty("uMTocken", str(q, "uMTocken"));
        return u;
    }

    private static JsonObject bindNick(String nick) {
        JsonObject u = find("users", "userNick", nick);
        return u != null ? u : newUser("o" + hex16("nick:" + nick), nick);
    }

    private static JsonObject newUser(String openId, String nick) {
        long max = 0;
        for (JsonElement e : state.getAsJsonArray("users")) max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
        JsonObject u = obj("id", max + 1, "openId", openId, "userNick", nick, "mobile", "", "vip", false, "freeTimes", 0);
        state.getAsJsonArray("users").add(u);
        return u;
    }

    /** The first entry of state[list] whose field equals value, or null. */
    private static JsonObject find(String list, String field, String value) {
        for (JsonElement e : state.getAsJsonArray(list))
            if (value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject user(String field, String value) {
        JsonObject u = find("users", field, value);
        if (u == null) throw new Fail("unknown user");
        return u;
    }

    private static JsonObject userOf(JsonObject body) {
        return user("openId", need(body, "open_id"));
    }

    private static JsonObject userDto(JsonObject u) {
        return obj("id", u.get("id").getAsLong(), "openId", str(u, "openId"), "userNick", str(u, "userNick"),
                "mobile", opt(u, "mobile"), "vip", u.get("vip").getAsBoolean());
    }

    private static JsonObject bindMobile(JsonObject b) {
        JsonObject u = userOf(b);
        if (!need(b, "id").equals(u.get("id").getAsString())) throw new Fail("id does not match open_id");
        u.addProperty("mobile", need(b, "mobile"));
        return userDto(u);
    }

    private static JsonPrimitive useFreeTime(JsonObject b) {
        JsonObject u = userOf(b);
        u.addProperty("freeTimes", (u.has("freeTimes") ? u.get("freeTimes").getAsInt() : 0) + 1);
        return new JsonPrimitive(true);
    }

    private static JsonPrimitive feedBack(JsonObject b) {
        state.getAsJsonArray("feedback").add(obj("openId", str(b, "open_id"), "content", need(b, "content")));
        return new JsonPrimitive(true);
    }

    // --- orders (billing stand-in)

    private static Order newOrder(String kind, JsonObject user, JsonObject body) {
        Order o = new Order();
        o.id = "T" + System.currentTimeMillis() + "_" + (++orderSeq);
        o.kind = kind;
        o.openId = str(user, "openId");
        o.money = need(body, "moneyYuan");
        orders.add(o);
        return o;
    }

    private static JsonPrimitive orderString(Order o) {
        return new JsonPrimitive("app_id=" + state.get("orderAppId").getAsString() + "&out_trade_no=" + o.id
                + "&total_amount=" + o.money + "&subject=" + o.kind);
    }

    /** Takes the first paid, not yet used order of that kind; the only way to get paid goods. */
    private static void takePaid(String kind, String openId) {
        for (Order o : orders) {
            if (o.kind.equals(kind) && o.openId.equals(openId) && o.paid && !o.used) {
                o.used = true;
                return;
            }
        }
        throw new Fail("no paid " + kind + " order");
    }

    private static JsonObject wxPay(Order o) {
        JsonObject wechat = state.getAsJsonObject("wechat");
        String appId = str(wechat, "appId"), partnerId = str(wechat, "partnerId"), pkg = "Sign=WXPay";
        String nonce = randomHex().substring(0, 16), time = String.valueOf(System.currentTimeMillis() / 1000);
        // The sign here is the lowercase MD5 of the sorted fields with no key appended, unlike
        // WeChat Pay's MD5 signature, which appends the merchant API key as &key= and uppercases
        // the hash.
        String signed = "appid=" + appId + "&noncestr=" + nonce + "&package=" + pkg + "&partnerid=" + partnerId
                + "&prepayid=" + o.id + "&timestamp=" + time;
        return obj("appId", appId, "partnerId", partnerId, "prepayId", o.id, "packageValue", pkg,
                "nonceStr", nonce, "timeStamp", time, "sign", md5(signed.getBytes(UTF_8)));
    }

    private static JsonObject payReport(JsonObject b) {
        JsonObject u = userOf(b);
        takePaid("vip", str(u, "openId"));
        u.addProperty("vip", true);
        return userDto(u);
    }

    private static JsonObject proxyPaid(JsonObject b) {
        JsonObject u = userOf(b);
        takePaid("proxy", str(u, "openId"));
        JsonObject p = find("proxies", "openId", str(u, "openId"));
        if (p == null) {
            p = obj("openId", str(u, "openId"), "proxyCode", String.format("P%04d", u.get("id").getAsLong()),
                    "account", "", "name", "");
            state.getAsJsonArray("proxies").add(p);
        }
        return proxyDto(p);
    }

    // --- proxies and rewards

    private static JsonObject proxy(String openId) {
        JsonObject p = find("proxies", "openId", openId);
        if (p == null) throw new Fail("not a proxy");
        return p;
    }

    private static JsonObject proxyDto(JsonObject p) {
        return obj("proxyCode", str(p, "proxyCode"), "openId", str(p, "openId"),
                "account", opt(p, "account"), "name", opt(p, "name"));
    }

    private static JsonObject bindProxyAccount(JsonObject b) {
        JsonObject p = proxy(need(b, "open_id"));
        String account = need(b, "account");
        p.addProperty("name", need(b, "name"));
        p.addProperty("account", account);
        return proxyDto(p);
    }

    private static JsonObject proxyInfo(String openId) {
        String code = str(proxy(openId), "proxyCode");
        int members = 0;
        for (JsonElement e : state.getAsJsonArray("users"))
            if (code.equals(str(e.getAsJsonObject(), "inviteCode"))) members++;
        return obj("proxyCode", code, "payMemberCount", members);
    }

    /** finished: TRUE or FALSE to filter, null for all. */
    private static JsonArray rewards(String openId, Boolean finished) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("rewards")) {
            JsonObject r = e.getAsJsonObject();
            if (openId.equals(str(r, "openId"))
                    && (finished == null || finished == r.get("finished").getAsBoolean())) {
                list.add(obj("rewardFee", str(r, "rewardFee")));
            }
        }
        return list;
    }

    private static JsonObject doReward(JsonObject b) {
        JsonObject p = proxy(need(b, "open_id"));
        for (JsonElement e : state.getAsJsonArray("rewards")) {
            JsonObject r = e.getAsJsonObject();
            if (str(p, "openId").equals(str(r, "openId"))) r.addProperty("finished", true);
        }
        return proxyDto(p);
    }

    // --- small helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String opt(JsonObject o, String key) {
        return str(o, key) == null ? "" : str(o, key);
    }

    private static String need(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.isEmpty()) throw new Fail(o == null ? "unparsable body" : "missing " + key);
        return v;
    }

    /** Builds a JsonObject from key, value pairs (String, Number or Boolean values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, (String) v);
        }
        return o;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex16(String s) {
        return md5(s.getBytes(UTF_8)).substring(0, 16);
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
