/*
 * Checks the rules for pushes without a server. The route helper hands a built DataNoti straight
 * to NotificationHandleActivity.handleForNotification and names the activity it started, or
 * "none". The receive helper sends a raw push broadcast with string extras and returns the event
 * posted on EventBus. Each route answer is "Name id" when the started intent carries an order id,
 * so a type, user and role that do not match the signed-in user show up as "none".
 */
package com.belbenex.xenhan.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belbenex.xenhan.activity.MerchantOrderDetailsActivity;
import com.belbenex.xenhan.activity.NotificationNewOrdersActivity;
import com.belbenex.xenhan.activity.ShipperOrderDetailsActivity;
import com.belbenex.xenhan.activity.SplashScreen;
import com.belbenex.xenhan.gcm.NotificationDisplay;
import com.belbenex.xenhan.gcm.NotificationHandleActivity;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.NotiOrder;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.util.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest extends NotificationTestCase {
    /**
     * Simple class names, because route strips the package from the started component.
     */
    private static final String SHIPPER = ShipperOrderDetailsActivity.class.getSimpleName();
    private static final String MERCHANT = MerchantOrderDetailsActivity.class.getSimpleName();
    private static final String NEW_ORDERS = NotificationNewOrdersActivity.class.getSimpleName();
    /**
     * One plain host activity, made on the first route call and reused for every later one.
     */
    private Activity screen;

    @Test
    public void eachTypeOpensItsScreenForTheRightUserAndRole() {
        // A session and user 7 as user type 2 are set by hand, so that handleForNotification sees
        // a signed-in user without any server.
        AppConfig.session_id = "s";
        AppConfig.user = new User();
        AppConfig.user.setUserId(7);
        AppConfig.user.setUserType(2);
        // One order opens the shipper's order details for it, while two orders open the new orders
        // list instead.
        assertEquals(SHIPPER + " 3", route("NewOrder", 7, 2, 3));
        assertEquals(NEW_ORDERS, route("NewOrder", 7, 2, 3, 4));
        // ShipperUpdateLocation opens the list even with user type -1.
        assertEquals(NEW_ORDERS, route("ShipperUpdateLocation", 7, -1));
        assertEquals(SHIPPER + " 3", route("EditOrder", 7, 2, 3));
        assertEquals(SHIPPER + " 3", route("ChooseShipper", 7, 2, 3));
        assertEquals(SHIPPER + " 3", route("MerchantCancelOrder", 7, 2, 3));
        assertEquals(SHIPPER + " 3", route("RateUser", 7, 2, 3));
        // These "none" cases are a type not routed for user type 2, another user id, a user type
        // that differs from the signed-in one, and an unknown type.
        assertEquals("none", route("BidOrder", 7, 2, 3));
        assertEquals("none", route("NewOrder", 8, 2, 3));
        assertEquals("none", route("NewOrder", 7, 1, 3));
        assertEquals("none", route("NoSuchType", 7, 2, 3));

        // As a merchant (type 1), every type in the loop opens the merchant's order details, and
        // NewOrder opens nothing.
        AppConfig.user.setUserType(1);
        for (String type : new String[]{"BidOrder", "ShipperCancelOrder", "ShipperCancelBidOrder", "ReturnOrder",
                "DropoffOrder", "NewOrderForMerchant", "MerchantCancelOrder", "EditOrder", "ChooseShipper", "RateUser"}) {
            assertEquals(type, MERCHANT + " 3", route(type, 7, 1, 3));
        }
        assertEquals("none", route("NewOrder", 7, 1, 3));
    }

    @Test
    public void aTapWithoutOrdersForTheMerchantOrWithoutATypeOpensNothing() {
        AppConfig.session_id = "s";
        AppConfig.user = new User();
        AppConfig.user.setUserId(7);
        AppConfig.user.setUserType(1);
        // The orders extra is not JSON, so the event has no orders and the shown notification's
        // tap starts nothing.
        receive("type", "BidOrder", "userId", "7", "userType", "1", "message", "Bid", "orders", "not json");
        assertNull(tap(shown().get(0)));
        for (String type : new String[]{"DropoffOrder", "MerchantCancelOrder", "EditOrder", "ChooseShipper"}) {
            // Without any order ids these merchant types open nothing, unlike BidOrder's tap
            // above, which has a notification but also no orders.
            assertEquals(type, "none", route(type, 7, 1));
        }
        // A null type opens nothing even when it has an order.
        assertEquals("none", route(null, 7, 1, 3));
    }

    @Test
    public void aTapWithoutASessionGoesToTheStartAndKeepsTheNotification() {
        // No session is set here, so the handler starts SplashScreen and keeps the data in
        // AppConfig.needToShowNotificationForData.
        DataNoti noti = data("BidOrder", 7, 1, 3);
        Intent tap = new Intent(app, NotificationHandleActivity.class).putExtra(NotificationDisplay.KEY_DATA_NOTI, noti);
        Robolectric.buildActivity(NotificationHandleActivity.class, tap).setup();
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, AppConfig.needToShowNotificationForData.getOrders().get(0).getOrderId());
    }

    @Test
    public void theReceiverReadsThePushExtras() {
        DataNoti got = receive("type", "DropoffOrder", "userId", "7", "userType", "1", "message", "Delivered",
                "orders", "[{\"orderId\":3,\"userId\":7},{\"orderId\":4}]", "order", "{\"orderId\":3}");
        // Extras are strings: userId and userType are parsed to numbers, and orders and order are
        // parsed from JSON, giving "DropoffOrder 7 1 [3, 4] 3".
        assertEquals("DropoffOrder 7 1 [3, 4] 3", describe(got));
        assertEquals("Delivered", text(shown().get(0)));

        // Unparsable JSON leaves orders and order null, and missing ids read as 0 and -1.
        assertEquals("EditOrder 0 -1 null null", describe(receive("type", "EditOrder", "orders", "not json", "order", "[1]")));
        int notifications = shown().size();
        // A background type still posts its event but adds no system notification, so the count
        // stays the same.
        assertEquals("MerchantPickupOrderBackground 7 2 [5] 5", describe(receive("type", "MerchantPickupOrderBackground",
                "userId", "7", "userType", "2", "orders", "[{\"orderId\":5}]", "order", "{\"orderId\":5}")));
        assertEquals(notifications, shown().size());
        // A push without a type posts no event, so receive returns null.
        assertNull(receive("message", "no type"));
    }

    /**
     * Builds the event a push would carry, with one NotiOrder for each id, in the order given;
     * with no ids the list is empty, not null.
     */
    private static DataNoti data(String type, long userId, int userType, long... orderIds) {
        DataNoti d = new DataNoti();
        d.setType(type);
        d.setUserId(userId);
        d.setUserType(userType);
        List<NotiOrder> orders = new ArrayList<>();
        for (long id : orderIds) {
            NotiOrder o = new NotiOrder();
            o.setOrderId(id);
            orders.add(o);
        }
        d.setOrders(orders);
        return d;
    }

    /** The screen a tap on such a notification opens (from the list, as NotificationsActivity routes it). */
    private String route(String type, long userId, int userType, long... orderIds) {
        if (screen == null) {
            screen = Robolectric.buildActivity(Activity.class).setup().get();
        }
        NotificationHandleActivity.handleForNotification(data(type, userId, userType, orderIds), screen);
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activity started by its own handling.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return "none";
        }
        // The regex drops everything up to the last dot, so the package is removed from the class
        // name.
        String screen = next.getComponent().getShortClassName().replaceAll(".*\\.", "");
        // Only intents that carry KEY_NOTI_ORDER_ID get the id appended; orderId reads it with a
        // default of 0.
        return next.hasExtra(ShipperOrderDetailsActivity.KEY_NOTI_ORDER_ID) ? screen + " " + orderId(next) : screen;
    }

    /** The push broadcast with these extras; the event the app posted, or null. */
    private DataNoti receive(String... extras) {
        // The action is the one GCM pushes use, and the package limits the broadcast to this app's
        // receivers.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        // An ordered broadcast, as the push receiver gets it, and then the looper runs it while
        // the listener is still registered.
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(heard);
        // Only the first event counts; null means the receiver posted nothing.
        return heard.events.isEmpty() ? null : heard.events.get(0);
    }

    /**
     * Formats an event as "type userId userType [orderIds] orderId". Missing orders print as null,
     * not [], and a missing order prints as null.
     */
    private static String describe(DataNoti d) {
        List<Long> ids = null;
        if (d.getOrders() != null) {
            ids = new ArrayList<>();
            for (NotiOrder o : d.getOrders()) {
                ids.add(o.getOrderId());
            }
        }
        return d.getType() + " " + d.getUserId() + " " + d.getUserType() + " " + ids + " "
                + (d.getOrder() == null ? null : d.getOrder().getOrderId());
    }
}
