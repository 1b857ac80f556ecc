package com.belbenex.xenhan.shipper;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belbenex.xenhan.HostTestCase;
import com.belbenex.xenhan.activity.MainActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.CancelOrder;
import com.belbenex.xenhan.model.ManageOrder;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.PickupOrder;
import com.belbenex.xenhan.model.request.BidOrderRequest;
import com.belbenex.xenhan.model.response.ResponseShipperLoadOrders;
import com.belbenex.xenhan.model.request.ChooseShipperRequest;
import com.belbenex.xenhan.model.request.GetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseGetOrderDetails;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The shipper's side: a merchant who posts orders near the shipper through the app's own call,
 * then the shipper signed in and his home (MainActivity showing the new orders) as the app opens it.
 */
public abstract class ShipperTestCase extends HostTestCase {

    private static int phones;
    protected User merchant;
    protected String merchantSession;
    protected User shipper;
    protected String shipperSession;

    private static int spots;
    /** This test's own place, far from every other test's orders (the server is shared). */
    protected double spotLat;

    @Before
    public void ownSpot() {
        spotLat = -30 - 0.5 * ++spots;
        moveTo(spotLat, 100);
    }

    /** Lets the answers still on their way arrive while this test's user is signed in, not in the next test. */
    @After
    public void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    protected static String phone() {
        return String.format("0906%06d", ++phones);
    }

    /** A merchant signs in and posts the given orders in Hanoi, about 500 m from the shipper's fix. */
    protected void merchantPosts(String... messages) {
        merchant = signIn("Merchant " + phones, phone(), 1);
        merchantSession = AppConfig.session_id;
        for (String message : messages) {
            ManageOrder order = new ManageOrder();
            order.setSessionId(AppConfig.session_id);
            order.setPickupAddress("12 Hang Bai, Hoan Kiem");
            order.setPickupLat(spotLat + 0.005);
            order.setPickupLong(100);
            order.setPickupTown("Hà Nội");
            order.setPickupDistrict("Hoàn Kiếm");
            order.setPickupPhone("0912345678");
            order.setOrderMessage(message);
            order.setGoodAmount(200000);
            order.setShipAmount(30000);
            order.setMerchantShip(0);
            order.setCustomerShip(30000);
            Answer<ResponseServer> created = new Answer<ResponseServer>() { };
            ServiceUtils.createOrder(order, created);
            assertNotNull("order not created: " + created.await().errorCode, created.body);
        }
    }

    /** The shipper signs in; the tracker starts as the splash screen starts it. */
    protected void shipperSignsIn() {
        shipper = signIn("Shipper " + phones, phone(), 2);
        shipperSession = AppConfig.session_id;
        ProjectApplication.getGpsTracker().getLocationData();
    }

    /** The ids of the new orders near the shipper, newest first, as the server lists them. */
    protected static long[] nearMe() {
        Answer<ResponseShipperLoadOrders> answer = new Answer<ResponseShipperLoadOrders>() { };
        ServiceUtils.shipperLoadNewOrders(0, answer);
        List<Order> orders = answer.await().body.getOrders();
        long[] ids = new long[orders.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = orders.get(i).getOrderId();
        }
        return ids;
    }

    /** The shipper's bid, sent with the app's call. */
    protected static void bid(long orderId) {
        BidOrderRequest request = new BidOrderRequest();
        request.setSessionId(AppConfig.session_id);
        request.setOrderId(orderId);
        request.setBidMessage("Ready");
        request.setBidPhone("0906111222");
        Answer<ResponseServer> done = new Answer<ResponseServer>() { };
        ServiceUtils.shipperBidOrder(request, done);
        assertNotNull("bid failed: " + done.await().errorCode, done.body);
    }

    /** The shipper's pickup, sent with the app's call. */
    protected static void pickedUp(long orderId) {
        PickupOrder request = new PickupOrder();
        request.setSessionId(AppConfig.session_id);
        request.setOrderId(orderId);
        request.setGoodAmount(200000);
        request.setShipAmount(30000);
        request.setCustomerShip(30000);
        Answer<ResponseServer> done = new Answer<ResponseServer>() { };
        ServiceUtils.pickupOrder(request, done);
        assertNotNull("pickup failed: " + done.await().errorCode, done.body);
    }

    /** The order as the server now shows it to the signed-in user (a shipper). */
    protected static Order serverOrder(long orderId) {
        GetOrderDetails request = new GetOrderDetails();
        request.setSessionId(AppConfig.session_id);
        request.setOrderId(orderId);
        Answer<ResponseGetOrderDetails> answer = new Answer<ResponseGetOrderDetails>() { };
        ServiceUtils.shipperGetOrderDetails(request, answer);
        return answer.await().body.getOrder();
    }

    /** The merchant's own acts, through the app's calls: choose the shipper, or cancel . */
    protected void merchantActs(long orderId, boolean choose) {
        asMerchant();
        Answer<ResponseServer> done = new Answer<ResponseServer>() { };
        if (choose) {
            ChooseShipperRequest request = new ChooseShipperRequest();
            request.setSessionId(AppConfig.session_id);
            request.setOrderId(orderId);
            request.setShipperId(shipper.getUserId());
            request.setAcceptMessage("Come at 5");
            ServiceUtils.merchantChooseShipper(request, done);
        } else {
            CancelOrder request = new CancelOrder();
            request.setSessionId(AppConfig.session_id);
            request.setOrderId(orderId);
            request.setCancelMessage("No longer needed");
            ServiceUtils.cancelOrder(request, done);
        }
        assertNotNull("merchant act failed: " + done.await().errorCode, done.body);
        asShipper();
    }

    protected void asMerchant() {
        AppConfig.user = merchant;
        AppConfig.session_id = merchantSession;
    }

    protected void asShipper() {
        AppConfig.user = shipper;
        AppConfig.session_id = shipperSession;
    }

    /** The shipper's home as the app opens it after sign-in: MainActivity's displayView(1). */
    protected MainActivity home(final int rows) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(com.belbenex.xenhan.R.id.orderRecyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() >= rows;
            }
        });
        return main;
    }

    /** Like waitFor, but lets the app's delayed posts (its 100 ms action delays, the fades) run too. */
    protected static void await(final Callable<Boolean> condition) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }

    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A button press, a second after the last one (the app's buttons drop quicker repeats). */
    protected static void press(View button) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        button.performClick();
    }

    /** The message of the alert now on screen, which the user then closes. */
    protected static String alert() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        dialog.dismiss();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A finger tap, confirmed as single once the double-tap time has passed. */
    protected static void tap(View v) {
        touch(v, 400, 400, 40);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A quick fling to the left. */
    protected static void swipeLeft(View v) {
        touch(v, 650, 100, 40);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void touch(View v, float fromX, float toX, long millis) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        if (fromX != toX) {
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + millis / 2, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, toX, 20, 0));
    }
}
