/*
 * Stand-in for the delivery server (the REST service behind AppConfig's prefixUrl): the order
 * calls. Merchants create and edit orders (for themselves or for another merchant), choose a
 * bidding shipper, confirm the pickup, cancel and hide; shippers get the open orders near them,
 * bid, pick up, deliver, return, cancel and hide. Each step sets the status the app expects,
 * stamps lastUpdate for the app's paging and notifies the users the order concerns.
 * A merchant/ call on an order the caller doesn't own, or a shipper/ call on his own order, is
 * refused as the wrong role (309, which ResponseCallback reads with the URL's role segment).
 */
package server.delivery;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Predicate;

import server.delivery.DeliveryServer.Call;
import server.delivery.DeliveryServer.Refused;
import server.delivery.DeliveryServer.Route;
import server.delivery.Store.Bid;
import server.delivery.Store.Order;
import server.delivery.Store.User;

import static server.delivery.DeliveryServer.obj;
import static server.delivery.Store.CANCEL;
import static server.delivery.Store.DELIVERING;
import static server.delivery.Store.DROP_OFF;
import static server.delivery.Store.FIND_SHIPPER;
import static server.delivery.Store.MERCHANT;
import static server.delivery.Store.RETURN;
import static server.delivery.Store.SHIPPER;
import static server.delivery.Store.WAIT_FOR_PICKUP;

final class OrderRoutes {

    /** The served towns and their districts (ResponseSupportLocations.locations.support). */
    static final Map<String, List<String>> SUPPORTED = new LinkedHashMap<>();

    static {
        SUPPORTED.put("Hà Nội", Arrays.asList("Ba Đình", "Hoàn Kiếm", "Hai Bà Trưng", "Đống Đa", "Tây Hồ", "Cầu Giấy",
                "Thanh Xuân", "Hoàng Mai", "Long Biên", "Nam Từ Liêm", "Bắc Từ Liêm", "Hà Đông"));
        SUPPORTED.put("Hồ Chí Minh", Arrays.asList("Quận 1", "Quận 3", "Quận 4", "Quận 5", "Quận 7", "Quận 10",
                "Bình Thạnh", "Phú Nhuận", "Tân Bình", "Gò Vấp"));
    }

    // 110 and 201/207 are read by the screens; 202-204 show the app's generic message.
    static final int NOT_SUPPORTED = 110, BID_GONE = 201, NO_ORDER = 202, WRONG_STATUS = 203, NOT_YOURS = 204,
            CANCELLED = 207, WRONG_USER = 302, WRONG_ROLE = DeliveryServer.SESSION_EXPIRED;
    private static final String[] ORDER_FIELDS = {"pickupAddress", "pickupLat", "pickupLong", "orderMessage",
            "pickupPhone", "pickupDistrict", "pickupTown", "goodAmount", "shipAmount", "customerShip", "merchantShip"};
    private static final String[] AMOUNTS = {"goodAmount", "shipAmount", "merchantShip", "customerShip"};

    private final DeliveryServer server;
    private final Store store;

    OrderRoutes(DeliveryServer server) {
        this.server = server;
        this.store = server.store;
    }

