// Stand-in for the platform's server: router and queue (gateway.), accounts and orders (api.), events and logs
// (collection.), and the privacy, user agreement and help pages (*.platform.example), over HTTPS on this machine.
package com.sylavik.games.platform;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One HTTPS server on port 443 of the address api.platform.example has, for every *.platform.example host (stubs/platform/hosts
 * points the names here). Each API answer is {"code","msg","data"}; code 0 is success, the others are the codes
 * ErrorMessages maps to texts. The data live in plain JDK collections registered in the system properties, so the
 * class loaded again by another class loader (the Robolectric sandbox) reaches the same server and data.
 */
public class PlatformServer {
    static final String DIR = "stubs/platform";
    static final char[] STORE_PASS = "changeit".toCharArray();
    static final long RESTORE_SECONDS = 7 * 24 * 3600L, QUEUE_SECONDS = 60;
    /** Put into the request after its signature was made, so left out of the check. */
    static final Set<String> UNSIGNED = Set.of("signature", "af_id", "password", "canRegister", "extra", "isAudit");
    static final Set<String> REGISTER_UNSIGNED = Set.of("signature", "af_id");
    static final Set<String> EVENT_UNSIGNED = Set.of("signature", "reqTime", "isTest", "gameZoneId", "gameServerId",
            "gameRoleId", "gameRoleLevel", "gameRoleVIP", "extraInfo");
    static final Set<String> SESSION_PATHS = Set.of("/user/checkToken", "/user/info", "/user/modify", "/user/chgPwd",
            "/user/destroy", "/trade/create", "/trade/cancel", "/trade/complete/google");
    static final String STATE = PlatformServer.class.getName();

    private static PlatformServer instance;
    private final Map<String, Object> state;
    private final Map<String, Map<String, String>> accounts;
    private final Map<String, Map<String, String>> orders;
    private final Map<String, String> codes;
    private final Map<String, Long> queue;
    private final List<String> events;
    private final List<String> logs;
    private final String appKey = readAppKey();
    private final SecureRandom random = new SecureRandom();

    @SuppressWarnings("unchecked")
    private PlatformServer(Map<String, Object> state) {
        this.state = state;
        accounts = (Map<String, Map<String, String>>) state.get("accounts");
        orders = (Map<String, Map<String, String>>) state.get("orders");
        codes = (Map<String, String>) state.get("codes");
        queue = (Map<String, Long>) state.get("queue");
        events = (List<String>) state.get("events");
        logs = (List<String>) state.get("logs");
    }

    /** Starts the server once per JVM and returns it; later calls (from any class loader) share it. */
    @SuppressWarnings("unchecked")
    public static synchronized PlatformServer start() {
        if (instance == null) {
            Properties props = System.getProperties();
            synchronized (props) {
                Map<String, Object> state = (Map<String, Object>) props.get(STATE);
                boolean serving = state != null;
                if (!serving) {
                    state = new ConcurrentHashMap<>();
                    state.put("accounts", new ConcurrentHashMap<String, Map<String, String>>());
                    state.put("orders", new ConcurrentHashMap<String, Map<String, String>>());
                    state.put("codes", new ConcurrentHashMap<String, String>());
                    state.put("queue", new ConcurrentHashMap<String, Long>());
                    state.put("events", new CopyOnWriteArrayList<String>());
                    state.put("logs", new CopyOnWriteArrayList<String>());
                    state.put("seq", new AtomicLong(100000));
                }
                PlatformServer server = new PlatformServer(state);
                if (!serving) {
                    server.listen();
                    props.put(STATE, state);
                }
                instance = server;
            }
        }
        return instance;
    }

    /** Accounts by openId: openId, unionId, token, email, password (md5 as sent), googleId, facebookId,
     * guestDevice, deviceId, mobile, nickname, headImageIcon, status (2 = pending deletion), destroyTime, regTime,
     * payed, channelTag. */
    public static Map<String, Map<String, String>> accounts() {
        return shared("accounts");
    }

