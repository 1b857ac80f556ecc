/*
 * Checks that a shipper near two or more new orders gets one push of type ShipperUpdateLocation
 * with all of those orders in it. Its notification text carries the order count, and tapping it
 * opens NotificationNewOrdersActivity, whose list then loads at least those orders. A merchant on
 * another phone creates the orders first; only then does the shipper sign in here and report a
 * position at the same coordinates.
 */
package com.belbenex.xenhan.notification;

import android.app.Notification;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.NotificationNewOrdersActivity;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.request.UpdateLocationRequest;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewOrdersFromNotificationTest extends NotificationTestCase {

    @Test
    public void severalNewOrdersNearOpenTheNewOrderList() {
        launch();
        // other() leaves the merchant's session in AppConfig, so the orders are made before signIn
        // replaces it with the shipper on this install.
        Party merchant = other("Merchant", "0907000121", 1);
        act(merchant, "create", 0, 0);
        act(merchant, "create", 0, 0);
        signIn("Shipper", "0907000122", 2);
        // The shipper's position reaches the server as ProjectApplication sends it.
        UpdateLocationRequest here = new UpdateLocationRequest();
        here.setSessionId(AppConfig.session_id);
        here.setUserLat(LAT);
        here.setUserLong(LNG);
        Reply<ResponseServer> sent = new Reply<>();
        ServiceUtils.updateShipperLocation(here, sent);
        // The server must have the position before the push is fetched, or no nearby orders would
        // be found.
        sent.await();

        DataNoti event = pushes(1).get(0);
        assertEquals("ShipperUpdateLocation", event.getType());
        // At least two, not exactly two: other orders near the same point may be counted too.
        assertTrue(event.getOrders().size() >= 2);
        Notification n = shown().get(0);
        // The text is built from the event's own count, for example "3 new orders near you" when
        // three orders come back.
        assertEquals(event.getOrders().size() + " new orders near you", text(n));
        Intent screen = tap(n);
        assertEquals(NotificationNewOrdersActivity.class.getName(), screen.getComponent().getClassName());
        NotificationNewOrdersActivity newOrders = Robolectric.buildActivity(NotificationNewOrdersActivity.class, screen).setup().get();
        final RecyclerView list = (RecyclerView) newOrders.findViewById(R.id.orderRecyclerView);
        // The activity loads its orders asynchronously, so the adapter may still be null or short
        // when setup returns.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
            }
        });
    }
}