    void addTo(Map<String, Route> posts) {
        posts.put("merchant/order", c -> c.num("orderId") > 0 ? edit(c) : create(c, false));
        posts.put("merchant/order/other", c -> create(c, true));
        posts.put("merchant/order/other/edit", this::edit);
        posts.put("merchant/order/details", c -> obj("order", store.merchantView(owned(c))));
        posts.put("merchant/order/auctions", c -> {
            JsonArray shippers = new JsonArray();
            for (Bid b : owned(c).bids.values()) {
                if (b.status == Store.BID_WAITING) {
                    JsonObject j = store.userJson(b.shipperId, "shipperId");
                    j.addProperty("bidTime", b.time);
                    j.addProperty("bidMessage", b.message);
                    j.addProperty("bidPhone", b.phone);
                    shippers.add(j);
                }
            }
            return obj("shippers", shippers);
        });
        posts.put("merchant/order/dispatched", c -> {
            JsonArray shippers = new JsonArray();
            for (long id : owned(c).dispatch.keySet()) {
                shippers.add(store.userJson(id, "shipperId"));
            }
            return obj("shippers", shippers);
        });
        posts.put("merchant/order/choose", this::choose);
        posts.put("merchant/order/location", this::shipperTrack);
        posts.put("merchant/orders/load", c -> obj("orders", page(c, false, mine(c), store::merchantView)));
        posts.put("merchant/orders/changes", c -> obj("orders", page(c, true, mine(c), store::merchantView)));
        posts.put("merchant/orders/search", c -> search(c, mine(c), store::merchantView));
        posts.put("merchant/ping", c -> {
            c.user();
            return new JsonObject();
        });
        posts.put("order/pickup", this::pickup);
        posts.put("order/cancel", this::cancel);
        posts.put("order/hide", this::hide);
        posts.put("user/rate", this::rate);
        posts.put("shipper/order/bid", this::bid);
        posts.put("shipper/order/return", c -> finish(c, RETURN));
        posts.put("shipper/order/dropoff", c -> finish(c, DROP_OFF));
        posts.put("shipper/order/details", c -> obj("order", store.shipperView(order(c, c.num("orderId")), c.user().id)));
        posts.put("shipper/orders/ids", c -> {
            long me = c.user().id;
            JsonArray orders = new JsonArray();
            for (JsonElement id : c.body.getAsJsonArray("orderIds")) {
                Order o = store.orders.get(id.getAsLong());
                if (o != null) {
                    orders.add(store.shipperView(o, me));
                }
            }
            return obj("orders", orders);
        });
        posts.put("shipper/new-orders/load", c -> obj("orders", newOrders(c, false)));
        posts.put("shipper/new-orders/changes", c -> obj("orders", newOrders(c, true)));
        posts.put("shipper/orders/load", c -> obj("orders", page(c, false, shipperOrder(c), o -> store.shipperView(o, c.user().id))));
        posts.put("shipper/orders/changes", c -> obj("orders", page(c, true, shipperOrder(c), o -> store.shipperView(o, c.user().id))));
        posts.put("shipper/orders/search", c -> search(c, shipperOrder(c), o -> store.shipperView(o, c.user().id)));
        posts.put("shipper/location", this::ping);
        posts.put("shipper/ping", this::ping);
    }

    // ---------------------------------------------------------------- merchant

    private JsonObject create(Call c, boolean forOther) {
        User me = c.user();
        User merchant = me;
        if (forOther) {
            merchant = store.users.get(c.num("userId"));
            String phone = DeliveryServer.phone(c.str("merchantPhone"));
            if (merchant == null && phone != null) {
                merchant = store.userByPhoneOrEmail(phone, null);
                if (merchant == null) {
                    // A merchant who has no account yet gets one to register into later.
                    merchant = server.newUser(c.str("merchantName"), phone, null, 1);
                    merchant.placeholder = true;
                }
            }
            if (merchant == null || merchant == me) {
                throw new Refused(WRONG_USER);
            }
        }
        Order o = new Order();
        o.data.addProperty("orderId", store.nextId());
        fill(o, c);
        o.data.addProperty("requestTime", System.currentTimeMillis());
        o.data.addProperty("status", FIND_SHIPPER);
        o.data.addProperty("merchantId", merchant.id);
        o.data.addProperty("creatorId", me.id);
        o.data.addProperty("shipperId", 0);
        o.data.addProperty("merchantShow", 1);
        o.data.addProperty("shipperShow", 1);
        touch(o);
        store.orders.put(o.id(), o);
        for (User u : new ArrayList<>(store.users.values())) {
            Store.Point p = store.lastPoint(u.id);
            if (p != null && dispatch(o, u.id, p.lat, p.lng)) {
                store.notify(u.id, SHIPPER, "NewOrder", o, "New order near you: " + Store.str(o.data, "pickupAddress"));
            }
        }
        if (forOther) {
            store.notify(merchant.id, MERCHANT, "NewOrderForMerchant", o, me.label() + " created order #" + o.id() + " for you");
        }
        return obj("orderId", o.id());
    }

    private JsonObject edit(Call c) {
        User me = c.user();
        Order o = owned(c);
        // The app edits an order until it is delivered, returned or cancelled.
        if (o.status() > DELIVERING) {
            throw new Refused(WRONG_STATUS);
        }
        fill(o, c);
        touch(o);
        String message = "Order #" + o.id() + " was edited";
        for (long shipper : o.dispatch.keySet()) {
            Bid b = o.bids.get(shipper);
            boolean bidding = b != null && b.status == Store.BID_WAITING;
            store.notify(shipper, SHIPPER, bidding ? "EditOrder" : "EditOrderBackground", o, message);
        }
        notifyMerchants(o, me, "EditOrder", message);
        return new JsonObject();
    }

