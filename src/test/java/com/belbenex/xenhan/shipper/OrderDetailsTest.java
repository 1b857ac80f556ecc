/*
 * Opens ShipperOrderDetailsActivity the way a notification does, with only an order id in its
 * intent, and checks what it shows and offers for orders in different states. Server state is
 * prepared through ServiceUtils and the base class's helpers. AppConfig's session moves between
 * the merchant, a second shipper and the first shipper before each screen opens. details blocks
 * until the screen's single row is loaded, so its callers can read that row at once with shown,
 * avatar and banner.
 */
package com.belbenex.xenhan.shipper;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.ShipperOrderDetailsActivity;
import com.belbenex.xenhan.activity.UserInformationActivity;
import com.belbenex.xenhan.dialog.UserProfileDialog;
import com.belbenex.xenhan.model.CancelOrder;
import com.belbenex.xenhan.model.HideOrder;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order's details (ShipperOrderDetailsActivity, as a notification opens it) and the merchant's profile. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest extends ShipperTestCase {

    /**
     * Sets up the activity with the order id extra, then waits until its list holds exactly one
     * row.
     */
    private ShipperOrderDetailsActivity details(long orderId) {
        Intent intent = new Intent(app, ShipperOrderDetailsActivity.class);
        intent.putExtra(ShipperOrderDetailsActivity.KEY_NOTI_ORDER_ID, orderId);
        final ShipperOrderDetailsActivity screen = Robolectric.buildActivity(ShipperOrderDetailsActivity.class, intent).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) screen.findViewById(R.id.orderRecyclerView)).getAdapter().getItemCount() == 1;
            }
        });
        return screen;
    }

    /** The shown order's "#id: message", or null while there is none. */
    private static String shown(ShipperOrderDetailsActivity screen) {
        // findViewByPosition returns null when no view sits at position 0, which shown passes on
        // as null.
        View row = row((RecyclerView) screen.findViewById(R.id.orderRecyclerView), 0);
        return row == null ? null : ((TextView) row.findViewById(R.id.orderDescText)).getText().toString();
    }

    /**
     * No null check here, so the row must already be loaded, as details ensures.
     */
    private static View avatar(ShipperOrderDetailsActivity screen) {
        return row((RecyclerView) screen.findViewById(R.id.orderRecyclerView), 0).findViewById(R.id.userAvatarImage);
    }

    /**
     * A hidden banner counts as no banner and gives null.
     */
    private static String banner(ShipperOrderDetailsActivity screen) {
        TextView status = (TextView) screen.findViewById(R.id.statusTextView);
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : null;
    }

    @Test
    public void openAnOrdersDetailsAndTheMerchantsProfile() {
        merchantPosts("Documents");
        shipperSignsIn();
        long id = nearMe()[0];
        bid(id);
        // The merchant chooses this shipper, so the order is his: no banner, and the avatar opens
        // the profile dialog.
        merchantActs(id, true);
        ShipperOrderDetailsActivity screen = details(id);
        assertEquals(null, banner(screen));
        avatar(screen).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UserProfileDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** What the screen tells and offers follows the order's state for this shipper. */
    @Test
    public void bannersFollowTheOrdersState() {
        // Newest first: ids[0] is "Taken", ids[1] is "Hidden" and ids[2] is "Withdrawn".
        merchantPosts("Withdrawn", "Hidden", "Taken");
        shipperSignsIn();
        long[] ids = nearMe();
        bid(ids[2]);
        CancelOrder withdraw = new CancelOrder();
        withdraw.setSessionId(AppConfig.session_id);
        withdraw.setOrderId(ids[2]);
        withdraw.setCancelMessage("Sorry");
        // The bid is withdrawn and the other order hidden. Both requests start before either
        // answer is awaited, and both answers must carry a body.
        Answer<ResponseServer> done = new Answer<ResponseServer>() { };
        ServiceUtils.cancelOrder(withdraw, done);
        HideOrder hide = new HideOrder();
        hide.setSessionId(AppConfig.session_id);
        hide.setOrderId(ids[1]);
        Answer<ResponseServer> hidden = new Answer<ResponseServer>() { };
        ServiceUtils.hideOrder(hide, hidden);
        assertTrue(done.await().body != null && hidden.await().body != null);
        // another shipper bids and is chosen
        User first = shipper;
        // The first shipper is saved while a second one bids on ids[0] and is chosen, then
        // restored.
        String firstSession = shipperSession;
        shipperSignsIn();
        nearMe();
        bid(ids[0]);
        merchantActs(ids[0], true);
        shipper = first;
        shipperSession = firstSession;
        asShipper();

        // Each details call opens a separate screen, one for each state.
        assertEquals(app.getString(R.string.you_has_cancel_bid_order), banner(details(ids[2])));
        assertEquals(app.getString(R.string.hided_order_cannot_action), banner(details(ids[1])));
        ShipperOrderDetailsActivity taken = details(ids[0]);
        assertEquals(app.getString(R.string.have_shipper_received_order), banner(taken));
        // not his order: the merchant's public information instead of the contact dialog
        avatar(taken).performClick();
        // For an order another shipper holds, the avatar starts UserInformationActivity.
        assertEquals(UserInformationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A new order's row, pulled again after my bid (made elsewhere), takes the row of an order I bid on. */
    @Test
    public void theRowFollowsMyBidMadeElsewhere() throws Exception {
        merchantPosts("Bid elsewhere");
        shipperSignsIn();
        long id = nearMe()[0];
        // The screen opens before the bid. The bid is sent through the service rather than the
        // screen, so only the refresh below can show it.
        final ShipperOrderDetailsActivity screen = details(id);
        bid(id);
        // The refresh listener is private, so reflection reaches it and triggers the pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // The refreshed row must show the waiting-for-pickup status, visible.
        final String waiting = app.getString(R.string.status_wait_to_pick_up_shipper);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView status = (TextView) row((RecyclerView) screen.findViewById(R.id.orderRecyclerView), 0).findViewById(R.id.orderStatusText);
                return status.getVisibility() == View.VISIBLE && waiting.equals(status.getText().toString());
            }
        });
    }

    /** A notice switches the open screen to another order; recreated (turned), the screen still shows that one. */
    @Test
    public void anotherOrdersNoticeHoldsWhenTheScreenIsRecreated() {
        merchantPosts("First", "Second");
        shipperSignsIn();
        // Newest first: ids[0] is "Second" and ids[1] is "First".
        long[] ids = nearMe();
        ActivityController<ShipperOrderDetailsActivity> screen = Robolectric.buildActivity(ShipperOrderDetailsActivity.class,
                new Intent(app, ShipperOrderDetailsActivity.class).putExtra(ShipperOrderDetailsActivity.KEY_NOTI_ORDER_ID, ids[1])).setup();
        await(() -> ("#" + ids[1] + ": First").equals(shown(screen.get())));
        // A notice for the other order reaches the open screen, which must switch to it.
        screen.newIntent(new Intent(app, ShipperOrderDetailsActivity.class).putExtra(ShipperOrderDetailsActivity.KEY_NOTI_ORDER_ID, ids[0]));
        await(() -> ("#" + ids[0] + ": Second").equals(shown(screen.get())));
        // Android recreates the screen with the intent the activity holds.
        ShipperOrderDetailsActivity turned = Robolectric.buildActivity(ShipperOrderDetailsActivity.class, screen.get().getIntent()).setup().get();
        // The rebuilt screen is given time to load its row; it must then show the order from the
        // notice, not the one it first opened with.
        await(() -> shown(turned) != null);
        assertEquals("#" + ids[0] + ": Second", shown(turned));
    }
}
