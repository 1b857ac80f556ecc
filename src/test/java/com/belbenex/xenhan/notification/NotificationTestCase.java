/*
 * Shared setup for the notification tests, run on the host against a server. It starts the app
 * from its launcher intent, signs in users on this install or on "another phone", and makes order
 * calls for any party. It then pulls queued pushes through GCMManager and collects the DataNoti
 * events that the app posts on EventBus. Tests call launch first, then other() before signIn,
 * because other() leaves AppConfig holding the other user's session. The notification helpers read
 * the shadow NotificationManager and the rows field that openList sets.
 */
package com.belbenex.xenhan.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belbenex.xenhan.HostTestCase;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.NotificationsActivity;
import com.belbenex.xenhan.activity.ShipperOrderDetailsActivity;
import com.belbenex.xenhan.activity.SplashScreen;
import com.belbenex.xenhan.activity.register.LoginActivity;
import com.belbenex.xenhan.gcm.NotificationHandleActivity;
import com.belbenex.xenhan.model.CancelOrder;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.DropoffOrder;
import com.belbenex.xenhan.model.ManageOrder;
import com.belbenex.xenhan.model.PickupOrder;
import com.belbenex.xenhan.model.ReturnOrder;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.request.BidOrderRequest;
import com.belbenex.xenhan.model.request.ChooseShipperRequest;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import co.mobiwise.fastgcm.GCMManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Host helpers of the notification tests: the device from the launcher, other users, pushes. */
abstract class NotificationTestCase extends HostTestCase {
    /**
     * One point shared by every location and address, so each order a merchant creates is near the
     * shipper.
     */
    static final double LAT = 21.0245, LNG = 105.8572;

    /** HostTestCase's Answer, to be made here. */
    static class Reply<T> extends HostTestCase.Answer<T> {
    }

    /** A signed-in user. */
    static class Party {
        /**
         * Copies taken from AppConfig, so that act can put them back as the current user.
         */
        String session;
        User user;
    }

    /** The launcher start: the splash registers this install's push token, then login opens. */
    protected void launch() {
        // The launch intent from the package manager starts the same activity that the home screen
        // opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashScreen.class, launch).setup();
        // Waits until the splash moves on to LoginActivity, which is when the push token is
        // registered.
        waitAndFollow(LoginActivity.class);
    }

    /** A user signed in on another phone (not on this install). */
    protected Party other(String name, String phone, int userType) {
        // device_id is set to -1 for the sign-in, so that it is not bound to this install, and is
        // restored afterwards. The session and user of the other party stay in AppConfig until the
        // next signIn.
        long device = AppConfig.device_id;
        AppConfig.device_id = -1;
        signIn(name, phone, userType);
        AppConfig.device_id = device;
        // self() copies whatever AppConfig holds now, which right after signIn is that user.
        return self();
    }

    /** The user signed in now. */
    protected Party self() {
        Party p = new Party();
        p.session = AppConfig.session_id;
        p.user = AppConfig.user;
        return p;
    }

    /**
     * An order action as the given user, through the app's calls: create, edit, bid, choose,
     * pickup, cancel, dropoff or return. Waits for its answer, which must be a success.
     */
    protected void act(Party p, final String action, final long orderId, final long shipperId) {
        // AppConfig is switched to the acting party for the call, and the finally block restores
        // the signed-in user even when the call or the wait throws.
        String session = AppConfig.session_id;
        User user = AppConfig.user;
        AppConfig.session_id = p.session;
        AppConfig.user = p.user;
        Reply<ResponseServer> a = new Reply<>();
        try {
            String s = p.session;
            if (action.equals("create") || action.equals("edit")) {
                ManageOrder o = new ManageOrder();
                // An orderId of 0 leaves the id unset, so a new order is made; a positive id edits
                // that order through the same createOrder call.
                if (orderId > 0) {
                    o.setOrderId(orderId);
                }
                o.setSessionId(s);
                o.setUserLat(LAT);
                o.setUserLong(LNG);
                o.setPickupAddress("1 Tràng Tiền");
                o.setPickupLat(LAT);
                o.setPickupLong(LNG);
                o.setPickupDistrict("Hoàn Kiếm");
                o.setPickupTown("Hà Nội");
                o.setPickupPhone("0907000000");
                o.setOrderMessage(action);
                o.setGoodAmount(100000);
                o.setShipAmount(15000);
                ServiceUtils.createOrder(o, a);
            } else if (action.equals("bid")) {
                BidOrderRequest r = new BidOrderRequest();
                r.setSessionId(s);
                r.setUserLat(LAT);
                r.setUserLong(LNG);
                r.setOrderId(orderId);
                r.setBidMessage("I can");
                r.setBidPhone("0907000000");
                ServiceUtils.shipperBidOrder(r, a);
            } else if (action.equals("choose")) {
                ChooseShipperRequest r = new ChooseShipperRequest();
                r.setSessionId(s);
                r.setUserLat(LAT);
                r.setUserLong(LNG);
                r.setOrderId(orderId);
                r.setShipperId(shipperId);
                r.setAcceptMessage("ok");
                ServiceUtils.merchantChooseShipper(r, a);
            } else if (action.equals("pickup")) {
                PickupOrder r = new PickupOrder();
                r.setSessionId(s);
                r.setUserLat(LAT);
                r.setUserLong(LNG);
                r.setOrderId(orderId);
                ServiceUtils.pickupOrder(r, a);
            } else if (action.equals("cancel")) {
                CancelOrder r = new CancelOrder();
                r.setSessionId(s);
                r.setUserLat(LAT);
                r.setUserLong(LNG);
                r.setOrderId(orderId);
                r.setCancelMessage("no longer");
                ServiceUtils.cancelOrder(r, a);
            } else if (action.equals("dropoff")) {
                DropoffOrder r = new DropoffOrder();
                r.setSessionId(s);
                r.setUserLat(LAT);
                r.setUserLong(LNG);
                r.setOrderId(orderId);
                r.setDropOffMessage("done");
                ServiceUtils.shipDropOffOrder(r, a);
            } else {
                ReturnOrder r = new ReturnOrder();
                r.setSessionId(s);
                r.setUserLat(LAT);
                r.setUserLong(LNG);
                r.setOrderId(orderId);
                r.setReturnMessage("nobody home");
                ServiceUtils.shipReturnOrder(r, a);
            }
            // The wait happens before the finally block, so AppConfig is still the acting party
            // while the answer comes in.
            a.await();
        } finally {
            AppConfig.session_id = session;
            AppConfig.user = user;
        }
        // A null body means the call failed; the message names the action and the server's error
        // code.
        assertNotNull(action + " refused: " + a.errorCode, a.body);
    }