    private JsonObject choose(Call c) {
        User me = c.user();
        Order o = owned(c);
        if (o.status() != FIND_SHIPPER) {
            throw new Refused(WRONG_STATUS);
        }
        Bid chosen = o.bids.get(c.num("shipperId"));
        if (chosen == null || chosen.status != Store.BID_WAITING) {
            throw new Refused(BID_GONE);
        }
        chosen.status = Store.BID_CHOSEN;
        o.data.addProperty("status", WAIT_FOR_PICKUP);
        o.data.addProperty("shipperId", chosen.shipperId);
        o.data.addProperty("acceptTime", System.currentTimeMillis());
        o.data.addProperty("acceptMessage", c.str("acceptMessage"));
        o.data.addProperty("bidTime", chosen.time);
        o.data.addProperty("bidMessage", chosen.message);
        o.data.addProperty("bidPhone", chosen.phone);
        touch(o);
        store.notify(chosen.shipperId, SHIPPER, "ChooseShipper", o, me.label() + " chose you for order #" + o.id());
        for (long shipper : o.dispatch.keySet()) {
            Bid b = o.bids.get(shipper);
            if (b != null && b.status == Store.BID_WAITING) {
                b.status = Store.BID_REJECTED;
                store.notify(shipper, SHIPPER, "MerchantRejectBid", o, "Another shipper was chosen for order #" + o.id());
            } else if (shipper != chosen.shipperId) {
                store.notify(shipper, SHIPPER, "MerchantRejectBidBackground", o, "Order #" + o.id() + " is taken");
            }
        }
        notifyMerchants(o, me, "ChooseShipper", store.users.get(chosen.shipperId).label() + " was chosen for order #" + o.id());
        return new JsonObject();
    }

    /** The shipper's positions since he was given the order, newest first (at least his last one). */
    private JsonObject shipperTrack(Call c) {
        Order o = owned(c);
        long shipper = c.num("shipperId");
        if (shipper != o.shipper() && !o.bids.containsKey(shipper)) {
            throw new Refused(NOT_YOURS);
        }
        long since = shipper == o.shipper() ? Store.num(o.data, "acceptTime") : 0;
        JsonArray locations = new JsonArray();
        for (int i = store.points.size() - 1; i >= 0 && locations.size() < 50; i--) {
            Store.Point p = store.points.get(i);
            if (p.userId == shipper && (p.time >= since || locations.size() == 0)) {
                JsonObject j = new JsonObject();
                j.addProperty("userLat", p.lat);
                j.addProperty("userLong", p.lng);
                locations.add(j);
            }
        }
        return obj("locations", locations);
    }

    // ---------------------------------------------------------------- merchant or shipper

    private JsonObject pickup(Call c) {
        User me = c.user();
        Order o = order(c, c.num("orderId"));
        boolean byMerchant = o.ownedBy(me.id);
        if (!byMerchant && o.shipper() != me.id) {
            throw new Refused(o.status() == CANCEL ? CANCELLED : NOT_YOURS);
        }
        if (o.status() != WAIT_FOR_PICKUP) {
            throw new Refused(o.status() == CANCEL ? CANCELLED : WRONG_STATUS);
        }
        for (String key : AMOUNTS) {
            if (c.body.has(key)) {
                o.data.add(key, c.body.get(key));
            }
        }
        o.data.addProperty("status", DELIVERING);
        touch(o);
        String message = "Order #" + o.id() + " was picked up";
        if (byMerchant) {
            store.notify(o.shipper(), SHIPPER, "MerchantPickupOrderBackground", o, message);
        }
        notifyMerchants(o, me, "ShipperPickupOrderBackground", message);
        return new JsonObject();
    }

