/*
 * Checks the notifications list of a merchant who was a shipper before. It loads and refreshes
 * notices page by page and shows them newest first, leaving out notices for another role, and
 * opens the tapped notice's own order. Order bids from a second party make the notices; refresh is
 * called through the private listener field of SwipeRefreshLayout, and paging comes from scrolling
 * the list.
 */
package com.belbenex.xenhan.notification;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.MerchantOrderDetailsActivity;
import com.belbenex.xenhan.activity.NotificationsActivity;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.request.UpdateLocationRequest;
import com.belbenex.xenhan.model.response.ResponseMerchantLoadOrders;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsListTest extends NotificationTestCase {

    @Test
    public void myRolesListRefreshesPagesAndOpensTheOrder() throws Exception {
        launch();
        Party shipper = other("Shipper", "0907000131", 2);
        signIn("Me", "0907000132", 1);
        Party me = self();
        // As a shipper earlier, I was told of a new order: not in my merchant list.
        UpdateLocationRequest here = new UpdateLocationRequest();
        here.setSessionId(AppConfig.session_id);
        here.setUserLat(LAT);
        here.setUserLong(LNG);
        Reply<ResponseServer> sent = new Reply<>();
        ServiceUtils.updateShipperLocation(here, sent);
        sent.await();
        act(shipper, "create", 0, 0);
        // 22 orders fill more than one page of the merchant's order list.
        for (int i = 0; i < 22; i++) {
            act(me, "create", 0, 0);
        }
        Reply<ResponseMerchantLoadOrders> mine = new Reply<>();
        ServiceUtils.merchantloadOrders(0, mine);
        List<MerchantOrder> orders = new ArrayList<>(mine.await().body.getOrders());
        Reply<ResponseMerchantLoadOrders> older = new Reply<>();
        // The lastUpdate of the 20th order asks for the orders after the first page, so orders
        // holds all 22.
        ServiceUtils.merchantloadOrders(orders.get(19).getLastUpdate(), older);
        orders.addAll(older.await().body.getOrders());
        // Bids from order 21 down to order 1 leave order 1's notice the newest; order 0 gets its
        // bid later, for the refresh.
        for (int i = 21; i > 0; i--) {
            act(shipper, "bid", orders.get(i).getOrderId(), 0);
        }

        // A first opening that is finished at once; its rows must reach the 21 bid notices before
        // the list is opened again.
        openList().finish();
        rowsUntil(21);
        NotificationsActivity list = openList();
        // The second opening is expected to show 20 rows until more are loaded.
        rowsUntil(20);

        act(shipper, "bid", orders.get(0).getOrderId(), 0);
        SwipeRefreshLayout pull = list.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        rowsUntil(21);
        // After the refresh the new bid on order 0 is on top.
        assertEquals("Shipper bid on order #" + orders.get(0).getOrderId(), row(0));

        // Scrolling far past the end asks for the next page; a second of looper time lets its
        // answer be shown.
        rows.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        rowsUntil(22);
        // Because the bids were made in descending order, row i shows the bid on order i.
        for (int i = 21; i >= 0; i--) {
            assertEquals("Shipper bid on order #" + orders.get(i).getOrderId(), row(i));
        }

        // Clicking the top row opens the merchant's details for order 0.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(MerchantOrderDetailsActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(orders.get(0).getOrderId(), orderId(screen));
    }

    /** A row tapped after a newer notice came in on top opens its own order. */
    @Test
    public void aRowOpensItsOwnOrderAfterANewerNoticeCameIn() throws Exception {
        launch();
        Party shipper = other("Shipper", "0907000191", 2);
        signIn("Me", "0907000192", 1);
        Party me = self();
        act(me, "create", 0, 0);
        // Two orders; the first bid is on orders.get(1), so its notice is the one row before the
        // refresh.
        act(me, "create", 0, 0);
        Reply<ResponseMerchantLoadOrders> mine = new Reply<>();
        ServiceUtils.merchantloadOrders(0, mine);
        List<MerchantOrder> orders = mine.await().body.getOrders();
        act(shipper, "bid", orders.get(1).getOrderId(), 0);
        NotificationsActivity list = openList();
        rowsUntil(1);
        assertEquals("Shipper bid on order #" + orders.get(1).getOrderId(), row(0));

        act(shipper, "bid", orders.get(0).getOrderId(), 0);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // The stored notices are shown at once; the newer one from the server comes in on top,
        // and the user taps the row he sees before the list is laid out again.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        // seen is held as it is, while the row for the newer notice is added above it.
        View seen = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("Shipper bid on order #" + orders.get(1).getOrderId(),
                ((TextView) seen.findViewById(R.id.notificationTextView)).getText().toString());
        // Tasks are run one at a time with no new layout pass, and when the looper is idle the
        // loop sleeps so the server answer can arrive.
        while (rows.getAdapter().getItemCount() < 2) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The old view, now stale, must still open order 1 and not the order that is now at
        // position 0.
        seen.performClick();
        assertEquals(orders.get(1).getOrderId(), orderId(shadowOf(app).getNextStartedActivity()));
    }

    private void rowsUntil(final int n) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact count, as in pushed().
                return rows.getAdapter().getItemCount() == n;
            }
        });
    }

    private String row(int i) {
        // Scrolling and then idling binds the row, so that a view holder exists for the position.
        rows.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.notificationTextView)).getText().toString();
    }
}
