/*
 * Signs a merchant into the launched app with a shipper as the other party, creates two orders and
 * carries them to the end. After each shipper action it checks the push shown: its type, its text,
 * a running count and the activity it opens. The first order ends in drop off and the second in
 * return.
 */
package com.belbenex.xenhan.notification;

import com.belbenex.xenhan.activity.MerchantOrderDetailsActivity;
import com.belbenex.xenhan.model.response.ResponseMerchantLoadOrders;
import com.belbenex.xenhan.network.ServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MerchantPushTest extends NotificationTestCase {
    private static final Class<?> DETAILS = MerchantOrderDetailsActivity.class;

    @Test
    public void aPushForEachEventOfTheMerchant() {
        launch();
        Party shipper = other("Shipper", "0907000111", 2);
        signIn("Merchant", "0907000112", 1);
        Party me = self();
        openList();

        act(me, "create", 0, 0);
        act(me, "create", 0, 0);
        Reply<ResponseMerchantLoadOrders> mine = new Reply<>();
        ServiceUtils.merchantloadOrders(0, mine);
        // The merchant's list comes newest first, so element 0 is the second order created and
        // element 1 the first.
        long second = mine.await().body.getOrders().get(0).getOrderId();
        long first = mine.body.getOrders().get(1).getOrderId();

        act(shipper, "bid", first, 0);
        pushed("BidOrder", "Shipper bid on order #" + first, 1, DETAILS);
        act(me, "choose", first, shipper.user.getUserId());
        act(shipper, "pickup", first, 0);
        // The pickup push has no text and no target and leaves the count where it was, while each
        // of the other pushes adds one: 1, 2, 3, 4.
        pushed("ShipperPickupOrderBackground", null, 1, null);
        act(shipper, "dropoff", first, 0);
        pushed("DropoffOrder", "Order #" + first + " was delivered", 2, DETAILS);

        act(shipper, "bid", second, 0);
        pushed("BidOrder", "Shipper bid on order #" + second, 3, DETAILS);
        act(me, "choose", second, shipper.user.getUserId());
        act(shipper, "pickup", second, 0);
        pushed("ShipperPickupOrderBackground", null, 3, null);
        act(shipper, "return", second, 0);
        pushed("ReturnOrder", "Order #" + second + " was returned", 4, DETAILS);
    }
}