    private JsonObject cancel(Call c) {
        User me = c.user();
        Order o = order(c, c.num("orderId"));
        Bid bid = o.bids.get(me.id);
        if (o.ownedBy(me.id)) {
            if (o.status() > WAIT_FOR_PICKUP) {
                throw new Refused(WRONG_STATUS);
            }
            cancelled(o, me, c);
            String message = "Order #" + o.id() + " was cancelled by the merchant";
            for (long shipper : o.dispatch.keySet()) {
                Bid b = o.bids.get(shipper);
                boolean concerned = shipper == o.shipper() || (b != null && b.status == Store.BID_WAITING);
                store.notify(shipper, SHIPPER, concerned ? "MerchantCancelOrder" : "MerchantCancelOrderBackground", o, message);
            }
            notifyMerchants(o, me, "MerchantCancelOrder", message);
        } else if (o.shipper() == me.id && o.status() == WAIT_FOR_PICKUP) {
            cancelled(o, me, c);
            notifyMerchants(o, me, "ShipperCancelOrder", me.label() + " cancelled order #" + o.id());
        } else if (o.status() == FIND_SHIPPER && bid != null && bid.status == Store.BID_WAITING) {
            bid.status = Store.BID_WITHDRAWN;
            o.dispatch.put(me.id, Store.DISPATCHED);
            touch(o);
            notifyMerchants(o, me, "ShipperCancelBidOrder", me.label() + " withdrew the bid on order #" + o.id());
        } else if (o.status() == FIND_SHIPPER && o.dispatch.get(me.id) != null && o.dispatch.get(me.id) == Store.DISPATCHED) {
            // A new order he has not bid on: he turns it down, and it leaves his list as a hidden one does.
            o.dispatch.put(me.id, Store.DISPATCH_HIDDEN);
            touch(o);
        } else {
            throw new Refused(o.status() == CANCEL ? CANCELLED : o.shipper() == me.id ? WRONG_STATUS : NOT_YOURS);
        }
        return new JsonObject();
    }

    private JsonObject hide(Call c) {
        User me = c.user();
        Order o = order(c, c.num("orderId"));
        if (o.ownedBy(me.id)) {
            o.data.addProperty("merchantShow", 0);
            store.notify(me.id, MERCHANT, "HideOrderBackground", o, "Order #" + o.id() + " was hidden");
        } else if (o.shipper() == me.id) {
            o.data.addProperty("shipperShow", 0);
        } else if (o.dispatch.containsKey(me.id) || o.bids.containsKey(me.id)) {
            o.dispatch.put(me.id, Store.DISPATCH_HIDDEN);
        } else {
            throw new Refused(NOT_YOURS);
        }
        touch(o);
        return new JsonObject();
    }

    private JsonObject rate(Call c) {
        User me = c.user();
        Order o = order(c, c.num("orderId"));
        long target = c.num("rateUser");
        if (o.status() != DROP_OFF && o.status() != RETURN) {
            throw new Refused(WRONG_STATUS);
        }
        String field;
        int targetType;
        if (o.ownedBy(me.id) && target == o.shipper()) {
            field = "mRateValue";
            targetType = SHIPPER;
        } else if (o.shipper() == me.id && o.ownedBy(target)) {
            field = "sRateValue";
            targetType = MERCHANT;
        } else {
            throw new Refused(NOT_YOURS);
        }
        if (Store.num(o.data, field) != 0) {
            throw new Refused(WRONG_STATUS);
        }
        Store.Rate r = new Store.Rate();
        r.from = me.id;
        r.to = target;
        r.value = c.num("rateValue") < 0 ? -1 : 1;
        r.message = c.str("rateMessage");
        r.time = System.currentTimeMillis();
        store.rates.add(r);
        if (r.value > 0) {
            store.users.get(target).likes++;
        } else {
            store.users.get(target).dislikes++;
        }
        o.data.addProperty(field, r.value);
        touch(o);
        store.notify(target, targetType, "RateUser", o, me.label() + " rated you on order #" + o.id());
        return new JsonObject();
    }

    // ---------------------------------------------------------------- shipper

    private JsonObject bid(Call c) {
        User me = c.user();
        Order o = order(c, c.num("orderId"));
        if (o.ownedBy(me.id)) {
            throw new Refused(WRONG_ROLE);
        }
        if (o.status() != FIND_SHIPPER || o.bids.containsKey(me.id)) {
            throw new Refused(o.status() == CANCEL ? CANCELLED : WRONG_STATUS);
        }
        Bid b = new Bid();
        b.shipperId = me.id;
        b.time = System.currentTimeMillis();
        b.message = c.str("bidMessage");
        b.phone = c.str("bidPhone");
        b.status = Store.BID_WAITING;
        o.bids.put(me.id, b);
        o.dispatch.put(me.id, Store.DISPATCH_BID);
        touch(o);
        notifyMerchants(o, me, "BidOrder", me.label() + " bid on order #" + o.id());
        return new JsonObject();
    }