    /** What the open screens hear: the events NotificationDisplay posts. */
    public static class Heard {
        /**
         * Events are kept in the order EventBus delivered them.
         */
        public final List<DataNoti> events = new ArrayList<>();

        @Subscribe
        public void on(DataNoti event) {
            events.add(event);
        }
    }

    /** The push service takes the pushes queued for this install; waits until the app heard n. */
    protected List<DataNoti> pushes(final int n) {
        final Heard heard = new Heard();
        // The listener is registered before the fetch, so that no push that arrives quickly is
        // missed.
        EventBus.getDefault().register(heard);
        GCMManager.getInstance(app).fetchNow();
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // This is at least n, because the count is checked exactly after the listener
                    // is removed.
                    return heard.events.size() >= n;
                }
            });
        } finally {
            EventBus.getDefault().unregister(heard);
        }
        // One push more than n fails here, for example if a test expects 1 and gets 2.
        assertEquals(n, heard.events.size());
        return heard.events;
    }

    /** Taps the notification: NotificationHandleActivity routes it; returns the screen it asked for. */
    protected Intent tap(Notification n) {
        // The saved intent of the notification's PendingIntent is what the system would deliver on
        // a tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationHandleActivity.class, tap).setup();
        // The result is null when the handler started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static long orderId(Intent screen) {
        // 0 when the intent has no order id.
        return screen.getLongExtra(ShipperOrderDetailsActivity.KEY_NOTI_ORDER_ID, 0);
    }

    /** The open notifications list, which pushed(...) checks. */
    protected RecyclerView rows;

    protected NotificationsActivity openList() {
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class,
                new Intent(app, NotificationsActivity.class)).setup().get();
        rows = list.findViewById(R.id.notiRecyclerView);
        return list;
    }

    /**
     * One push: its system notification with the given text (none for a background push, text
     * null), the open list updated to the given number of rows, newest on top, and the tap
     * opening the given screen for the order.
     */
    protected DataNoti pushed(String type, String text, final int listed, Class<?> screen) {
        // Notifications from before the push are taken away below, so the push's own are left.
        List<Notification> before = shown();
        DataNoti event = pushes(1).get(0);
        assertEquals(type, event.getType());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact row count, so both a missing row and an extra one keep the wait going.
                return rows.getAdapter().getItemCount() == listed;
            }
        });
        List<Notification> added = shown();
        // The new push's notifications are what is left after removing the earlier ones.
        added.removeAll(before);
        // A null text marks a background push: the list may change, but no notification should
        // appear and there is nothing to tap.
        if (text == null) {
            assertEquals(0, added.size());
            return event;
        }
        // Position 0 is the newest row, which must show the push text.
        TextView top = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.notificationTextView);
        assertEquals(text, top.getText().toString());
        assertEquals(1, added.size());
        assertEquals(text, text(added.get(0)));
        Intent opened = tap(added.get(0));
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The opened screen is for the first order of the event.
        assertEquals(event.getOrders().get(0).getOrderId(), orderId(opened));
        return event;
    }

    protected List<Notification> shown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A copy, so that callers can remove items without touching the shadow's list.
        return new ArrayList<>(shadowOf(nm).getAllNotifications());
    }

    protected static String text(Notification n) {
        // String.valueOf turns a missing text into "null" rather than throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
