/*
 * Exercises the shipper's order-history screen against the test server. Each test first sets up
 * orders from a merchant, then the shipper's bids on them, then the merchant's choice of shipper
 * and any pickups. It then opens the history screen from home and works its rows: searching,
 * swiping and tapping rows to open their forms, and pressing the form buttons. The screen, its
 * list and the order ids are kept in fields that myOrders fills, so the other helpers need it to
 * run first. Outcomes are checked both in the alerts the screen shows and in the order's status as
 * the server reports it.
 */
package com.belbenex.xenhan.shipper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.RateUserActivity;
import com.belbenex.xenhan.activity.shipper.ShipperOrdersActivity;
import com.belbenex.xenhan.adapter.shipperorders.ShipperOrderAdapter;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.daomodels.ShipperGetOrderObserver;
import com.daimajia.swipe.SwipeLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "My orders" (ShipperOrdersActivity): the shipper's bids and deliveries, and what he does with them. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends ShipperTestCase {

    private ShipperOrdersActivity screen;
    private RecyclerView list;
    private long[] ids;

    /** Orders posted, the shipper bids on each, the merchant chooses him for the first `chosen`, he picks up the first `picked`. */
    private void myOrders(int chosen, int picked, String... messages) {
        merchantPosts(messages);
        shipperSignsIn();
        ids = nearMe();
        for (int i = 0; i < ids.length; i++) {
            bid(ids[i]);
            if (i < chosen) {
                merchantActs(ids[i], true);
            }
            if (i < picked) {
                pickedUp(ids[i]);
            }
        }
        press(home(0).findViewById(R.id.historyOrderButton));
        screen = follow(ShipperOrdersActivity.class);
        list = (RecyclerView) screen.findViewById(R.id.orderRecyclerView);
        // Waiting for one row per order makes sure the screen has loaded before a test touches the
        // rows.
        rowsAre(ids.length);
    }

    private void rowsAre(final int n) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == n;
            }
        });
    }

    /**
     * The form of an opened row is shown as the first row of the overlay list, so it is looked up
     * again after each action.
     */
    private View form() {
        return row((RecyclerView) screen.findViewById(R.id.overlayRecyclerView), 0);
    }

    private String alertAfter(final View button) {
        press(button);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                // A ProgressDialog is also an AlertDialog, so it is skipped here; otherwise the
                // wait would stop at the spinner shown while a request is in flight.
                return shown != null && shown.isShowing() && !(shown instanceof ProgressDialog);
            }
        });
        return alert();
    }

    @Test
    public void listMyOrdersByStatusDateAndKeyword() {
        // Three orders, only the first chosen, and two of them mention rice.
        myOrders(1, 0, "Rice for Lan", "Milk for Binh", "Rice for Tuan");
        press(screen.findViewById(R.id.searchBtnLayout));
        // statuses: all off (row 0), then "waiting for pickup" (status 1) and "finding a shipper" (status 0)
        press(screen.findViewById(R.id.statusText));
        ListView statuses = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        shadowOf(statuses).performItemClick(0);
        shadowOf(statuses).performItemClick(1);
        shadowOf(statuses).performItemClick(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        press(screen.findViewById(R.id.fromDateText));
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The from-date picker is accepted with its preset date.
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) screen.findViewById(R.id.keywordText)).setText("rice");
        press(screen.findViewById(R.id.filterBtnLayout));
        // The keyword "rice" leaves 2 of the 3 orders.
        rowsAre(2);

        press(screen.findViewById(R.id.searchBtnLayout));
        // Cancelling the search brings back all 3 orders.
        press(screen.findViewById(R.id.cancelBtnLayout));
        rowsAre(3);
    }

    /** A merchant posts n orders of tea near the shipper, who bids on each. */
    private void teaBids(int n) {
        String[] messages = new String[n];
        for (int i = 0; i < n; i++) {
            messages[i] = "Tea " + i;
        }
        merchantPosts(messages);
        // The first call signs the shipper in; later calls only switch back to him after the
        // merchant has posted.
        if (shipper == null) {
            shipperSignsIn();
        } else {
            asShipper();
        }
        long[] newest = nearMe();
        for (int i = 0; i < n; i++) {
            bid(newest[i]);
        }
    }

    /** Scrolling down a search's results loads its next page each time, up to the last. */
    @Test
    public void searchLoadsEachNextPage() {
        // 20, 20 and 1 gives 41 tea orders, all bid on by the same shipper.
        teaBids(20);
        teaBids(20);
        teaBids(1);
        press(home(0).findViewById(R.id.historyOrderButton));
        screen = follow(ShipperOrdersActivity.class);
        list = (RecyclerView) screen.findViewById(R.id.orderRecyclerView);
        await(() -> list.getAdapter().getItemCount() > 0);
        press(screen.findViewById(R.id.searchBtnLayout));
        ((EditText) screen.findViewById(R.id.keywordText)).setText("tea");
        press(screen.findViewById(R.id.filterBtnLayout));
        // The first page shows 20 rows, each scroll to the end adds the next page, and the last
        // page adds the single remaining order, for 40 and then 41.
        rowsAre(20);
        list.scrollBy(0, 100000);
        rowsAre(40);
        list.scrollBy(0, 100000);
        rowsAre(41);
    }

    @Test
    public void cancelMyBid() {
        myOrders(0, 0, "Changed my mind");
        swipeLeft(row(list, 0).findViewById(R.id.orderLayout));
        // Pressing cancel with no message only brings up the cancel prompt.
        assertEquals(screen.getString(R.string.cancel_order_alert), alertAfter(form().findViewById(R.id.cancelOrderButton)));
        ((EditText) form().findViewById(R.id.cancelMessageText)).setText("Too busy today");
        // With a message the cancel is sent, the row leaves the list, and the server shows the
        // bid's status as 3.
        assertEquals(screen.getString(R.string.alert_cancel_sent_ok), alertAfter(form().findViewById(R.id.cancelOrderButton)));
        rowsAre(0);
        assertEquals(3, serverOrder(ids[0]).getBidOrder().getStatus());
    }

    @Test
    public void pickUpWithTheShipSplitThenDropOff() {
        myOrders(1, 0, "Cake");
        tap(row(list, 0).findViewById(R.id.orderLayout));
        ((EditText) form().findViewById(R.id.goodAmount)).setText("150000");
        ((EditText) form().findViewById(R.id.shipAmount)).setText("30000");
        ((SeekBar) form().findViewById(R.id.seekBar)).setProgress(10000);
        assertEquals(screen.getString(R.string.alert_shipper_pickup_sent_ok), alertAfter(form().findViewById(R.id.okBtn)));
        Order picked = serverOrder(ids[0]);
        // Pickup sets status 2, and the following drop-off sets status 3.
        assertEquals(2, picked.getStatus());
        assertEquals(10000, picked.getMerchantShip(), 0);
        assertEquals(20000, picked.getCustomerShip(), 0);

        tap(row(list, 0).findViewById(R.id.orderLayout));
        assertEquals(screen.getString(R.string.alert_drop_off_ok), alertAfter(form().findViewById(R.id.okBtn)));
        assertEquals(3, serverOrder(ids[0]).getStatus());
    }

    @Test
    public void returnAnOrder() {
        myOrders(1, 1, "Fragile vase");
        swipeLeft(row(list, 0).findViewById(R.id.orderLayout));
        // For an order already picked up, the same cancel button offers a return, and the return
        // sets status 4.
        assertEquals(screen.getString(R.string.alert_return_order_inform), alertAfter(form().findViewById(R.id.cancelOrderButton)));
        ((EditText) form().findViewById(R.id.cancelMessageText)).setText("Nobody at home");
        assertEquals(screen.getString(R.string.alert_returned_ok), alertAfter(form().findViewById(R.id.cancelOrderButton)));
        assertEquals(4, serverOrder(ids[0]).getStatus());
    }

    @Test
    public void cancelAnOrderIWasChosenFor() {
        myOrders(1, 0, "Heavy box");
        swipeLeft(row(list, 0).findViewById(R.id.orderLayout));
        ((EditText) form().findViewById(R.id.cancelMessageText)).setText("My bike broke down");
        // Cancelling an order he was chosen for sets status 5, and the row stays on the list
        // showing that status.
        assertEquals(screen.getString(R.string.alert_cancel_sent_ok), alertAfter(form().findViewById(R.id.cancelOrderButton)));
        assertEquals(5, serverOrder(ids[0]).getStatus());
        assertEquals(screen.getString(R.string.order_status_5), ((TextView) row(list, 0).findViewById(R.id.orderStatusText)).getText().toString());
    }

    @Test
    public void rateTheMerchant() {
        myOrders(1, 1, "Books");
        final String delivered = screen.getString(R.string.order_status_3);
        tap(row(list, 0).findViewById(R.id.orderLayout));
        ((EditText) form().findViewById(R.id.messageText)).setText("Delivered to the door");
        assertEquals(screen.getString(R.string.alert_drop_off_ok), alertAfter(form().findViewById(R.id.okBtn)));
        // The row is opened for rating only once it shows the delivered status, because tapping it
        // earlier would open the form again.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delivered.equals(((TextView) row(list, 0).findViewById(R.id.orderStatusText)).getText().toString());
            }
        });
        tap(row(list, 0).findViewById(R.id.orderLayout));
        RateUserActivity rate = follow(RateUserActivity.class);
        rate.findViewById(R.id.button_like).performClick();
        ((EditText) rate.findViewById(R.id.input_message)).setText("Friendly merchant");
        // Clearing alerts first means the wait below sees only the alert that answers the rating.
        ShadowAlertDialog.reset();
        rate.findViewById(R.id.button_send_rate).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A like is stored on the server as a rating value of 1.
        assertEquals(1, serverOrder(ids[0]).getsRateValue());
        assertTrue(rate.isFinishing());
    }

    /** Pushes about my orders refresh this screen's own table (ShipperGetOrderObserver). */
    @Test
    public void pushesUpdateMyOrdersTable() {
        myOrders(1, 0, "Cancelled by the merchant");
        // The merchant cancels on the server first; the posted push then makes the screen reload,
        // and its table must show the order with status 5.
        merchantActs(ids[0], false);
        EventBus.getDefault().post(DataNoti.dataNotiWithType("MerchantCancelOrder", ids[0]));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Order o : ShipperGetOrderObserver.getInstance().getLastOrders()) {
                    if (o.getOrderId() == ids[0] && o.getStatus() == 5) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** A cancelled order above the one to pick up: rows keep their own orders when bound again or hidden. */
    @Test
    public void hideACancelledOrderAboveTheOneOpen() {
        // Both orders are chosen, and the first is then cancelled by the merchant and shown as
        // cancelled in row 0.
        myOrders(2, 0, "To pick up", "Cancelled");
        merchantActs(ids[0], false);
        EventBus.getDefault().post(DataNoti.dataNotiWithType("MerchantCancelOrder", ids[0]));
        final String cancelled = screen.getString(R.string.order_status_5);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cancelled.equals(((TextView) row(list, 0).findViewById(R.id.orderStatusText)).getText().toString());
            }
        });
        ShipperOrderAdapter adapter = (ShipperOrderAdapter) list.getAdapter();
        RecyclerView.ViewHolder top = list.getChildViewHolder(row(list, 0));
        // the first row's holder bound to the other order and back, as scrolling does
        adapter.bindViewHolder(top, 1);
        adapter.bindViewHolder(top, 0);
        SwipeLayout swipe = (SwipeLayout) top.itemView.findViewById(R.id.swipe);
        swipe.open(false);
        assertTrue(adapter.isOpenSwipeLayout(ids[0]));
        assertFalse(adapter.isOpenSwipeLayout(ids[1]));
        swipe.close(false);

        // The hide button is taken from the cancelled row before row 1 is opened, so the hide acts
        // on the cancelled order while another row is selected.
        View hide = top.itemView.findViewById(R.id.hideOrderButton);
        tap(row(list, 1).findViewById(R.id.orderLayout));
        press(hide);
        rowsAre(1);
        // Hiding the cancelled order leaves one row, and the opened order must still be the
        // selected one.
        assertEquals(ids[1], adapter.selectedOrder() == null ? 0 : adapter.selectedOrder().getOrderId());
    }
}