    /** Drop-off (3) or return (4) of an order the shipper is delivering. */
    private JsonObject finish(Call c, int status) {
        User me = c.user();
        Order o = order(c, c.num("orderId"));
        if (o.ownedBy(me.id)) {
            throw new Refused(WRONG_ROLE);
        }
        if (o.shipper() != me.id || o.status() != DELIVERING) {
            throw new Refused(o.status() == CANCEL ? CANCELLED : o.shipper() == me.id ? WRONG_STATUS : NOT_YOURS);
        }
        String prefix = status == DROP_OFF ? "dropoff" : "return";
        o.data.addProperty("status", status);
        o.data.addProperty(prefix + "Time", System.currentTimeMillis());
        // DropoffOrder sends dropOffMessage; orders carry dropoffMessage.
        o.data.addProperty(prefix + "Message", c.str(status == DROP_OFF ? "dropOffMessage" : "returnMessage"));
        o.data.addProperty(prefix + "Lat", c.dbl("userLat"));
        o.data.addProperty(prefix + "Long", c.dbl("userLong"));
        touch(o);
        if (status == DROP_OFF) {
            me.nbrOrder++;
            store.users.get(o.merchant()).nbrOrder++;
            notifyMerchants(o, me, "DropoffOrder", "Order #" + o.id() + " was delivered");
        } else {
            notifyMerchants(o, me, "ReturnOrder", "Order #" + o.id() + " was returned");
        }
        return new JsonObject();
    }

    /** The orders dispatched to the shipper, after dispatching the open ones near where he is. */
    private JsonArray newOrders(Call c, boolean changes) {
        long me = c.user().id;
        if (c.dbl("userLat") != 0 || c.dbl("userLong") != 0) {
            for (Order o : store.orders.values()) {
                dispatch(o, me, c.dbl("userLat"), c.dbl("userLong"));
            }
        }
        return page(c, changes, o -> o.dispatch.containsKey(me), o -> store.shipperView(o, me));
    }

    /** A ping: dispatches the open orders near the shipper and tells him with one push. */
    private JsonObject ping(Call c) {
        User me = c.user();
        JsonArray found = new JsonArray();
        if (c.dbl("userLat") != 0 || c.dbl("userLong") != 0) {
            for (Order o : store.orders.values()) {
                if (dispatch(o, me.id, c.dbl("userLat"), c.dbl("userLong"))) {
                    found.add(Store.noticeOrder(o.id(), me.id));
                }
            }
        }
        if (found.size() > 0) {
            store.notify(me.id, SHIPPER, "ShipperUpdateLocation", found, found.size() + " new orders near you");
        }
        return new JsonObject();
    }

    private static Predicate<Order> mine(Call c) {
        long me = c.user().id;
        return o -> o.ownedBy(me);
    }

    private static Predicate<Order> shipperOrder(Call c) {
        long me = c.user().id;
        return o -> o.shipper() == me || o.bids.containsKey(me);
    }

    // ---------------------------------------------------------------- helpers

    /** Dispatches an open order to a shipper within the radius of its pickup; true if new. */
    private boolean dispatch(Order o, long shipper, double lat, double lng) {
        if (o.status() != FIND_SHIPPER || o.ownedBy(shipper) || o.dispatch.containsKey(shipper) || o.bids.containsKey(shipper)
                || Store.distanceKm(lat, lng, Store.dbl(o.data, "pickupLat"), Store.dbl(o.data, "pickupLong")) > store.radiusKm) {
            return false;
        }
        o.dispatch.put(shipper, Store.DISPATCHED);
        touch(o);
        return true;
    }

