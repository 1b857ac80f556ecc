/*
 * Drives the shipper's new-orders home screen in Robolectric against a shared server, with the
 * merchant's side set up through the app's own service calls. Each test posts orders as a
 * merchant, signs a shipper in and opens MainActivity. It then acts on rows by touch, button
 * presses or EventBus pushes, and checks both the list's row count and what the server reports for
 * the order. The fields main and list hold the open screen and its order list for the helpers
 * rowsAre, idAt and form, so they must be set before those helpers run. asMerchant and asShipper
 * swap AppConfig's user and session, so each server call is made as whichever was set last.
 */
package com.belbenex.xenhan.shipper;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.MainActivity;
import com.belbenex.xenhan.adapter.shipperorders.ShipperNewOrderAdapter;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.util.AppConfig;
import com.daimajia.swipe.SwipeLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shipper's home: the new orders near him, and what he does with them there. */
@RunWith(RobolectricTestRunner.class)
public class NewOrdersTest extends ShipperTestCase {

    private MainActivity main;
    private RecyclerView list;

    /**
     * Waits only until at least rows rows are shown (home checks with >=), then keeps the screen
     * and its order list for the other helpers.
     */
    private void openHome(int rows) {
        main = home(rows);
        list = (RecyclerView) main.findViewById(R.id.orderRecyclerView);
    }

