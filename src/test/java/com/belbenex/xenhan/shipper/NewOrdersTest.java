package com.belbenex.xenhan.shipper;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.MainActivity;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.util.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shipper's home: the new orders near him, and what he does with them there. */
@RunWith(RobolectricTestRunner.class)
public class NewOrdersTest extends ShipperTestCase {

    private MainActivity main;
    private RecyclerView list;

    private void openHome(int rows) {
        main = home(rows);
        list = (RecyclerView) main.findViewById(R.id.orderRecyclerView);
    }

    private void rowsAre(final int n) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == n;
            }
        });
    }

    private long idAt(int position) {
        return Long.parseLong(((TextView) row(list, position).findViewById(R.id.orderDescText)).getText().toString().replaceAll("^#(\\d+):.*", "$1"));
    }

    /** The overlay's form for the row just tapped or swiped. */
    private View form() {
        return row((RecyclerView) main.findViewById(R.id.overlayRecyclerView), 0);
    }

    @Test
    public void seeNewOrdersNearMePullToRefreshAndLoadMore() throws Exception {
        merchantPosts("Order 1", "Order 2");
        shipperSignsIn();
        openHome(2);
        assertEquals("Order 2", ((TextView) row(list, 0).findViewById(R.id.orderDescText)).getText().toString().replaceAll("^#\\d+: ", ""));

        // a new order while the list is open: the user pulls the list down
        asMerchant();
        merchantPosts("Order 3");
        asShipper();
        SwipeRefreshLayout pull = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        rowsAre(3);

        // scrolling to the end asks for more: nothing older, the list stays and the spinner goes
        list.scrollBy(0, 2000);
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
        tap(row(list, 0).findViewById(R.id.orderLayout));
        View form = form();
        ((EditText) form.findViewById(R.id.messageBidOrderText)).setText(" ");
        press(form.findViewById(R.id.button_bid_order));
        assertEquals(main.getString(R.string.alert_message_is_too_short), alert());

        ((EditText) form.findViewById(R.id.messageBidOrderText)).setText("On my way in 10 minutes");
        ((EditText) form.findViewById(R.id.phoneNumberText)).setText("0906555111");
        press(form.findViewById(R.id.button_bid_order));
        rowsAre(0);
        assertEquals(main.getString(R.string.alert_bid_sent_ok), alert());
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
        swipeLeft(row(list, 0).findViewById(R.id.orderLayout));
        press(form().findViewById(R.id.cancelOrderButton));
        assertEquals(main.getString(R.string.cancel_order_alert), alert());

        ((EditText) form().findViewById(R.id.cancelMessageText)).setText("Too far for me");
        press(form().findViewById(R.id.cancelOrderButton));
        rowsAre(0);
        assertEquals(main.getString(R.string.alert_cancel_sent_ok), alert());
        assertEquals(6, serverOrder(id).getDispatchOrder().getStatus());
    }

    @Test
    public void hideAnOrder() {
        merchantPosts("Hide me");
        shipperSignsIn();
        openHome(1);
        long id = idAt(0);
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
        long taken = idAt(0), cancelled = idAt(1);
        merchantActs(cancelled, false);
        tap(row(list, 1).findViewById(R.id.orderLayout));
        ((EditText) form().findViewById(R.id.messageBidOrderText)).setText("I'll take it");
        ((EditText) form().findViewById(R.id.phoneNumberText)).setText("0906555222");
        press(form().findViewById(R.id.button_bid_order));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals(main.getString(R.string.error_merchant_cancel_order), alert());

        // the push the server sends when the merchant chose someone else for an order
        assertTrue(AppConfig.isShipper());
        EventBus.getDefault().post(DataNoti.dataNotiWithType("MerchantRejectBidBackground", taken));
        rowsAre(1);
    }
}
