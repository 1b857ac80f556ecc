/*
 * Follows one shipper through a merchant's order events. Each push is checked with pushed(): its
 * type, its notification text, the list row count and the screen its tap opens. A merchant on
 * another phone acts while the shipper on this install bids, so the pushes come to this install.
 * The second test queues two pushes before one fetch and expects two events for distinct orders
 * and two notifications.
 */
package com.belbenex.xenhan.notification;

import android.app.Notification;

import com.belbenex.xenhan.activity.ShipperOrderDetailsActivity;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.response.ResponseShipperLoadOrders;
import com.belbenex.xenhan.network.ServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class ShipperPushTest extends NotificationTestCase {
    private static final Class<?> DETAILS = ShipperOrderDetailsActivity.class;

    @Test
    public void aPushForEachEventOfTheShipper() {
        launch();
        Party merchant = other("Merchant", "0907000101", 1);
        signIn("Shipper", "0907000102", 2);
        Party me = self();
        Reply<ResponseShipperLoadOrders> near = new Reply<>();
        ServiceUtils.shipperLoadNewOrders(0, near);
        near.await();
        // The list is opened first, since pushed() reads its rows.
        openList();

        act(merchant, "create", 0, 0);
        // The first order's id comes from the push, which is then used for the bid and the later
        // events.
        long first = pushed("NewOrder", "New order near you: 1 Tràng Tiền", 1, DETAILS).getOrders().get(0).getOrderId();
        act(me, "bid", first, 0);
        act(merchant, "edit", first, 0);
        pushed("EditOrder", "Order #" + first + " was edited", 2, DETAILS);
        act(merchant, "choose", first, me.user.getUserId());
        pushed("ChooseShipper", "Merchant chose you for order #" + first, 3, DETAILS);
        act(merchant, "pickup", first, 0);
        // The pickup push is a background one: no notification, and the list stays at 3 rows.
        pushed("MerchantPickupOrderBackground", null, 3, null);

        act(merchant, "create", 0, 0);
        // A second order adds the fourth row; its cancellation adds the fifth.
        long second = pushed("NewOrder", "New order near you: 1 Tràng Tiền", 4, DETAILS).getOrders().get(0).getOrderId();
        act(me, "bid", second, 0);
        act(merchant, "cancel", second, 0);
        pushed("MerchantCancelOrder", "Order #" + second + " was cancelled by the merchant", 5, DETAILS);
    }

    @Test
    public void twoPushesQueuedBeforeOnePollBothArrive() {
        launch();
        Party merchant = other("Merchant", "0907000151", 1);
        signIn("Shipper", "0907000152", 2);
        Reply<ResponseShipperLoadOrders> near = new Reply<>();
        ServiceUtils.shipperLoadNewOrders(0, near);
        near.await();
        List<Notification> before = shown();

        act(merchant, "create", 0, 0);
        act(merchant, "create", 0, 0);
        // Both creates happen before the single fetch inside pushes(2), which waits for two
        // events.
        List<DataNoti> heard = pushes(2);
        assertNotEquals(heard.get(0).getOrders().get(0).getOrderId(), heard.get(1).getOrders().get(0).getOrderId());
        List<Notification> added = shown();
        added.removeAll(before);
        // Exactly two new notifications, one for each pushed order.
        assertEquals(2, added.size());
    }
}
