/*
 * Stand-in for the delivery server (the REST service behind AppConfig's prefixUrl): a small
 * in-memory server on 127.0.0.1 that answers the app's calls (HomeShipRetrofit.HomeShipApi) with
 * the JSON its model classes read: responseStatus 1 on success, otherwise 0 and an errorCode.
 * It also serves GET push/<token> (the queued pushes of a device, for a push stand-in),
 * GET firebase/shipper_locations (the shippers' latest positions, for a Firebase stand-in) and
 * GET images/<name> (uploaded avatars). Accounts, devices, sessions and the settings live here;
 * the order calls are in OrderRoutes.
 */
package server.delivery;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class DeliveryServer {

    /** The path of AppConfig's prefixUrl. */
    static final String PREFIX = "/api/rest/";
    static final int PAGE = 20;
    // Error codes the app reads (ErrorUtils, FieldsConstant and the screens).
    static final int SESSION_EXPIRED = 309, WRONG_PASSWORD = 312, ALREADY_ACTIVE = 316, CODE_EXPIRED = 320,
            CODE_WRONG = 321, NOT_REGISTERED = 322, NOT_ACTIVE = 323, RESEND_LIMIT = 325, NO_PHONE_OR_EMAIL = 328,
            INVALID_PHONE = 329, INVALID_EMAIL = 330;
    private static final Pattern PHONE = Pattern.compile("(^(09|08)[0-9]{8}$)|(^01[0-9]{9}$)");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final long CODE_LIFETIME = 24L * 3600 * 1000;

    /** Thrown by a route to answer responseStatus 0 with this error code. */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            super("error " + code);
            this.code = code;
        }
    }

    interface Route {
        JsonObject handle(Call c);
    }

    /** One request: its JSON body, and the session user once user() has checked the session. */
    final class Call {
        final String path;
        final JsonObject body;
        Store.Session session;

        Call(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }

        String str(String key) {
            String s = Store.str(body, key);
            return s == null || s.trim().isEmpty() ? null : s.trim();
        }

        long num(String key) {
            return Store.num(body, key);
        }

        double dbl(String key) {
            return Store.dbl(body, key);
        }

        /** The session's user; 309 when the session is unknown or expired. */
        Store.User user() {
            if (session != null) {
                return store.users.get(session.userId);
            }
            Store.Session s = store.sessions.get(Store.str(body, "sessionId"));
            long now = System.currentTimeMillis();
            if (s == null || now - s.lastUsed > Store.SESSION_LIFETIME) {
                if (s != null) {
                    store.sessions.remove(s.id);
                }
                throw new Refused(SESSION_EXPIRED);
            }
            s.lastUsed = now;
            session = s;
            double lat = dbl("userLat"), lng = dbl("userLong");
            if (path.startsWith("shipper/") && (lat != 0 || lng != 0)) {
                store.track(s.userId, lat, lng);
            }
            return store.users.get(s.userId);
        }
    }

    final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final int port;
    private HttpServer http;

    /** @param port the port to listen on, or 0 for any free port */
    public DeliveryServer(int port) {
        this.port = port;
        addAccountRoutes();
        new OrderRoutes(this).addTo(routes);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(PREFIX, this::exchange);
        http.start();
    }

    /** The base URL, e.g. http://127.0.0.1:PORT/api/rest/ */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    /** The README's command: serves on the given port (or any free one) until killed. */
    public static void main(String[] args) throws IOException {
        DeliveryServer server = new DeliveryServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("delivery server at " + server.getUrl());
    }

    /** The pending activation code of the account with this phone or email (null if none). */
    public String getActivationCode(String phoneOrEmail) {
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                if (phoneOrEmail.equals(u.phone) || phoneOrEmail.equalsIgnoreCase(u.email)) {
                    return u.code;
                }
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            byte[] in = read(ex.getRequestBody());
            String type = "application/json; charset=utf-8";
            byte[] out;
            int status = 200;
            synchronized (store) {
                if (path.startsWith("push/")) {
                    JsonArray queue = store.pushes.remove(path.substring(5));
                    out = (queue != null ? queue : new JsonArray()).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("firebase/shipper_locations")) {
                    out = shipperLocations().toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("images/")) {
                    out = store.images.get(path.substring(7));
                    type = "image/jpeg";
                } else if (routes.containsKey(path)) {
                    out = answer(path, routes.get(path), in).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                    out = new byte[0];
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String path, Route route, byte[] in) {
        JsonObject res;
        try {
            JsonElement body = new JsonParser().parse(new String(in, StandardCharsets.UTF_8));
            res = route.handle(new Call(path, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject()));
            res.addProperty("responseStatus", 1);
            res.addProperty("errorCode", 0);
        } catch (Refused r) {
            res = new JsonObject();
            res.addProperty("responseStatus", 0);
            res.addProperty("errorCode", r.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = new JsonObject();
            res.addProperty("responseStatus", 0);
            res.addProperty("errorCode", 500);
        }
        System.out.println(path + " -> " + (res.get("responseStatus").getAsInt() == 1 ? "ok" : "error " + res.get("errorCode")));
        return res;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** {"<shipperId>": {"lat", "lng", "time", "prestige"}}, the latest position of each shipper. */
    private JsonObject shipperLocations() {
        JsonObject all = new JsonObject();
        for (Store.Point p : store.points) {
            JsonObject j = new JsonObject();
            j.addProperty("lat", p.lat);
            j.addProperty("lng", p.lng);
            j.addProperty("time", p.time);
            Store.User u = store.users.get(p.userId);
            j.addProperty("prestige", u != null ? u.prestige() : 0);
            all.add(String.valueOf(p.userId), j);
        }
        return all;
    }

    static JsonObject obj(String key, Object value) {
        JsonObject j = new JsonObject();
        if (value instanceof JsonElement) {
            j.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            j.addProperty(key, (Number) value);
        } else {
            j.addProperty(key, (String) value);
        }
        return j;
    }

    // ---------------------------------------------------------------- accounts, users, settings

    private void addAccountRoutes() {
        routes.put("device", c -> {
            Store.Device d = null;
            for (Store.Device x : store.devices.values()) {
                if (c.str("uuid") != null && c.str("uuid").equals(x.uuid)) {
                    d = x;
                }
            }
            if (d == null) {
                d = new Store.Device();
                d.id = store.nextId();
                d.uuid = c.str("uuid");
                store.devices.put(d.id, d);
            }
            d.token = c.str("token");
            return obj("deviceId", d.id);
        });
        routes.put("settings", c -> {
            JsonObject setting = obj("order", obj("defaultShipAmount", store.defaultShipAmount));
            return obj("setting", setting);
        });
        routes.put("locations/support", c -> {
            JsonObject locations = new JsonObject();
            JsonObject support = new JsonObject();
            for (Map.Entry<String, List<String>> town : OrderRoutes.SUPPORTED.entrySet()) {
                JsonArray districts = new JsonArray();
                for (String district : town.getValue()) {
                    districts.add(new JsonPrimitive(district));
                }
                support.add(town.getKey(), districts);
            }
            locations.add("support", support);
            return obj("locations", locations);
        });
        routes.put("account/register", this::register);
        routes.put("account/active", c -> {
            Store.User u = accountOf(c.str("userActive"));
            if (c.str("activeCode") == null || !c.str("activeCode").equalsIgnoreCase(u.code)) {
                throw new Refused(CODE_WRONG);
            }
            if (System.currentTimeMillis() - u.codeTime > CODE_LIFETIME) {
                throw new Refused(CODE_EXPIRED);
            }
            u.active = true;
            u.code = null;
            return login(u, c.num("deviceId"));
        });
        routes.put("account/active/resend", c -> {
            Store.User u = accountOf(c.str("userActive"));
            if (u.resends >= 5) {
                throw new Refused(RESEND_LIMIT);
            }
            u.resends++;
            newCode(u);
            return new JsonObject();
        });
        routes.put("account/login", c -> {
            Store.User u = store.userByPhoneOrEmail(phone(c.str("phone")), c.str("email"));
            if (u == null || u.placeholder) {
                throw new Refused(NOT_REGISTERED);
            }
            if (!u.active) {
                throw new Refused(NOT_ACTIVE);
            }
            if (u.passHash == null || !u.passHash.equals(hash(u, c.str("password")))) {
                throw new Refused(WRONG_PASSWORD);
            }
            return login(u, c.num("deviceId"));
        });
        routes.put("account/login/facebook", c -> {
            String facebookId = c.str("facebookId");
            Store.User u = null;
            for (Store.User x : store.users.values()) {
                if (facebookId.equals(x.facebookId)) {
                    u = x;
                }
            }
            if (u == null) {
                u = newUser(c.str("facebookName"), null, c.str("email"), (int) c.num("gender"));
                u.facebookId = facebookId;
                u.avatar = c.str("avatar");
                u.active = true;
            }
            return login(u, c.num("deviceId"));
        });
        routes.put("account/logout", c -> {
            c.user();
            store.sessions.remove(c.session.id);
            Store.Device d = store.devices.get(c.session.deviceId);
            if (d != null) {
                d.userId = 0;
            }
            return new JsonObject();
        });
        routes.put("account/profile", this::updateProfile);
        routes.put("account/password", c -> {
            Store.User u = c.user();
            if (u.passHash != null && !u.passHash.equals(hash(u, c.str("oldPass")))) {
                throw new Refused(WRONG_PASSWORD);
            }
            u.passHash = hash(u, c.str("newPass"));
            return new JsonObject();
        });
        Route profile = c -> {
            c.user();
            return obj("user", store.userJson(c.num("userId"), null));
        };
        routes.put("user/profile", profile);
        routes.put("user/info", profile);
        // Also asked before login (the inviter lookup while registering), so no session is needed.
        routes.put("user/info/phone", c -> {
            Store.User u = store.userByPhoneOrEmail(phone(c.str("userPhone")), null);
            if (u == null) {
                throw new Refused(NOT_REGISTERED);
            }
            return obj("user", store.userJson(u.id, null));
        });
        routes.put("user/ratings", c -> {
            c.user();
            List<Store.Rate> of = new ArrayList<>();
            for (Store.Rate r : store.rates) {
                if (r.to == c.num("rateUser")) {
                    of.add(0, r);
                }
            }
            int from = (int) Math.max(0, c.num("offset"));
            JsonArray rates = new JsonArray();
            for (int i = from; i < of.size() && i < from + PAGE; i++) {
                Store.Rate r = of.get(i);
                Store.User rater = store.users.get(r.from);
                JsonObject j = new JsonObject();
                j.addProperty("userName", rater.name);
                j.addProperty("avatar", rater.avatar);
                j.addProperty("rateValue", r.value);
                j.addProperty("rateMessage", r.message);
                j.addProperty("rateTime", r.time);
                rates.add(j);
            }
            JsonObject res = obj("rates", rates);
            res.addProperty("offset", from + rates.size());
            return res;
        });
        routes.put("support", c -> {
            Store.User u = c.user();
            System.out.println("support message from " + u.label() + ": " + c.str("supportMessage"));
            return new JsonObject();
        });
        routes.put("notifications", c -> {
            Store.User u = c.user();
            long max = c.num("maxId"), min = c.num("minId");
            JsonArray list = new JsonArray();
            for (int i = store.notices.size() - 1; i >= 0 && list.size() < PAGE; i--) {
                Store.Notice n = store.notices.get(i);
                if (n.receiver == u.id && (max <= 0 || n.id < max) && (min <= 0 || n.id > min)) {
                    list.add(store.noticeJson(n));
                }
            }
            return obj("notifications", list);
        });
    }

    private JsonObject register(Call c) {
        String phone = phone(c.str("phone")), email = c.str("email");
        if (phone == null && email == null) {
            throw new Refused(NO_PHONE_OR_EMAIL);
        }
        checkPhoneAndEmail(phone, email);
        Store.User u = store.userByPhoneOrEmail(phone, email);
        if (u != null && u.active) {
            throw new Refused(ALREADY_ACTIVE);
        }
        if (u != null && !u.placeholder) {
            throw new Refused(NOT_ACTIVE);
        }
        if (u == null) {
            u = newUser(c.str("name"), phone, email, (int) c.num("gender"));
        }
        u.placeholder = false;
        u.name = c.str("name") != null ? c.str("name") : u.name;
        u.email = email != null ? email : u.email;
        u.gender = (int) c.num("gender");
        u.inviterId = c.num("inviter");
        u.passHash = hash(u, c.str("password"));
        newCode(u);
        return new JsonObject();
    }

    private JsonObject updateProfile(Call c) {
        Store.User u = c.user();
        String phone = phone(c.str("userPhone")), email = c.str("userEmail");
        checkPhoneAndEmail(phone, email);
        Store.User other = store.userByPhoneOrEmail(phone, email);
        if (other != null && other != u) {
            throw new Refused(ALREADY_ACTIVE);
        }
        if (c.str("userName") != null) {
            u.name = c.str("userName");
        }
        u.phone = phone != null ? phone : u.phone;
        u.email = email != null ? email : u.email;
        u.gender = (int) c.num("userGender");
        if (c.num("inviter") != u.id && store.users.containsKey(c.num("inviter"))) {
            u.inviterId = c.num("inviter");
        }
        // The app sends a new avatar as JPEG (file.mime_type image/jpeg).
        JsonObject file = c.body.getAsJsonObject("file");
        if (file != null) {
            String name = u.id + "-" + store.nextId() + ".jpg";
            store.images.put(name, Base64.getMimeDecoder().decode(Store.str(file, "data")));
            u.avatar = getUrl() + "images/" + name;
        }
        JsonObject res = obj("sessionId", c.session.id);
        res.add("user", store.userJson(u.id, null));
        return res;
    }

    /** A new session for the user, bound to the device so that its pushes reach the user. */
    private JsonObject login(Store.User u, long deviceId) {
        Store.Session s = new Store.Session();
        s.id = UUID.randomUUID().toString();
        s.userId = u.id;
        s.deviceId = deviceId;
        s.lastUsed = System.currentTimeMillis();
        store.sessions.put(s.id, s);
        Store.Device d = store.devices.get(deviceId);
        if (d != null) {
            d.userId = u.id;
        }
        JsonObject res = obj("sessionId", s.id);
        res.add("user", store.userJson(u.id, null));
        return res;
    }

    /** The account being activated: 322 when there is none, 316 when it is already active. */
    private Store.User accountOf(String phoneOrEmail) {
        Store.User u = store.userByPhoneOrEmail(phone(phoneOrEmail), phoneOrEmail);
        if (u == null || u.placeholder) {
            throw new Refused(NOT_REGISTERED);
        }
        if (u.active) {
            throw new Refused(ALREADY_ACTIVE);
        }
        return u;
    }

    Store.User newUser(String name, String phone, String email, int gender) {
        Store.User u = new Store.User();
        u.id = store.nextId();
        u.name = name;
        u.phone = phone;
        u.email = email;
        u.gender = gender;
        u.registerTime = System.currentTimeMillis();
        store.users.put(u.id, u);
        return u;
    }

    private void newCode(Store.User u) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        u.code = code.toString();
        u.codeTime = System.currentTimeMillis();
        System.out.println("activation code for " + (u.phone != null ? u.phone : u.email) + ": " + u.code);
    }

    private static void checkPhoneAndEmail(String phone, String email) {
        if (phone != null && !PHONE.matcher(phone).matches()) {
            throw new Refused(INVALID_PHONE);
        }
        if (email != null && !EMAIL.matcher(email).matches()) {
            throw new Refused(INVALID_EMAIL);
        }
    }

    static String phone(String phone) {
        return phone == null ? null : phone.replaceAll("[\\s().-]", "");
    }

    private static String hash(Store.User u, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((u.id + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
