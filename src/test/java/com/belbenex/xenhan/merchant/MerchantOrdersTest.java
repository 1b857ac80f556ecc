/*
 * Drives the merchant's order history screen under Robolectric against the server that
 * ServiceUtils calls. Each test signs in a merchant, sometimes with a shipper, through the
 * MerchantCase helpers, creates orders and opens MerchantOrderActivity. It then acts on the
 * activity's RecyclerView rows, its overlay list and its dialogs. The field list is shared by the
 * helpers: reopenList or a test assigns it, and rows, row, overlayRow and pullToRefresh read it,
 * so it must be set before they run. Asynchronous loads are awaited by passing a condition to
 * settle, and results are checked both on screen and in the server's copy through serverOrder or
 * loadOrders.
 */
package com.belbenex.xenhan.merchant;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.MerchantOrderDetailsActivity;
import com.belbenex.xenhan.activity.RateUserActivity;
import com.belbenex.xenhan.activity.ShipperOrderDetailsActivity;
import com.belbenex.xenhan.activity.UserInformationActivity;
import com.belbenex.xenhan.activity.merchant.MerchantOrderActivity;
import com.belbenex.xenhan.activity.order.CreateNewOrderV2Activity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.dialog.UserProfileDialog;
import com.belbenex.xenhan.gcm.NotificationHandleActivity;
import com.belbenex.xenhan.model.CancelOrder;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.NotiOrder;
import com.belbenex.xenhan.model.response.ResponseMerchantLoadOrders;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantOrdersTest extends MerchantCase {

    /**
     * The history screen under test, assigned by reopenList or directly by a test and read by
     * rows, row, overlayRow, pullToRefresh and the receiveResult calls.
     */
    private MerchantOrderActivity list;

    /** The merchant's home, then the order history, once it shows the given number of rows. */
    private MerchantOrderActivity openList(String merchant, String shipper, int orders, boolean withShipperBid) {
        merchantHome(merchant, shipper);
        // Only the id of the last order created survives the loop, so with several orders the
        // shipper's bid goes on the newest one; with orders at 0 and a bid requested, shipperBids
        // receives 0.
        long id = 0;
        for (int i = 0; i < orders; i++) {
            id = newOrder("Order " + i + " of " + merchant);
        }
        if (withShipperBid) {
            shipperBids(id);
        }
        // reopenList waits for exactly this many rows, so callers pass the count they expect on
        // screen, for example 21 in listsRefreshesAndLoadsMore.
        return reopenList(orders);
    }

    private MerchantOrderActivity reopenList(int rows) {
        // Reaches the history the way a user does: a fresh MainActivity, a click on its history
        // button, and then waitAndFollow takes the MerchantOrderActivity that the click leads to.
        org.robolectric.Robolectric.buildActivity(com.belbenex.xenhan.activity.MainActivity.class).setup().get()
                .findViewById(R.id.historyOrderButton).performClick();
        list = waitAndFollow(MerchantOrderActivity.class);
        // The condition holds only for the exact count, so a list with an extra row keeps it
        // false.
        settle(() -> rows().getAdapter().getItemCount() == rows);
        return list;
    }

    private RecyclerView rows() {
        return (RecyclerView) list.findViewById(R.id.orderRecyclerView);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition is null until that row is laid out, so the holder is
        // awaited before its itemView is read; unlike overlayRow, nothing scrolls to the position
        // here.
        settle(() -> rows().findViewHolderForAdapterPosition(position) != null);
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    private View overlayRow(int position) {
        RecyclerView overlay = (RecyclerView) list.findViewById(R.id.overlayRecyclerView);
        // The overlay first needs more than position items, then scrolling brings that position on
        // screen so that a view holder is bound for it.
        settle(() -> overlay.getAdapter().getItemCount() > position);
        overlay.scrollToPosition(position);
        settle(() -> overlay.findViewHolderForAdapterPosition(position) != null);
        return overlay.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger on the row: a tap (dx 0) or a horizontal fling. */
    private static void touch(View row, float dx) {
        // Events go to the row's orderLayout child rather than the row, at the fixed point (300,
        // 50), and dx changes x only.
        View target = row.findViewById(R.id.orderLayout);
        long t = SystemClock.uptimeMillis();
        // DOWN at t, an optional MOVE halfway at t+20, then UP at t+40 with the full offset: dx
        // -250 moves x from 300 to 175 to 50, a left fling, and 250 moves it right to 550.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        // A zero dx sends no MOVE, so the gesture is a plain tap.
        if (dx != 0) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 50, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 50, 0));
        // A tap is confirmed once no second tap follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String alertAfter(Runnable action) {
        // Clearing the last alert first means the wait below can only be met by a dialog that
        // action raises, not one left from an earlier step.
        ShadowAlertDialog.reset();
        action.run();
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return dialogMessage();
    }

    private void pullToRefresh() throws Exception {
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // invoked directly, as a swipe would invoke it; getDeclaredField throws
        // NoSuchFieldException if that field is absent.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    @Test
    public void listsRefreshesAndLoadsMore() throws Exception {
        // 21 orders, one more than the 20 that the refreshed list shows as its first page.
        openList("0905200001", null, 21, false);
        assertEquals("#", ((TextView) row(0).findViewById(R.id.expand_text_view)).getText().toString().substring(0, 1));
        // Later, only the changes since the newest order come from the server: the list shows the
        // newest page and the older orders come when the end of the list is reached.
        long buffer = AppConfig.kLastupdateBuffer;
        // Zeroed for this refresh and restored in finally, because AppConfig is static and would
        // otherwise carry the change into later tests.
        AppConfig.kLastupdateBuffer = 0;
        try {
            pullToRefresh();
            settle(() -> rows().getAdapter().getItemCount() == 20);
            // 100000 px is simply far beyond the end of 20 rows.
            rows().scrollBy(0, 100000);
            settle(() -> rows().getAdapter().getItemCount() == 21);
        } finally {
            AppConfig.kLastupdateBuffer = buffer;
        }
    }

    @Test
    public void searchesByDateStatusAndKeyword() {
        // Creates orders 0 to 2. The cancel below targets index 2 of the loaded orders, and the
        // filter at the end expects its one cancelled row to end with "Order 0 of ...", so that
        // index holds the first order created.
        openList("0905200002", null, 3, false);
        CancelOrder cancel = new CancelOrder();
        cancel.setSessionId(AppConfig.session_id);
        cancel.setOrderId(((ResponseMerchantLoadOrders) loadOrders()).getOrders().get(2).getOrderId());
        cancel.setCancelMessage("no longer needed");
        // The cancel goes straight to the server and its answer is not awaited here.
        ServiceUtils.cancelOrder(cancel, answer());
        list.findViewById(R.id.searchBtnLayout).performClick();
        // Today, as the date picker offers it, for both ends.
        list.findViewById(R.id.fromDateText).performClick();
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Accepting the picker unchanged keeps today's date.
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> true);
        Calendar now = Calendar.getInstance();
        // Only the from date was picked, yet the to date is checked. The format is day/month/year,
        // zero padded, with Calendar's 0-based month raised by one, so 5 March 2024 gives
        // 05/03/2024.
        assertEquals(String.format("%02d/%02d/%04d", now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)),
                ((TextView) list.findViewById(R.id.toDateText)).getText().toString());
        // Only the cancelled orders: "all" off, then "cancelled" (row 6 shows status 5).
        list.findViewById(R.id.statusText).performClick();
        ListView statuses = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        shadowOf(statuses).performItemClick(0);
        shadowOf(statuses).performItemClick(6);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals(text(R.string.order_status_5), ((TextView) list.findViewById(R.id.statusText)).getText().toString());
        ((EditText) list.findViewById(R.id.keywordText)).setText("order 0");
        list.findViewById(R.id.filterBtnLayout).performClick();
        // Exactly one row must pass both the status filter and the keyword filter; the lower-case
        // "order 0" still matches "Order 0", so the keyword match ignores case.
        settle(() -> rows().getAdapter().getItemCount() == 1);
        assertTrue(((TextView) row(0).findViewById(R.id.expand_text_view)).getText().toString().endsWith("Order 0 of 0905200002"));
    }

    /** Recreated (turned), the order history's search button still opens the search. */
    @Test
    public void searchOpensAfterTheListIsRecreated() {
        merchantHome("0905217003", null);
        // Built directly rather than through MainActivity; recreate() then runs it through a
        // configuration change so the search button is tested on the new instance.
        ActivityController<MerchantOrderActivity> history = Robolectric.buildActivity(MerchantOrderActivity.class).setup();
        settle(() -> true);
        history.recreate();
        // recreate() replaces the instance, so the activity is read from the controller again.
        list = history.get();
        settle(() -> true);
        list.findViewById(R.id.searchBtnLayout).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.searchOverlayView).getVisibility());
    }

    /** With the device's location off, a new search fails: the list's spinner stops. */
    @Test
    public void aFailedSearchStopsTheSpinner() {
        // Disabled before merchantHome and the list are built, so both start with the GPS provider
        // already off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        merchantHome("0905217005", null);
        list = Robolectric.buildActivity(MerchantOrderActivity.class).setup().get();
        settle(() -> true);
        list.findViewById(R.id.searchBtnLayout).performClick();
        ((EditText) list.findViewById(R.id.keywordText)).setText("flowers");
        list.findViewById(R.id.filterBtnLayout).performClick();
        settle(() -> true);
        // Only the spinner's state is checked, not any alert or the rows.
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    /**
     * Fetches page 0 of the merchant's orders straight from the server and blocks on the answer;
     * callers cast the returned Object back to ResponseMerchantLoadOrders.
     */
    private Object loadOrders() {
        Answer<ResponseMerchantLoadOrders> orders = answer();
        ServiceUtils.merchantloadOrders(0, orders);
        return orders.await().body;
    }

    @Test
    public void seesBidsAndChoosesTheShipper() {
        openList("0905200003", "0905200004", 1, true);
        // The shippers-count text opens the bid list in the overlay, where row 0 is the one bid;
        // after it is clicked, the confirm form is read from position 1.
        row(0).findViewById(R.id.txtNumberShippers).performClick();
        overlayRow(0).findViewById(R.id.bidLayout).performClick();
        View confirm = overlayRow(1);
        // The first OK, with no message typed, only raises alert_message_choose_ship; the second
        // OK, after a message is typed, succeeds.
        assertEquals(text(R.string.alert_message_choose_ship), alertAfter(() -> confirm.findViewById(R.id.okBtn).performClick()));
        ((EditText) confirm.findViewById(R.id.inputText)).setText("Please come at 5");
        assertEquals(text(R.string.choose_bid_success_alert), alertAfter(() -> confirm.findViewById(R.id.okBtn).performClick()));
        long orderId = ((ResponseMerchantLoadOrders) loadOrders()).getOrders().get(0).getOrderId();
        // On the server, status 1 and the bidding shipper's id record the choice, and the row
        // shows it as waiting for pick-up.
        assertEquals(1, serverOrder(orderId).getStatus());
        assertEquals(shipperId, serverOrder(orderId).getShipperId().longValue());
        assertEquals(text(R.string.status_wait_to_pick_up_merchant), ((TextView) row(0).findViewById(R.id.orderStatusText)).getText().toString());
    }

    @Test
    public void choosingAWithdrawnBidTellsSo() {
        openList("0905200005", "0905200006", 1, true);
        row(0).findViewById(R.id.txtNumberShippers).performClick();
        overlayRow(0).findViewById(R.id.bidLayout).performClick();
        View confirm = overlayRow(1);
        // Meanwhile the shipper withdraws his bid (error 201 for the merchant's choice).
        CancelOrder withdraw = new CancelOrder();
        // shipperSession makes this cancel come from the shipper, not from the signed-in merchant.
        withdraw.setSessionId(shipperSession);
        withdraw.setOrderId(((ResponseMerchantLoadOrders) loadOrders()).getOrders().get(0).getOrderId());
        Answer<ResponseServer> done = answer();
        ServiceUtils.cancelOrder(withdraw, done);
        // Awaited so that the withdrawal is on the server before the merchant presses OK.
        done.await();
        ((EditText) confirm.findViewById(R.id.inputText)).setText("You are chosen");
        assertEquals(text(R.string.error_shipper_cancel_bid), alertAfter(() -> confirm.findViewById(R.id.okBtn).performClick()));
    }

    @Test
    public void seesTheShippersTheOrderWasSentToAndOneProfile() {
        openList("0905200007", "0905200008", 1, true);
        row(0).findViewById(R.id.numberShippersGotNotificationText).performClick();
        // Shippers of other tests near the order are sent it too: find this test's one.
        View shipper = null;
        // The loop has no upper bound: it stops only when a row named "Shipper 0905..." turns up,
        // and overlayRow waits for each next position to exist.
        for (int i = 0; shipper == null; i++) {
            View row = overlayRow(i);
            if (((TextView) row.findViewById(R.id.shipperNameText)).getText().toString().startsWith("Shipper 0905")) {
                shipper = row;
            }
        }
        shipper.findViewById(R.id.bidLayout).performClick();
        // Only the started intent is checked; the profile activity itself is never created.
        assertEquals(UserInformationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelsWithAReasonThenHidesIt() {
        openList("0905200009", null, 1, false);
        long orderId = ((ResponseMerchantLoadOrders) loadOrders()).getOrders().get(0).getOrderId();
        // A left fling of 250 px brings up the cancel form at overlay position 0.
        touch(row(0), -250);
        View cancel = overlayRow(0);
        // With no reason typed, the cancel button only warns; the same button sends the cancel
        // once a reason is typed.
        assertEquals(text(R.string.cancel_order_alert), alertAfter(() -> cancel.findViewById(R.id.cancelOrderButton).performClick()));
        ((EditText) cancel.findViewById(R.id.cancelMessageText)).setText("Customer changed his mind");
        cancel.findViewById(R.id.cancelOrderButton).performClick();
        // Status 5 is the cancelled status, the same one the status list selects in
        // searchesByDateStatusAndKeyword.
        settle(() -> serverOrder(orderId).getStatus() == 5);
        assertEquals("Customer changed his mind", serverOrder(orderId).getCancelMessage());
        settle(() -> ((TextView) row(0).findViewById(R.id.orderStatusText)).getText().toString().equals(text(R.string.status_canceled)));
        row(0).findViewById(R.id.hideOrderButton).performClick();
        settle(() -> rows().getAdapter().getItemCount() == 0);
        // Hiding sets merchantShow to 0 on the server as well as removing the row.
        assertEquals(0, serverOrder(orderId).getMerchantShow());
    }

    @Test
    public void hidingBeforeTheFirstFixSaysSoAndKeepsTheRow() {
        merchantHome("0905200191", null);
        CancelOrder cancel = new CancelOrder();
        cancel.setSessionId(AppConfig.session_id);
        // Cancelled directly through ServiceUtils before the list opens, so the row comes up
        // already cancelled and showing the hide button.
        cancel.setOrderId(newOrder("Cancelled, then hidden"));
        cancel.setCancelMessage("no longer needed");
        Answer<ResponseServer> cancelled = answer();
        ServiceUtils.cancelOrder(cancel, cancelled);
        // A null errorMessage confirms that the cancel succeeded before the list is reopened.
        assertEquals(null, cancelled.await().errorMessage);
        reopenList(1);
        // The tracker is on but has had no fix yet.
        ReflectionHelpers.setField(ProjectApplication.getGpsTracker(), "location", null);
        assertEquals(text(R.string.error_content), alertAfter(() -> row(0).findViewById(R.id.hideOrderButton).performClick()));
        // The failed hide leaves the single row in place.
        assertEquals(1, rows().getAdapter().getItemCount());
    }

    @Test
    public void ratesTheShipper() {
        openList("0905200010", "0905200011", 1, true);
        long orderId = ((ResponseMerchantLoadOrders) loadOrders()).getOrders().get(0).getOrderId();
        // Once the order is delivered, a tap on its row opens RateUserActivity instead of the edit
        // screen.
        shipperDelivers(orderId);
        reopenList(1);
        touch(row(0), 0);
        RateUserActivity rate = waitAndFollow(RateUserActivity.class);
        // Sending with neither a like nor a message only warns.
        assertEquals(text(R.string.error_rate_empty_message_warning), alertAfter(() -> rate.findViewById(R.id.button_send_rate).performClick()));
        rate.findViewById(R.id.button_like).performClick();
        ((EditText) rate.findViewById(R.id.input_message)).setText("Fast and careful");
        assertEquals(text(R.string.rate_sending_ok), alertAfter(() -> rate.findViewById(R.id.button_send_rate).performClick()));
        // 251 is the code the rate screen finishes with here; receiveResult below hands that same
        // code back to the list.
        assertEquals(251, shadowOf(rate).getResultCode());
        // A like is stored on the server as mRateValue 1.
        assertEquals(1, serverOrder(orderId).getmRateValue());
        // Rated: a second tap says so.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 251, shadowOf(rate).getResultIntent());
        assertEquals(text(R.string.rate_invalid), alertAfter(() -> touch(row(0), 0)));
    }

    @Test
    public void editsAnOrderAndRecreatesOneBySwiping() {
        openList("0905200012", null, 1, false);
        long orderId = ((ResponseMerchantLoadOrders) loadOrders()).getOrders().get(0).getOrderId();
        // A tap on an order that has no shipper opens CreateNewOrderV2Activity for editing.
        touch(row(0), 0);
        CreateNewOrderV2Activity edit = waitAndFollow(CreateNewOrderV2Activity.class);
        ((EditText) edit.findViewById(R.id.txtOrderMessage)).setText("Order 0, now two boxes");
        ShadowAlertDialog.reset();
        edit.findViewById(R.id.btnCreateOrder).performClick();
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Only the title of the result alert is checked; the server's copy is checked for the new
        // message.
        assertEquals(text(R.string.edit_order_result_title_inform), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Order 0, now two boxes", serverOrder(orderId).getOrderMessage());
        // Then to the order history, which reloads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The edit screen is finishing, but its result reaches the list only through receiveResult
        // below, with code 102.
        settle(() -> edit.isFinishing());
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 102, shadowOf(edit).getResultIntent());
        settle(() -> ((TextView) row(0).findViewById(R.id.expand_text_view)).getText().toString().endsWith("now two boxes"));

        // A right fling of 250 px opens the create screen filled in from this order; sending it
        // makes a second order, so the server's list grows to 2.
        touch(row(0), 250);
        CreateNewOrderV2Activity again = waitAndFollow(CreateNewOrderV2Activity.class);
        assertEquals("Order 0, now two boxes", ((TextView) again.findViewById(R.id.txtOrderMessage)).getText().toString());
        again.findViewById(R.id.btnCreateOrder).performClick();
        // loadOrders runs afresh on each check, so the condition follows the server.
        settle(() -> ((ResponseMerchantLoadOrders) loadOrders()).getOrders().size() == 2);
    }

    @Test
    public void opensTheDetailsFromANoticeAndTheShippersProfile() {
        // The returned activity is kept to hand to handleForNotification as the screen it starts
        // from.
        android.app.Activity main = merchantHome("0905200013", "0905200014");
        long orderId = newOrder("Books");
        shipperBids(orderId);
        shipperDelivers(orderId);
        DataNoti notice = new DataNoti();
        // A DropoffOrder notice for this merchant, with user type 1, naming the delivered order;
        // handling it opens MerchantOrderDetailsActivity.
        notice.setType("DropoffOrder");
        notice.setUserId(AppConfig.user.getUserId());
        notice.setUserType(1);
        NotiOrder order = new NotiOrder();
        order.setOrderId(orderId);
        notice.setOrders(Collections.singletonList(order));
        NotificationHandleActivity.handleForNotification(notice, main);
        MerchantOrderDetailsActivity details = waitAndFollow(MerchantOrderDetailsActivity.class);
        // The order id arrives under ShipperOrderDetailsActivity's key even on the merchant's
        // screen.
        assertEquals(orderId, details.getIntent().getLongExtra(ShipperOrderDetailsActivity.KEY_NOTI_ORDER_ID, 0));
        RecyclerView one = (RecyclerView) details.findViewById(R.id.orderRecyclerView);
        settle(() -> one.findViewHolderForAdapterPosition(0) != null);
        View row = one.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(text(R.string.status_drop_off), ((TextView) row.findViewById(R.id.orderStatusText)).getText().toString());
        row.findViewById(R.id.userAvatarImage).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof UserProfileDialog);
    }

    /** The shipper is chosen elsewhere: the notice names him on the open details, though this device never stored him. */
    @Test
    public void aChosenShipperNoticeNamesHimOnTheDetails() {
        merchantHome("0905217001", "0905217002");
        long orderId = newOrder("Flowers");
        shipperBids(orderId);
        // Opened directly with the order id extra before any shipper is chosen, so its row first
        // shows the bidding state.
        MerchantOrderDetailsActivity details = Robolectric.buildActivity(MerchantOrderDetailsActivity.class,
                new Intent(app, MerchantOrderDetailsActivity.class).putExtra(ShipperOrderDetailsActivity.KEY_NOTI_ORDER_ID, orderId)).setup().get();
        RecyclerView one = (RecyclerView) details.findViewById(R.id.orderRecyclerView);
        settle(() -> one.findViewHolderForAdapterPosition(0) != null);
        // merchantChoosesShipper acts only on the server, and the notice posted below carries only
        // the order id, so the shipper's name shown comes from somewhere other than the notice.
        merchantChoosesShipper(orderId);
        DataNoti notice = new DataNoti();
        notice.setType("ChooseShipper");
        NotiOrder order = new NotiOrder();
        order.setOrderId(orderId);
        notice.setOrders(Collections.singletonList(order));
        EventBus.getDefault().post(notice);
        settle(() -> ((TextView) one.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.orderStatusText)).getText().toString()
                .equals(text(R.string.status_wait_to_pick_up_merchant)));
        // Shipper names in these tests are "Shipper " followed by the phone number, as
        // seesTheShippersTheOrderWasSentToAndOneProfile also relies on.
        assertEquals("Shipper 0905217002", ((TextView) one.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shipperNameText)).getText().toString());
    }
}
