/*
 * Stand-in for the delivery server (the REST service behind AppConfig's prefixUrl): its in-memory
 * data (accounts, devices, sessions, orders with their bids and dispatches, ratings, shipper
 * positions, notifications and queued pushes) and the JSON shapes the app's model classes read.
 */
package server.delivery;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    // Order status values of BaseOrder.
    static final int FIND_SHIPPER = 0, WAIT_FOR_PICKUP = 1, DELIVERING = 2, DROP_OFF = 3, RETURN = 4, CANCEL = 5;
    // Bid status values (Order.bidOrder.status): 2 waiting for the merchant, 3 withdrawn by the
    // shipper, 1 chosen, 4 another shipper was chosen.
    static final int BID_CHOSEN = 1, BID_WAITING = 2, BID_WITHDRAWN = 3, BID_REJECTED = 4;
    // Dispatch status values (Order.dispatchOrder.status): 1 shown to the shipper as a new order,
    // 2 the shipper has bid on it, 6 hidden by the shipper.
    static final int DISPATCHED = 1, DISPATCH_BID = 2, DISPATCH_HIDDEN = 6;
    static final int MERCHANT = 1, SHIPPER = 2;

    static final class User {
        long id, inviterId, registerTime, codeTime;
        String name, phone, email, passHash, facebookId, avatar, code;
        int gender, resends, likes, dislikes, nbrOrder;
        boolean active, placeholder;

        /** One level per 5 more likes than dislikes, up to 4; 5 more dislikes than likes blocks (-1). */
        int prestige() {
            return Math.max(-1, Math.min(4, (likes - dislikes) / 5));
        }

        String label() {
            return name != null ? name : phone != null ? phone : email;
        }
    }

    static final class Device {
        long id, userId;
        String uuid, token;
    }

    static final class Session {
        String id;
        long userId, deviceId, lastUsed;
    }

    static final class Bid {
        long shipperId, time;
        String message, phone;
        int status;
    }

    /** An order: the BaseOrder fields as JSON, plus the bids and dispatches by shipper id. */
    static final class Order {
        final JsonObject data = new JsonObject();
        final Map<Long, Bid> bids = new LinkedHashMap<>();
        final Map<Long, Integer> dispatch = new LinkedHashMap<>();

        long id() { return num(data, "orderId"); }
        int status() { return (int) num(data, "status"); }
        long merchant() { return num(data, "merchantId"); }
        long creator() { return num(data, "creatorId"); }
        long shipper() { return num(data, "shipperId"); }
        long lastUpdate() { return num(data, "lastUpdate"); }

        boolean ownedBy(long userId) {
            return merchant() == userId || creator() == userId;
        }

        Set<Long> merchants() {
            Set<Long> ids = new LinkedHashSet<>();
            ids.add(merchant());
            ids.add(creator());
            return ids;
        }
    }

    static final class Notice {
        long id, receiver, time;
        int userType;
        String type, message, data;
    }

    static final class Rate {
        long from, to, time;
        int value;
        String message;
    }

    static final class Point {
        long userId, time;
        double lat, lng;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Device> devices = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Rate> rates = new ArrayList<>();
    final List<Point> points = new ArrayList<>();
    final Map<String, JsonArray> pushes = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();

    static final long SESSION_LIFETIME = 30L * 24 * 3600 * 1000;
    /** Orders are dispatched to the shippers within this distance of the pickup. */
    final double radiusKm = 10;
    final int defaultShipAmount = 15000;
    private long lastId;
    private long lastStamp;

    long nextId() {
        return ++lastId;
    }

    /** A strictly increasing time in ms, so lastUpdate paging never sees two equal stamps. */
    long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject copy(JsonObject src) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            copy.add(e.getKey(), e.getValue());
        }
        return copy;
    }

    User userByPhoneOrEmail(String phone, String email) {
        for (User u : users.values()) {
            if ((phone != null && phone.equals(u.phone)) || (email != null && email.equalsIgnoreCase(u.email))) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON the app reads

    /** A BaseUser; idKey also sets shipperId, merchantId or creatorId when given. */
    JsonObject userJson(long userId, String idKey) {
        User u = users.get(userId);
        if (u == null) {
            return null;
        }
        JsonObject j = new JsonObject();
        j.addProperty("userId", u.id);
        if (idKey != null) {
            j.addProperty(idKey, u.id);
        }
        j.addProperty("userName", u.name);
        j.addProperty("userPhone", u.phone);
        j.addProperty("email", u.email);
        j.addProperty("gender", u.gender);
        j.addProperty("userAvatar", u.avatar);
        j.addProperty("facebookId", u.facebookId);
        j.addProperty("fbid", u.facebookId);
        j.addProperty("userFacebook", u.facebookId);
        j.addProperty("prestige", u.prestige());
        j.addProperty("nbrOrder", u.nbrOrder);
        j.addProperty("userLike", u.likes);
        j.addProperty("userDislike", u.dislikes);
        j.addProperty("registerTime", u.registerTime);
        User inviter = users.get(u.inviterId);
        if (inviter != null) {
            JsonObject i = new JsonObject();
            i.addProperty("userId", inviter.id);
            i.addProperty("userName", inviter.name);
            i.addProperty("userPhone", inviter.phone);
            j.add("inviter", i);
        }
        return j;
    }

    private JsonObject orderBase(Order o) {
        JsonObject j = copy(o.data);
        int bidding = 0;
        for (Bid b : o.bids.values()) {
            if (b.status == BID_WAITING) {
                bidding++;
            }
        }
        j.addProperty("nbrBidding", bidding);
        j.addProperty("nbrDispatching", o.dispatch.size());
        return j;
    }

    /** A MerchantOrder: the order with its shipper, creator and merchant users. */
    JsonObject merchantView(Order o) {
        JsonObject j = orderBase(o);
        if (o.shipper() > 0) {
            j.add("shipper", userJson(o.shipper(), "shipperId"));
        }
        j.add("creator", userJson(o.creator(), "creatorId"));
        j.add("merchant", userJson(o.merchant(), "merchantId"));
        return j;
    }

    /** An Order as one shipper sees it: his own bid (bidOrder) and dispatch (dispatchOrder) only. */
    JsonObject shipperView(Order o, long shipperId) {
        JsonObject j = orderBase(o);
        j.add("merchant", userJson(o.merchant(), "merchantId"));
        Bid bid = o.bids.get(shipperId);
        if (bid != null) {
            JsonObject b = new JsonObject();
            b.addProperty("status", bid.status);
            b.addProperty("shipperId", shipperId);
            j.add("bidOrder", b);
            j.addProperty("bidStatus", bid.status);
            j.addProperty("bidMessage", bid.message);
            j.addProperty("bidPhone", bid.phone);
            j.addProperty("bidTime", bid.time);
        } else if (o.shipper() != shipperId) {
            j.remove("bidMessage");
            j.remove("bidPhone");
        }
        Integer dispatch = o.dispatch.get(shipperId);
        if (dispatch != null) {
            JsonObject d = new JsonObject();
            d.addProperty("status", dispatch);
            j.add("dispatchOrder", d);
        }
        return j;
    }

    JsonObject noticeJson(Notice n) {
        JsonObject j = new JsonObject();
        j.addProperty("notificationId", n.id);
        j.addProperty("createTime", n.time);
        j.addProperty("receiver", n.receiver);
        j.addProperty("type", n.type);
        j.addProperty("message", n.message);
        j.addProperty("data", n.data);
        j.addProperty("userType", n.userType);
        return j;
    }

    // ---------------------------------------------------------------- notifications and pushes

    void notify(long userId, int userType, String type, Order o, String message) {
        JsonArray list = new JsonArray();
        list.add(noticeOrder(o.id(), userId));
        notify(userId, userType, type, list, message);
    }

    static JsonObject noticeOrder(long orderId, long userId) {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("userId", userId);
        return order;
    }

    /**
     * Lists a notification for the user (types ending in "Background" are pushed only) and queues
     * a push with the extras XeNhanGCMBroadcastReceiver reads for each of the user's devices.
     */
    void notify(long userId, int userType, String type, JsonArray orders, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("userId", userId);
        data.addProperty("userType", userType);
        data.add("orders", orders);
        if (orders.size() == 1) {
            data.add("order", orders.get(0));
        }
        if (!type.endsWith("Background")) {
            Notice n = new Notice();
            n.id = nextId();
            n.receiver = userId;
            n.time = System.currentTimeMillis();
            n.userType = userType;
            n.type = type;
            n.message = message;
            n.data = data.toString();
            notices.add(n);
        }
        for (Device d : devices.values()) {
            if (d.userId == userId && d.token != null && !d.token.isEmpty()) {
                JsonObject extras = new JsonObject();
                extras.addProperty("message", message);
                extras.addProperty("type", type);
                extras.addProperty("userId", String.valueOf(userId));
                extras.addProperty("userType", String.valueOf(userType));
                extras.addProperty("orders", orders.toString());
                if (!pushes.containsKey(d.token)) {
                    pushes.put(d.token, new JsonArray());
                }
                pushes.get(d.token).add(extras);
            }
        }
    }

    // ---------------------------------------------------------------- shipper positions

    void track(long userId, double lat, double lng) {
        Point p = new Point();
        p.userId = userId;
        p.lat = lat;
        p.lng = lng;
        p.time = System.currentTimeMillis();
        points.add(p);
    }

    Point lastPoint(long userId) {
        for (int i = points.size() - 1; i >= 0; i--) {
            if (points.get(i).userId == userId) {
                return points.get(i);
            }
        }
        return null;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
