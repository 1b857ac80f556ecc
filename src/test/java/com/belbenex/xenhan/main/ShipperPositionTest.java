/*
 * Checks the merchant's screen that tracks a chosen shipper, under Robolectric and through the
 * app's own service calls. orderOnItsWay takes one order through creation, a bid, the choice and
 * one or two positions. It calls use before each step, so AppConfig.session_id belongs to whoever
 * acts, and it ends with the merchant's view of the order. open starts the screen with that order
 * and keeps the GoogleMap once the map fragment hands it over. The tests then wait on marker and
 * route counts, and some send more positions and press refresh.
 */
package com.belbenex.xenhan.main;

import android.content.Intent;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.ShipperPositionActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.ManageOrder;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.request.BidOrderRequest;
import com.belbenex.xenhan.model.request.ChooseShipperRequest;
import com.belbenex.xenhan.model.request.GetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseMerchantGetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseMerchantLoadOrders;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Where the chosen shipper is: his positions since he got the order, the route through them, call and SMS. */
@RunWith(RobolectricTestRunner.class)
public class ShipperPositionTest extends MainTestCase {

    /**
     * Set only by the callback in open and null until then, so every wait on markers or routes
     * needs open to have run first.
     */
    private GoogleMap map;

    /**
     * Blocks until the call answers and fails, naming the error code, when no body came; otherwise
     * returns the body, so a flow stops at its first refused call.
     */
    private static <T> T ok(Answer<T> answer) {
        assertTrue("error " + answer.errorCode, answer.await().body != null);
        return answer.body;
    }

    /** A merchant's order with a chosen shipper who has since sent two positions; the merchant's view of it. */
    private MerchantOrder orderOnItsWay(Object[] merchant, Object[] shipper) {
        return orderOnItsWay(merchant, shipper, 2);
    }

    /** The same, with the shipper's first one or two positions. */
    private MerchantOrder orderOnItsWay(Object[] merchant, Object[] shipper, int positions) {
        // The merchant acts first: each request below takes its session from AppConfig.session_id,
        // which use has just switched.
        use(merchant);
        ManageOrder order = new ManageOrder();
        order.setSessionId(AppConfig.session_id);
        order.setPickupAddress("Hồ Hoàn Kiếm");
        order.setPickupLat(21.0288);
        order.setPickupLong(105.8525);
        order.setPickupDistrict("Hoàn Kiếm");
        order.setPickupTown("Hà Nội");
        order.setOrderMessage("Two boxes");
        order.setPickupPhone("0904000302");
        Answer<ResponseServer> created = answer();
        ServiceUtils.createOrder(order, created);
        ok(created);
        Answer<ResponseMerchantLoadOrders> mine = answer();
        ServiceUtils.merchantloadOrders(0, mine);
        // The first order on page 0 is taken as the one just created; its id drives the bid, the
        // choice and the details below.
        long orderId = ok(mine).getOrders().get(0).getOrderId();

        use(shipper);
        BidOrderRequest bid = new BidOrderRequest();
        bid.setSessionId(AppConfig.session_id);
        bid.setOrderId(orderId);
        bid.setBidMessage("On my way");
        bid.setBidPhone("0904000301");
        Answer<ResponseServer> bidden = answer();
        ServiceUtils.shipperBidOrder(bid, bidden);
        ok(bidden);

        use(merchant);
        ChooseShipperRequest choose = new ChooseShipperRequest();
        choose.setSessionId(AppConfig.session_id);
        choose.setOrderId(orderId);
        // The User sits at index 1 of the account array; its id names the shipper to choose.
        choose.setShipperId(((User) shipper[1]).getUserId());
        choose.setAcceptMessage("ok");
        Answer<ResponseServer> chosen = answer();
        ServiceUtils.merchantChooseShipper(choose, chosen);
        ok(chosen);

        use(shipper);
        // Positions are sent only after the choice; a count of one or less sends the first alone,
        // and any count above one sends both.
        sendPosition(21.0200, 105.8400);
        if (positions > 1) {
            sendPosition(21.0250, 105.8480);
        }

        use(merchant);
        GetOrderDetails details = new GetOrderDetails();
        details.setSessionId(AppConfig.session_id);
        details.setOrderId(orderId);
        Answer<ResponseMerchantGetOrderDetails> seen = answer();
        // Fetched last, as the merchant, so the order reflects every step above; this is the
        // object the screen is opened with.
        ServiceUtils.merchantGetOrderDetailsV2(details, seen);
        return ok(seen).getOrder();
    }