    /**
     * A page of 20 orders by lastUpdate, newest first: below maxLastUpdate (when > 0) and, for the
     * changes calls, from minLastUpdate on.
     */
    private JsonArray page(Call c, boolean changes, Predicate<Order> visible, Function<Order, JsonObject> view) {
        long max = c.num("maxLastUpdate"), min = changes ? c.num("minLastUpdate") : 0;
        List<Order> list = new ArrayList<>();
        for (Order o : store.orders.values()) {
            if (visible.test(o) && (max <= 0 || o.lastUpdate() < max) && o.lastUpdate() >= min) {
                list.add(o);
            }
        }
        list.sort((a, b) -> Long.compare(b.lastUpdate(), a.lastUpdate()));
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < DeliveryServer.PAGE; i++) {
            out.add(view.apply(list.get(i)));
        }
        return out;
    }

    /**
     * Search by request date (yyyy/MM/dd, Vietnam time), statuses and keyword, newest first, 20 from
     * offset; the answer's offset is where the next page starts, 0 when this one is empty.
     */
    private JsonObject search(Call c, Predicate<Order> visible, Function<Order, JsonObject> view) {
        long from = day(c.str("fromDate"), 0), to = day(c.str("toDate"), 24L * 3600 * 1000);
        List<Integer> statuses = new ArrayList<>();
        JsonElement wanted = c.body.get("orderStatus");
        if (wanted != null && wanted.isJsonArray()) {
            for (JsonElement e : wanted.getAsJsonArray()) {
                statuses.add(e.getAsInt());
            }
        }
        String keyword = c.str("keyword") == null ? null : norm(c.str("keyword"));
        List<JsonObject> found = new ArrayList<>();
        for (Order o : store.orders.values()) {
            long time = Store.num(o.data, "requestTime");
            if (!visible.test(o) || (from > 0 && time < from) || (to > 0 && time >= to)
                    || (!statuses.isEmpty() && !statuses.contains(o.status()))) {
                continue;
            }
            JsonObject j = view.apply(o);
            if (keyword == null || norm(j.toString()).contains(keyword)) {
                found.add(0, j);
            }
        }
        long offset = Math.max(0, c.num("offset"));
        JsonArray orders = new JsonArray();
        for (long i = offset; i < found.size() && orders.size() < DeliveryServer.PAGE; i++) {
            orders.add(found.get((int) i));
        }
        JsonObject res = obj("orders", orders);
        res.addProperty("offset", orders.size() > 0 ? offset + orders.size() : 0);
        return res;
    }

    private static long day(String date, long plus) {
        if (date == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        try {
            return format.parse(date).getTime() + plus;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Copies the order fields of a ManageOrder, after checking that its place is served (110). */
    private static void fill(Order o, Call c) {
        if (!supported(c.str("pickupTown"), c.str("pickupDistrict"))) {
            throw new Refused(NOT_SUPPORTED);
        }
        for (String key : ORDER_FIELDS) {
            if (c.body.has(key)) {
                o.data.add(key, c.body.get(key));
            }
        }
    }

    static boolean supported(String town, String district) {
        if (town == null || district == null) {
            return false;
        }
        for (Map.Entry<String, List<String>> e : SUPPORTED.entrySet()) {
            if (norm(e.getKey()).equals(norm(town))) {
                for (String d : e.getValue()) {
                    if (norm(d).equals(norm(district))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Lower case without accents, spaces or a leading kind of place: "Quận 1" and "District 1" match. */
    static String norm(String s) {
        String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D')
                .toLowerCase(Locale.ROOT).trim();
        n = n.replaceAll("^(thanh pho|tp\\.?|quan|huyen|thi xa|district)\\s+", "").replaceAll("\\s+(city|district)$", "");
        return n.replaceAll("\\s+", "");
    }

    private Order order(Call c, long orderId) {
        Order o = store.orders.get(orderId);
        if (o == null) {
            throw new Refused(NO_ORDER);
        }
        return o;
    }

    /** The order of a merchant/ call: 309 (wrong role) when the caller is not its merchant or creator. */
    private Order owned(Call c) {
        User me = c.user();
        Order o = order(c, c.num("orderId"));
        if (!o.ownedBy(me.id)) {
            throw new Refused(WRONG_ROLE);
        }
        return o;
    }

    private void touch(Order o) {
        o.data.addProperty("lastUpdate", store.stamp());
    }

    private void cancelled(Order o, User me, Call c) {
        o.data.addProperty("status", CANCEL);
        o.data.addProperty("cancelUser", me.id);
        o.data.addProperty("cancelTime", System.currentTimeMillis());
        o.data.addProperty("cancelMessage", c.str("cancelMessage"));
        o.data.addProperty("cancelLat", c.dbl("userLat"));
        o.data.addProperty("cancelLong", c.dbl("userLong"));
        touch(o);
    }

    /** Tells the order's merchant and its creator, but not the one who acted. */
    private void notifyMerchants(Order o, User actor, String type, String message) {
        for (long id : o.merchants()) {
            if (id != actor.id) {
                store.notify(id, MERCHANT, type, o, message);
            }
        }
    }
}