    /**
     * Unlike openHome, waits for exactly n rows, idling the main looper on each poll so that
     * delayed removals and refreshes can finish.
     */
    private void rowsAre(final int n) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == n;
            }
        });
    }

    /**
     * Reads the id back from the row's "#id: message" text; for example "#4521: Bring flowers"
     * gives 4521. A text that does not match the pattern is left whole, and parseLong then throws
     * NumberFormatException.
     */
    private long idAt(int position) {
        return Long.parseLong(((TextView) row(list, position).findViewById(R.id.orderDescText)).getText().toString().replaceAll("^#(\\d+):.*", "$1"));
    }

    /** The overlay's form for the row just tapped or swiped. */
    private View form() {
        // row measures and lays the overlay list out before looking up position 0, so the form's
        // view exists even without a real window.
        return row((RecyclerView) main.findViewById(R.id.overlayRecyclerView), 0);
    }

    @Test
    public void seeNewOrdersNearMePullToRefreshAndLoadMore() throws Exception {
        // The server lists newest first, so the second order posted is expected at row 0.
        merchantPosts("Order 1", "Order 2");
        shipperSignsIn();
        openHome(2);
        // Strips the "#id: " prefix so only the message is compared.
        assertEquals("Order 2", ((TextView) row(list, 0).findViewById(R.id.orderDescText)).getText().toString().replaceAll("^#\\d+: ", ""));

        // a new order while the list is open: the user pulls the list down
        asMerchant();
        merchantPosts("Order 3");
        asShipper();
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private
        // mListener field and onRefresh is called directly, as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The third order appears only through this refresh.
        rowsAre(3);

        // scrolling to the end asks for more: nothing older, the list stays and the spinner goes
        list.scrollBy(0, 2000);
        // The spinner going back to GONE marks the end of the load-more request; an unchanged
        // count of 3 shows that nothing older was appended.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE;
            }
        });
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void bidOnAnOrder() {
        merchantPosts("Bring flowers");
        shipperSignsIn();
        openHome(1);
        long id = idAt(0);
        // Tapping the row opens its bid form in the overlay.
        tap(row(list, 0).findViewById(R.id.orderLayout));
        View form = form();
        ((EditText) form.findViewById(R.id.messageBidOrderText)).setText(" ");
        // A message of a single space is turned down with the too-short alert; alert() also
        // dismisses that alert before the next press.
        press(form.findViewById(R.id.button_bid_order));
        assertEquals(main.getString(R.string.alert_message_is_too_short), alert());

        ((EditText) form.findViewById(R.id.messageBidOrderText)).setText("On my way in 10 minutes");
        ((EditText) form.findViewById(R.id.phoneNumberText)).setText("0906555111");
        // With a real message and phone, the bid goes out, the row leaves the list and the success
        // alert follows.
        press(form.findViewById(R.id.button_bid_order));
        rowsAre(0);
        assertEquals(main.getString(R.string.alert_bid_sent_ok), alert());
        // The server's copy must carry bid status 2 and the phone exactly as entered.
        Order bid = serverOrder(id);
        assertEquals(2, bid.getBidOrder().getStatus());
        assertEquals("0906555111", bid.getBidPhone());
    }

    @Test
    public void cancelANewOrderFromTheList() {
        merchantPosts("Not for me");
        shipperSignsIn();
        openHome(1);
        long id = idAt(0);
        // A left swipe on the row brings up the cancel form instead of the bid form.
        swipeLeft(row(list, 0).findViewById(R.id.orderLayout));
        // Pressing cancel with the reason still empty gives the cancel alert.
        press(form().findViewById(R.id.cancelOrderButton));
        assertEquals(main.getString(R.string.cancel_order_alert), alert());

        ((EditText) form().findViewById(R.id.cancelMessageText)).setText("Too far for me");
        press(form().findViewById(R.id.cancelOrderButton));
        rowsAre(0);
        assertEquals(main.getString(R.string.alert_cancel_sent_ok), alert());
        // After the cancel, the server's dispatch status for this shipper is expected to be 6.
        assertEquals(6, serverOrder(id).getDispatchOrder().getStatus());
    }

    @Test
    public void hideAnOrder() {
        merchantPosts("Hide me");
        shipperSignsIn();
        openHome(1);
        long id = idAt(0);
        // Hiding needs no form; once the last row is gone, the status info text must be visible.
        press(row(list, 0).findViewById(R.id.hideOrderButton));
        rowsAre(0);
        assertEquals(6, serverOrder(id).getDispatchOrder().getStatus());
        assertEquals(View.VISIBLE, main.findViewById(R.id.status_info_TextView).getVisibility());
    }

    /** A bid on an order the merchant has meanwhile cancelled (207), and an order taken by another shipper. */
    @Test
    public void ordersThatGoAwayWhileListed() {
        merchantPosts("Cancelled soon", "Taken soon");
        shipperSignsIn();
        openHome(2);
        // Newest first: row 0 is "Taken soon" and row 1 is "Cancelled soon".
        long taken = idAt(0), cancelled = idAt(1);
        // The merchant cancels row 1's order on the server while the row is still listed.
        merchantActs(cancelled, false);
        tap(row(list, 1).findViewById(R.id.orderLayout));
        ((EditText) form().findViewById(R.id.messageBidOrderText)).setText("I'll take it");
        ((EditText) form().findViewById(R.id.phoneNumberText)).setText("0906555222");
        press(form().findViewById(R.id.button_bid_order));
        // The bid's answer arrives asynchronously, so the test waits until an AlertDialog exists
        // before reading it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals(main.getString(R.string.error_merchant_cancel_order), alert());

        // the push the server sends when the merchant chose someone else for an order
        assertTrue(AppConfig.isShipper());
        // The push names the "taken" order, and the list must drop to one row.
        EventBus.getDefault().post(DataNoti.dataNotiWithType("MerchantRejectBidBackground", taken));
        rowsAre(1);
    }

    /** A row's holder bound again, as scrolling does, shows and records only its new order. */
    @Test
    public void aReboundRowFollowsItsNewOrder() {
        merchantPosts("Taken soon", "Still open");
        shipperSignsIn();
        openHome(2);
        // Newest first: row 0 is "Still open" and row 1 is "Taken soon".
        long open = idAt(0), taken = idAt(1);
        ShipperNewOrderAdapter adapter = (ShipperNewOrderAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, 0));
        // the first row's holder bound to the other order and back, as scrolling does
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        ((SwipeLayout) holder.itemView.findViewById(R.id.swipe)).open(false);
        assertTrue(adapter.isOpenSwipeLayout(open));
        assertFalse(adapter.isOpenSwipeLayout(taken));
        ((SwipeLayout) holder.itemView.findViewById(R.id.swipe)).close(false);

        // another shipper is chosen for the order, which the merchant then edits
        User me = shipper;
        // The first shipper is saved so that a second shipper can sign in, bid and be chosen. The
        // first is then restored, and asShipper makes later calls as him again.
        String mySession = shipperSession;
        shipperSignsIn();
        nearMe();
        bid(taken);
        merchantActs(taken, true);
        shipper = me;
        shipperSession = mySession;
        asShipper();
        // After the EditOrder push, the test waits until row 1 shows the order_status_1 text
        // before rebinding.
        EventBus.getDefault().post(DataNoti.dataNotiWithType("EditOrder", taken));
        final String takenStatus = main.getString(R.string.order_status_1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return takenStatus.equals(((TextView) row(list, 1).findViewById(R.id.orderStatusText)).getText().toString());
            }
        });
        // the holder that showed the open order, bound again to the taken one
        adapter.bindViewHolder(holder, 1);
        // Rebound to the taken order, the holder must show that order's status, visible, not what
        // it showed for the open one.
        TextView status = (TextView) holder.itemView.findViewById(R.id.orderStatusText);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(takenStatus, status.getText().toString());
    }

    /** A new-order push for an order no longer open adds no row. */
    @Test
    public void aNewOrderPushForAnOrderNoLongerOpen() throws Exception {
        shipperSignsIn();
        // Home opens with no orders, so any rows can come only from the pushes below.
        openHome(0);
        merchantPosts("Cancelled at once", "Still open");
        asShipper();
        // Newest first: ids[0] is "Still open" and ids[1] is "Cancelled at once".
        final long[] ids = nearMe();
        merchantActs(ids[1], false);
        // The push for the cancelled order goes first. After ids[0] appears, settle lets any late
        // answer for ids[1] arrive before the count is checked.
        EventBus.getDefault().post(DataNoti.dataNotiWithType("NewOrder", ids[1]));
        EventBus.getDefault().post(DataNoti.dataNotiWithType("NewOrder", ids[0]));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ShipperNewOrderAdapter) list.getAdapter()).indexOfOrderById(ids[0]) >= 0;
            }
        });
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(ids[0], idAt(0));
    }

    /** The bid is answered after the user has left the screen. */
    @Test
    public void leaveBeforeTheBidIsAnswered() {
        merchantPosts("Bid, then leave");
        shipperSignsIn();
        // The activity is built here rather than through home, to keep its ActivityController for
        // the lifecycle calls below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        list = (RecyclerView) main.findViewById(R.id.orderRecyclerView);
        rowsAre(1);
        long id = idAt(0);
        tap(row(list, 0).findViewById(R.id.orderLayout));
        ((EditText) form().findViewById(R.id.messageBidOrderText)).setText("On my way");
        ((EditText) form().findViewById(R.id.phoneNumberText)).setText("0906555333");
        press(form().findViewById(R.id.button_bid_order));
        // Taken right after the press, the latest dialog is the progress dialog shown while the
        // bid is in flight.
        final Dialog hud = ShadowDialog.getLatestDialog();
        // The screen is destroyed before the answer comes; the dialog must still go away, and the
        // bid must still reach the server.
        screen.pause().stop().destroy();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !hud.isShowing();
            }
        });
        assertEquals(2, serverOrder(id).getBidOrder().getStatus());
    }
}