    private ShipperPositionActivity open(MerchantOrder order) {
        // The screen reads the order from the order_object_serializable extra; the map arrives
        // asynchronously, hence the wait before returning.
        ShipperPositionActivity screen = start(ShipperPositionActivity.class,
                new Intent(app, ShipperPositionActivity.class).putExtra("order_object_serializable", order));
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        waitFor(() -> map != null);
        return screen;
    }

    @Test
    public void merchantSeesTheShipperRouteAndCallsHim() {
        Object[] merchant = account("Route Merchant", "0904000302", 1);
        Object[] shipper = account("Route Shipper", "0904000301", 2);
        MerchantOrder order = orderOnItsWay(merchant, shipper);

        ShipperPositionActivity screen = open(order);
        // Markers and route appear only after the positions load, so the test waits for the single
        // route before counting.
        waitFor(() -> map.getPolylines().size() == 1);
        assertEquals(3, map.getMarkers().size()); // the merchant and the shipper's two positions
        assertEquals(2, map.getPolylines().get(0).getOptions().getPoints().size());
        // 0904000301 is both the shipper's sign-up number and his bid phone.
        assertEquals("0904000301", ((TextView) screen.findViewById(R.id.txtPhone)).getText().toString());

        screen.findViewById(R.id.btnPhone).performClick();
        // Each getNextStartedActivity takes the next started intent, so the call and the SMS are
        // checked in the order their buttons were pressed.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0904000301", call.getDataString());
        screen.findViewById(R.id.btnSms).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0904000301", sms.getDataString());
    }

    @Test
    public void refreshRedrawsOneRouteThinnedTo300Metres() {
        Object[] merchant = account("Refresh Merchant", "0904000303", 1);
        Object[] shipper = account("Refresh Shipper", "0904000304", 2);
        ShipperPositionActivity screen = open(orderOnItsWay(merchant, shipper));
        waitFor(() -> map.getPolylines().size() == 1);

        use(shipper);
        // The last routed point was 21.0250, 105.8480. This one is 0.005° of latitude (about 556
        // m) and 0.007° of longitude (about 727 m here) away, near 915 m in all, so it joins the
        // route.
        sendPosition(21.0300, 105.8550);
        sendPosition(21.0301, 105.8551); // 15 m on: left out of the route, still marked
        use(merchant);
        screen.findViewById(R.id.refreshBtn).performClick();
        // Five markers are the three from before plus both new positions. The route then has three
        // points: the two earlier ones and the first new one.
        waitFor(() -> map.getMarkers().size() == 5);
        waitFor(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getOptions().getPoints().size() == 3);
    }

    /** Without a fix of his own, the merchant sees the shipper's one position move on a refresh, not a second marker. */
    @Test
    public void refreshMovesTheOnlyMarkerWithoutOwnFix() {
        Object[] merchant = account("Lone Merchant", "0904217001", 1);
        Object[] shipper = account("Lone Shipper", "0904217002", 2);
        // A single position, so before the refresh there is nothing to join into a route.
        MerchantOrder order = orderOnItsWay(merchant, shipper, 1);
        // The device has no fix yet.
        ReflectionHelpers.setField(ProjectApplication.getGpsTracker(), "location", null);
        ShipperPositionActivity screen = open(order);
        // One marker with the tracker's location cleared.
        waitFor(() -> map.getMarkers().size() == 1);

        use(shipper);
        sendPosition(21.0250, 105.8480);
        use(merchant);
        screen.findViewById(R.id.refreshBtn).performClick();
        // Waiting for the route first makes sure the refreshed positions, now two, are drawn
        // before the markers are counted.
        waitFor(() -> map.getPolylines().size() == 1);
        assertEquals(2, map.getMarkers().size());
    }
}