    /** Orders by orderId: orderId, openId, gameOrderId, productId, price, gameRoleId, gameServerId, extra,
     * status (created, cancelled, paid), purchaseToken, googleOrderId. */
    public static Map<String, Map<String, String>> orders() {
        return shared("orders");
    }

    /** Each accepted event as its JSON object text. */
    public static List<String> events() {
        return shared("events");
    }

    /** Each uploaded log (crash logs, event error reports). */
    public static List<String> logs() {
        return shared("logs");
    }

    /** The last code emailed for a password reset, or null. */
    public static String lastCode() {
        return shared("lastCode");
    }

    @SuppressWarnings("unchecked")
    private static <T> T shared(String name) {
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get(STATE);
        return state == null ? null : (T) state.get(name);
    }

    private void listen() {
        try {
            serve(443, this::handle);
        } catch (Exception e) {
            throw new IllegalStateException("The platform server did not start", e);
        }
    }

    /** Starts an HTTPS server with the platform's certificate on the platform's address (port 0: any free one). */
    public static HttpsServer serve(int port, HttpHandler handler) throws Exception {
        try (InputStream in = new FileInputStream(DIR + "/server.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, STORE_PASS);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, STORE_PASS);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.platform.example"), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", handler);
            server.start();
            return server;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v\\d+(?=/)", "");
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(query == null ? body : query + "&" + body);
        String answer;
        int status = 200;
        if (!host.matches("(api|gateway|collection)\\..*")) {
            answer = page(host);
        } else {
            try {
                synchronized (state) {
                    answer = answer(path, form);
                }
            } catch (Refusal r) {
                answer = json(r.code, r.getMessage(), new JSONObject());
            } catch (Exception e) {
                e.printStackTrace();
                answer = json(10500, "Server error: " + e, new JSONObject());
            }
            if (answer == null) {
                status = 404;
                answer = "{\"code\":404,\"msg\":\"No such endpoint: " + path + "\",\"data\":{}}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (answer.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> f) throws Exception {
        long now = now();
        switch (path) {
            case "/router":
                need(f, "gameId");
                return ok(router(), "success");
            case "/queue":
                queue.put(need(f, "deviceId"), now);
                queue.values().removeIf(t -> now - t > QUEUE_SECONDS);
                return ok(new JSONObject().put("queue", queue.size()), "success");
            case "/login/guest":
            case "/user/login":
            case "/login/register":
            case "/login/auto":
                return login(path, f);
            case "/user/binding":
                return bind(f);
            case "/user/forgetMail":
                return sendCode(f);
            case "/user/forget":
                return resetPassword(f);
            case "/logstash":
                if (f.containsKey("event")) {
                    checkSign(f, f.get("reqTime"), EVENT_UNSIGNED);
                    events.add(new JSONObject(f).toString());
                    say("event " + f.get("event"));
                } else {
                    need(f, "gameId");
                    logs.add(need(f, "message"));
                    say("log upload, " + f.get("message").getBytes(StandardCharsets.UTF_8).length + " bytes");
                }
                return ok(new JSONObject(), "ok");
            case "/events":
                return acceptEvents(f);
        }
        if (!SESSION_PATHS.contains(path)) {
            return null;
        }
        checkSign(f, appKey, UNSIGNED);
        Map<String, String> a = session(f);
        switch (path) {
            case "/user/checkToken":
                return ok(new JSONObject(), "ok");
            case "/user/info":
                return ok(profile(a), "success");
            case "/user/modify":
                return modify(a, f);
            case "/user/chgPwd":
                if (a.get("password").isEmpty() || !a.get("password").equals(f.get("oldPassword"))) {
                    throw new Refusal(20009, "Wrong password");
                }
                a.put("password", passwordHash(f.get("newPassword")));
                return ok(new JSONObject(), "Password changed");
            case "/user/destroy":
                return destroy(a, f);
            case "/trade/create":
                return createOrder(a, f);
            case "/trade/cancel":
                Map<String, String> order = order(a, f);
                if ("paid".equals(order.get("status"))) {
                    throw new Refusal(30003, "Order has already been paid");
                }
                order.put("status", "cancelled");
                say("order " + order.get("orderId") + " cancelled: " + order.get("productId"));
                return ok(new JSONObject(), "Order cancelled");
            default:
                return verifyPurchase(a, f);
        }
    }

    private String login(String path, Map<String, String> f) throws Exception {
        checkSign(f, appKey, path.equals("/login/register") ? REGISTER_UNSIGNED : UNSIGNED);
        JSONObject router = router();
        if (router.optInt("MAINTENANCE_STATUS") == 1) {
            throw new Refusal(20030, router.optString("MAINTENANCE_NOTICE", "Server is under maintenance"));
        }
        String type = path.equals("/login/guest") ? "guest" : path.equals("/user/login") ? f.getOrDefault("type", "") : "ujoy";
        if (!path.equals("/login/auto") && listed(router, "CLOSE_LOGIN_CHANNEL", type)) {
            throw new Refusal(20028, "Login method is closed: " + type);
        }
        Map<String, String> a;
        boolean isNew = false;
        if (path.equals("/login/auto")) {
            a = session(f);
        } else if (type.equals("guest")) {
            a = find("guestDevice", need(f, "deviceId"));
            if (a == null) {
                a = create(f);
                a.put("guestDevice", f.get("deviceId"));
                isNew = true;
            }
        } else if (path.equals("/login/register")) {
            String email = email(f.get("email"));
            if (find("email", email) != null) {
                throw new Refusal(20002, "This email is already registered");
            }
            String password = passwordHash(f.get("password"));
            a = create(f);
            a.put("email", email);
            a.put("password", password);
            isNew = true;
        } else if (type.equals("ujoy")) {
            a = find("email", email(f.get("account")));
            if (a == null) {
                throw new Refusal(20000, "Account does not exist");
            }
            if (!a.get("password").equals(f.get("password"))) {
                throw new Refusal(20001, "Wrong account or password");
            }
        } else {
            String idKey = providerKey(type), id = need(f, "account");
            thirdPartyToken(f);
            a = find(idKey, id);
            if (a == null) {
                a = create(f);
                a.put(idKey, id);
                isNew = true;
            }
        }
        a.put("token", hex(16));
        return ok(loginData(a, isNew), "success");
    }

    private String bind(Map<String, String> f) throws Exception {
        checkSign(f, appKey, UNSIGNED);
        Map<String, String> a = session(f);
        String type = f.getOrDefault("type", "");
        String idKey = type.equals("ujoy") ? "email" : providerKey(type);
        String id = type.equals("ujoy") ? email(f.get("account")) : need(f, "account");
        Map<String, String> other = find(idKey, id);
        if (other != null && other != a) {
            throw type.equals("ujoy") ? new Refusal(20002, "This email is already registered")
                    : new Refusal(20020, "Account is already bound");
        }
        if (!a.get(idKey).isEmpty()) {
            throw new Refusal(20020, "Account is already bound");
        }
        if (type.equals("ujoy")) {
            a.put("password", passwordHash(f.get("password")));
        } else {
            thirdPartyToken(f);
        }
        a.put(idKey, id);
        return ok(loginData(a, false), "Bound");
    }

    private String sendCode(Map<String, String> f) throws Exception {
        String email = email(f.get("email"));
        if (find("email", email) == null) {
            throw new Refusal(20000, "Account does not exist");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(email, code);
        state.put("lastCode", code);
        say("mail to " + email + ": your verification code is " + code);
        return ok(new JSONObject(), "The code was sent to " + email);
    }

    private String resetPassword(Map<String, String> f) throws Exception {
        String email = email(f.get("email"));
        Map<String, String> a = find("email", email);
        if (a == null) {
            throw new Refusal(20000, "Account does not exist");
        }
        String sent = codes.get(email);
        if (sent == null || !sent.equals(f.get("captcha"))) {
            throw new Refusal(20006, "Wrong verification code");
        }
        a.put("password", passwordHash(f.get("password")));
        codes.remove(email);
        return ok(new JSONObject(), "Password reset");
    }

    private String modify(Map<String, String> a, Map<String, String> f) throws Exception {
        String key = f.getOrDefault("key", ""), value = f.getOrDefault("value", "").trim();
        if (!key.equals("nickname") && !key.equals("headImageIcon")) {
            throw new Refusal(10002, "Invalid request parameters: key, value");
        }
        a.put(key, value);
        return ok(profile(a), "success");
    }

    private String destroy(Map<String, String> a, Map<String, String> f) throws Exception {
        boolean pending = "2".equals(a.get("status"));
        if ("1".equals(f.get("status"))) {
            if (pending) {
                throw new Refusal(20023, "Account is pending deletion");
            }
            a.put("status", "2");
            a.put("destroyTime", String.valueOf(now() + RESTORE_SECONDS));
            a.put("token", "");
            return ok(new JSONObject(), "The account will be deleted");
        } else if ("0".equals(f.get("status"))) {
            if (!pending) {
                throw new Refusal(20025, "Account restore failed");
            }
            a.put("status", "0");
            a.put("destroyTime", "0");
            return ok(new JSONObject(), "Account restored");
        }
        throw new Refusal(10002, "Invalid request parameters: status");
    }

    private String createOrder(Map<String, String> a, Map<String, String> f) throws Exception {
        if (listed(router(), "CLOSE_PAY_CHANNEL", "google")) {
            throw new Refusal(30014, "Payment is closed for now");
        }
        if ("2".equals(a.get("status"))) {
            throw new Refusal(20023, "Account is pending deletion");
        }
        String productId = f.getOrDefault("productId", "");
        if (productId.isEmpty() || productId.equals("null")) {
            throw new Refusal(30004, "Product does not exist");
        }
        String gameOrderId = need(f, "gameOrderId");
        Map<String, String> order = new ConcurrentHashMap<>();
        String orderId = "PO" + ((AtomicLong) state.get("seq")).incrementAndGet();
        for (String key : new String[] {"gameOrderId", "productId", "price", "gameRoleId", "gameServerId", "extra", "isAudit"}) {
            order.put(key, f.getOrDefault(key, ""));
        }
        order.put("orderId", orderId);
        order.put("openId", a.get("openId"));
        order.put("status", "created");
        order.put("purchaseToken", "");
        order.put("googleOrderId", "");
        orders.put(orderId, order);
        say("order " + orderId + " created: " + productId);
        return ok(new JSONObject().put("orderId", orderId).put("gameOrderId", gameOrderId).put("productId", productId), "success");
    }

    private String verifyPurchase(Map<String, String> a, Map<String, String> f) throws Exception {
        Map<String, String> order = order(a, f);
        JSONObject purchase;
        try {
            purchase = new JSONObject(f.getOrDefault("inapp_purchase_data", ""));
        } catch (Exception e) {
            throw new Refusal(30010, "Payment verification failed: unreadable purchase");
        }
        JSONArray products = purchase.optJSONArray("productIds");
        String productId = products != null ? products.optString(0) : purchase.optString("productId");
        String token = purchase.optString("purchaseToken");
        if (token.isEmpty() || !storeSignature(f.get("inapp_purchase_data")).equals(f.get("inapp_data_signature")) || !productId.equals(purchase.optString("packageName") + "." + order.get("productId"))
                || !purchase.optString("obfuscatedAccountId", order.get("orderId")).equals(order.get("orderId"))
                || "cancelled".equals(order.get("status"))) {
            throw new Refusal(30010, "Payment verification failed: the purchase does not match order " + order.get("orderId"));
        }
        if ("paid".equals(order.get("status")) && !token.equals(order.get("purchaseToken"))) {
            throw new Refusal(30003, "Order has already been paid");
        }
        order.put("status", "paid");
        order.put("purchaseToken", token);
        order.put("googleOrderId", purchase.optString("orderId"));
        a.put("payed", "1");
        say("order " + order.get("orderId") + " paid: " + order.get("productId"));
        return ok(new JSONObject().put("orderId", order.get("orderId")).put("productId", productId), "success");
    }

    private String acceptEvents(Map<String, String> f) throws Exception {
        checkSign(f, f.get("reqTime"), Set.of("signature", "reqTime"));
        JSONArray list;
        try {
            list = new JSONArray(need(f, "events"));
        } catch (Refusal r) {
            throw r;
        } catch (Exception e) {
            throw new Refusal(10002, "Invalid request parameters: events");
        }
        JSONArray errors = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            Object event = list.get(i);
            if (event instanceof JSONObject && !((JSONObject) event).optString("event").isEmpty()) {
                events.add(event.toString());
                say("event " + ((JSONObject) event).optString("event"));
            } else {
                errors.put(event);
            }
        }
        return ok(new JSONObject().put("errors", errors), "ok");
    }

    private JSONObject loginData(Map<String, String> a, boolean isNew) throws Exception {
        long time = now();
        Map<String, String> signed = new TreeMap<>();
        signed.put("openId", a.get("openId"));
        signed.put("time", String.valueOf(time));
        JSONObject info = new JSONObject().put("email", a.get("email")).put("mobile", a.get("mobile"))
                .put("devicedId", a.get("deviceId")).put("facebookId", a.get("facebookId"))
                .put("googleId", a.get("googleId")).put("payed", a.get("payed"))
                .put("status", Integer.parseInt(a.get("status")));
        return new JSONObject().put("openId", a.get("openId")).put("unionId", a.get("unionId")).put("token", a.get("token"))
                .put("time", time).put("isNew", isNew ? 1 : 0).put("signature", sign(signed, appKey)).put("info", info)
                .put("extra", new JSONObject().put("destroyTime", Long.parseLong(a.get("destroyTime"))));
    }

    private static JSONObject profile(Map<String, String> a) throws Exception {
        return new JSONObject().put("nickname", a.get("nickname")).put("regTime", Long.parseLong(a.get("regTime")))
                .put("status", Integer.parseInt(a.get("status"))).put("headImageIcon", Integer.parseInt(a.get("headImageIcon")));
    }

    private Map<String, String> create(Map<String, String> f) {
        Map<String, String> a = new ConcurrentHashMap<>();
        for (String key : new String[] {"email", "password", "googleId", "facebookId", "guestDevice", "mobile", "nickname", "token"}) {
            a.put(key, "");
        }
        String openId = String.valueOf(((AtomicLong) state.get("seq")).incrementAndGet());
        a.put("openId", openId);
        a.put("unionId", hex(8));
        a.put("deviceId", f.getOrDefault("deviceId", ""));
        a.put("channelTag", f.getOrDefault("channelTag", ""));
        a.put("headImageIcon", "0");
        a.put("status", "0");
        a.put("destroyTime", "0");
        a.put("regTime", String.valueOf(now()));
        a.put("payed", "0");
        accounts.put(openId, a);
        return a;
    }

    private Map<String, String> session(Map<String, String> f) {
        Map<String, String> a = accounts.get(f.getOrDefault("openId", ""));
        if (a == null) {
            throw new Refusal(20000, "Account does not exist");
        }
        if (a.get("token").isEmpty() || !a.get("token").equals(f.get("token"))) {
            throw new Refusal(20005, "Invalid login token, please log in again");
        }
        return a;
    }

    private Map<String, String> order(Map<String, String> a, Map<String, String> f) {
        Map<String, String> order = orders.get(f.getOrDefault("orderId", ""));
        if (order == null || !order.get("openId").equals(a.get("openId"))) {
            throw new Refusal(30002, "Order does not exist");
        }
        return order;
    }

    private Map<String, String> find(String key, String value) {
        for (Map<String, String> a : accounts.values()) {
            if (value.equals(a.get(key))) {
                return a;
            }
        }
        return null;
    }

    private static String providerKey(String type) {
        switch (type) {
            case "google": return "googleId";
            case "facebook": return "facebookId";
        }
        throw new Refusal(10002, "Invalid request parameters: type " + type);
    }

    /** The sign-in stand-in's token comes as the password; without one the third-party login is refused. */
    private static void thirdPartyToken(Map<String, String> f) {
        if (f.getOrDefault("password", "").isEmpty()) {
            throw new Refusal(20013, "Third-party account verification failed");
        }
    }

    private static String email(String email) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            throw new Refusal(20012, "Email format is invalid");
        }
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /** The client sends md5 of the password; that is what is kept. */
    private static String passwordHash(String hash) {
        if (hash == null || !hash.matches("[0-9a-f]{32}")) {
            throw new Refusal(20010, "Password format is invalid");
        }
        return hash;
    }

    private static String need(Map<String, String> f, String key) {
        String value = f.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(10002, "Invalid request parameters: " + key);
        }
        return value;
    }

    private static boolean listed(JSONObject router, String list, String name) {
        JSONArray names = router.optJSONArray(list);
        for (int i = 0; names != null && i < names.length(); i++) {
            if (name.equalsIgnoreCase(names.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The router answer: stubs/platform/router.json, or the file the system property platform.router names (the
     * tests' copy), read again for every request so a tester can edit it.
     */
    private static JSONObject router() throws Exception {
        Path file = Paths.get(System.getProperty("platform.router", DIR + "/router.json"));
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** SignUtil's scheme: md5 of the fields sorted by name as name=value joined by '&', then '&' and the key. */
    private static void checkSign(Map<String, String> f, String key, Set<String> unsigned) {
        Map<String, String> signed = new TreeMap<>(f);
        signed.keySet().removeAll(unsigned);
        if (!sign(signed, key).equals(f.get("signature"))) {
            throw new Refusal(10499, "Request signature check failed");
        }
    }

    private static String sign(Map<String, String> sorted, String key) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> field : sorted.entrySet()) {
            query.append(query.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest((query + "&" + key).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fields of a form body. The client does not encode most values, so an '&' not followed by name= stays in the value. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        String last = null;
        for (String part : body.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).matches("\\w+")) {
                last = part.substring(0, eq);
                form.put(last, decode(part.substring(eq + 1)));
            } else if (last != null) {
                form.put(last, form.get(last) + "&" + decode(part));
            }
        }
        return form;
    }

    /** Only %XX is decoded: a raw '+' is the client's own unencoded text, never an encoded space. */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /** The key SdkConfig signs with: appKey from the app's resources. */
    private static String readAppKey() {
        try {
            Matcher m = Pattern.compile("<string name=\"appKey\"[^>]*>\\s*([^<\\s]+)\\s*</string>")
                    .matcher(Files.readString(Paths.get("src/main/res/values/strings.xml")));
            if (m.find()) {
                return m.group(1);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no appKey in src/main/res/values/strings.xml");
    }

    /** What the billing stand-in signs a purchase with: HMAC-SHA256 of its JSON under the store's key, in Base64. */
    private static String storeSignature(String purchaseJson) {
        try {
            // Google Play itself signs purchase data with RSA (SHA1withRSA), and an app checks
            // that with its Base64 public key; this stub instead accepts only an HMAC-SHA256 of
            // the purchase JSON under BillingClient.SIGNING_KEY, so no signature Google issues for
            // a real purchase passes this check.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(BillingClient.SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(purchaseJson.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One line of what the server received, in the start's output. */
    private static void say(String text) {
        System.out.println("[platform] " + text);
    }

    private static String page(String host) {
        String title, text;
        if (host.startsWith("privacy.")) {
            title = "Privacy Policy";
            text = "We keep your account (email, device id, Google or Facebook id), your orders and your game events"
                    + " to run the game. Deleting your account removes them after 7 days.";
        } else if (host.startsWith("useragreement.")) {
            title = "User Agreement";
            text = "Play fair, keep your password to yourself, and buy items only through the game's store.";
        } else {
            title = "Help";
            text = "Forgot your password? Use \"Forgot password\" on the login screen; the code comes by email."
                    + " Deleted your account by mistake? Log in within 7 days and choose Restore.";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p><p><a href=\"mailto:support@platform.example\">Contact us</a></p></body></html>";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String ok(JSONObject data, String msg) throws Exception {
        return json(0, msg, data);
    }

    private static String json(int code, String msg, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An error answer: the code the client maps to a text, and the server's own message. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
