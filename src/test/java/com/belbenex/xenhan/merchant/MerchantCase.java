package com.belbenex.xenhan.merchant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belbenex.searchview.model.Place;
import com.belbenex.searchview.services.GoogleAPIRetrofit;
import com.belbenex.xenhan.HostTestCase;
import com.belbenex.xenhan.activity.MainActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.DropoffOrder;
import com.belbenex.xenhan.model.ManageOrder;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.PickupOrder;
import com.belbenex.xenhan.model.request.BidOrderRequest;
import com.belbenex.xenhan.model.request.ChooseShipperRequest;
import com.belbenex.xenhan.model.request.GetOrderDetails;
import com.belbenex.xenhan.model.request.UpdateLocationRequest;
import com.belbenex.xenhan.model.response.ResponseMerchantGetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseMerchantLoadOrders;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the merchant tests: the merchant's home after sign-in, orders, and a shipper's side. */
abstract class MerchantCase extends HostTestCase {

    protected String shipperSession;
    protected long shipperId;

    /** A shipper signed in first (his session kept for his calls), then the merchant, whose home opens. */
    protected MainActivity merchantHome(String merchantPhone, String shipperPhone) {
        if (shipperPhone != null) {
            shipperId = signIn("Shipper " + shipperPhone, shipperPhone, 2).getUserId();
            shipperSession = AppConfig.session_id;
        }
        signIn("Merchant " + merchantPhone, merchantPhone, 1);
        // The splash screen starts the position updates at the app's start.
        ProjectApplication.getGpsTracker().getLocationData();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle(() -> true);
        return main;
    }

    /** Like waitFor, but lets the app's delayed posts run too (the clock moves 100 ms a turn). */
    protected static void settle(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
            } while (!condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the steps and fails if another thread (a timer's, say) died of an exception meanwhile, as that ends the app. */
    protected static void noThreadDies(Runnable steps) {
        final List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(new ArrayList<Throwable>(), died);
    }

    /** A place as the geocoder gives it to the location picker. */
    protected static Place place(String query) {
        Place[] found = new Place[1];
        new GoogleAPIRetrofit().searchAddress(query, new GoogleAPIRetrofit.PlaceAPIListener() {
            @Override
            public void didGetPlace(Place place) {
                found[0] = place;
            }

            @Override
            public void didFail() {
                fail("no place " + query);
            }
        });
        settle(() -> found[0] != null);
        return found[0];
    }

    /** An order of the signed-in merchant, made through the app's call; returns its id. */
    protected long newOrder(String message) {
        Place p = place("Hồ Hoàn Kiếm");
        ManageOrder order = new ManageOrder();
        order.setSessionId(AppConfig.session_id);
        order.setPickupAddress(p.getFormatted_address());
        order.setPickupLat(p.getGeometry().getLocation().getLat());
        order.setPickupLong(p.getGeometry().getLocation().getLng());
        order.setPickupDistrict(p.getDistrict());
        order.setPickupTown(p.getTown());
        order.setOrderMessage(message);
        order.setPickupPhone(AppConfig.user.getUserPhone());
        order.setShipAmount(20000);
        Answer<ResponseServer> made = answer();
        ServiceUtils.createOrder(order, made);
        assertEquals(null, made.await().errorMessage);
        Answer<ResponseMerchantLoadOrders> list = answer();
        ServiceUtils.merchantloadOrders(0, list);
        return list.await().body.getOrders().get(0).getOrderId();
    }

    /** The order as the server now holds it. */
    protected static MerchantOrder serverOrder(long orderId) {
        GetOrderDetails request = new GetOrderDetails();
        request.setSessionId(AppConfig.session_id);
        request.setOrderId(orderId);
        Answer<ResponseMerchantGetOrderDetails> details = answer();
        ServiceUtils.merchantGetOrderDetailsV2(request, details);
        return details.await().body.getOrder();
    }

    /** The shipper, near the pickup in Hanoi, is sent the open orders, and bids on one. */
    protected void shipperBids(long orderId) {
        UpdateLocationRequest here = new UpdateLocationRequest();
        here.setSessionId(shipperSession);
        here.setUserLat(21.0290);
        here.setUserLong(105.8530);
        ServiceUtils.pingShipper(here, answer());
        BidOrderRequest bid = new BidOrderRequest();
        bid.setSessionId(shipperSession);
        bid.setOrderId(orderId);
        bid.setBidMessage("I can take it in 10 minutes");
        bid.setBidPhone("0905999999");
        Answer<ResponseServer> done = answer();
        ServiceUtils.shipperBidOrder(bid, done);
        assertEquals(null, done.await().errorMessage);
    }

    /** The merchant chooses the bidding shipper. */
    protected void merchantChoosesShipper(long orderId) {
        ChooseShipperRequest choose = new ChooseShipperRequest();
        choose.setSessionId(AppConfig.session_id);
        choose.setOrderId(orderId);
        choose.setShipperId(shipperId);
        choose.setAcceptMessage("ok");
        Answer<ResponseServer> chosen = answer();
        ServiceUtils.merchantChooseShipper(choose, chosen);
        assertEquals(null, chosen.await().errorMessage);
    }

    /** The merchant chooses the bidding shipper, who picks the order up and delivers it. */
    protected void shipperDelivers(long orderId) {
        merchantChoosesShipper(orderId);
        PickupOrder pickup = new PickupOrder();
        pickup.setSessionId(shipperSession);
        pickup.setOrderId(orderId);
        Answer<ResponseServer> picked = answer();
        ServiceUtils.pickupOrder(pickup, picked);
        assertEquals(null, picked.await().errorMessage);
        DropoffOrder drop = new DropoffOrder();
        drop.setSessionId(shipperSession);
        drop.setOrderId(orderId);
        drop.setDropOffMessage("delivered");
        Answer<ResponseServer> dropped = answer();
        ServiceUtils.shipDropOffOrder(drop, dropped);
        assertEquals(null, dropped.await().errorMessage);
    }

    /** A RequestCallback to await (HostTestCase's Answer, made from this package). */
    protected static <T> Answer<T> answer() {
        return new Answer<T>() {
        };
    }

    protected String text(int id) {
        return app.getString(id);
    }

    /** The message of the dialog on top, which is then closed with its positive button. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String message = String.valueOf(shadowOf(dialog).getMessage());
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (ok != null) {
            ok.performClick();
        } else {
            dialog.dismiss();
        }
        settle(() -> true);
        return message;
    }
}
