/*
 * Checks how another user is shown: the profile sheet that opens over an order, the ratings screen
 * with its counts and paged list, the locally kept copy of a user, and how times are shown in the
 * device's time zone. Users and rated deliveries are set up on the server through the shared
 * ProfileTestCase steps. fetchAndKeep then stores a user's server profile in UserObserver, which
 * the sheet and the ratings screen read. List paging and refreshing are driven by scrolling the
 * RecyclerView and by a pull gesture on the SwipeRefreshLayout.
 */
package com.belbenex.xenhan.profile;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.MainActivity;
import com.belbenex.xenhan.activity.ShipperPositionActivity;
import com.belbenex.xenhan.activity.UserInformationActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.dialog.UserProfileDialog;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.belbenex.xenhan.model.request.GetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.model.response.ResponseMerchantGetOrderDetails;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.PrettyTimeConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSheetTest extends ProfileTestCase {

    /** The shown user's profile fetched and kept as the order screens do before they open the sheet. */
    private static BaseUser fetchAndKeep(long userId) {
        // The Answer must be awaited before its body is read; the profile is then stored in
        // UserObserver, and the ratings screen refuses users that were never stored, as the
        // stranger case below shows.
        Answer<ResponseGetUserProfile> profile = new Answer<ResponseGetUserProfile>() { };
        ServiceUtils.getUserProfile(userId, profile);
        UserObserver.getInstance().insertOrUpdate(profile.await().body.getUser());
        return profile.body.getUser();
    }

    @Test
    public void sheetCallsTextsMailsAndOpensPositionAndRatings() throws Exception {
        User shipper = signIn("Khanh", "0903000201", 2);
        String shipperSession = AppConfig.session_id;
        signIn("Linh", "0903000202", 1);
        // One delivery rated 1 gives the shipper exactly one like, which the sheet shows below.
        long orderId = deliverAndRate(AppConfig.session_id, shipperSession, shipper.getUserId(), 1, "fast");
        MainActivity main = openMain();
        GetOrderDetails details = new GetOrderDetails();
        details.setSessionId(AppConfig.session_id);
        details.setOrderId(orderId);
        Answer<ResponseMerchantGetOrderDetails> order = new Answer<ResponseMerchantGetOrderDetails>() { };
        ServiceUtils.merchantGetOrderDetailsV2(details, order);
        MerchantOrder merchantOrder = order.await().body.getOrder();

        // The sheet is given the shipper's profile, an order phone that differs from his own, and
        // the order, so the transaction-call and shipper-location buttons are present.
        UserProfileDialog sheet = new UserProfileDialog(main, fetchAndKeep(shipper.getUserId()), "0903000209", merchantOrder);
        sheet.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Khanh", ((TextView) sheet.findViewById(R.id.userNameText)).getText().toString());
        assertEquals("1", ((TextView) sheet.findViewById(R.id.numberLikeText)).getText().toString());
        // The face SMS and face profile buttons are shown but disabled.
        assertFalse(sheet.findViewById(R.id.btnFaceSms).isEnabled());
        assertFalse(sheet.findViewById(R.id.btnFaceProfile).isEnabled());

        sheet.findViewById(R.id.btnPhone).performClick();
        assertEquals("tel:0903000201", next(Intent.ACTION_CALL).getDataString());
        sheet.findViewById(R.id.btnSms).performClick();
        assertEquals("smsto:0903000201", next(Intent.ACTION_SENDTO).getDataString());
        // The transaction call dials the order phone passed to the sheet, not the user's own
        // phone.
        sheet.findViewById(R.id.transactionCallBtn).performClick();
        assertEquals("tel:0903000209", next(Intent.ACTION_CALL).getDataString());
        sheet.findViewById(R.id.emailBtn).performClick();
        // Email goes through a chooser whose wrapped intent is a SEND.
        Intent mail = next(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        sheet.findViewById(R.id.btnShipperLocation).performClick();
        Intent position = shadowOf(app).getNextStartedActivity();
        assertEquals(ShipperPositionActivity.class.getName(), position.getComponent().getClassName());
        // The position screen receives the order as a serializable extra, checked by its id.
        assertEquals(orderId, ((MerchantOrder) position.getSerializableExtra("order_object_serializable")).getOrderId());
        // Tapping the avatar opens the ratings screen for the same user.
        sheet.findViewById(R.id.userAvatarImage).performClick();
        UserInformationActivity ratings = follow(UserInformationActivity.class);
        assertEquals("Khanh", text(ratings, R.id.userNameText));

        // Without an order, and with the user's own phone as the order phone.
        UserProfileDialog plain = new UserProfileDialog(main, shipper, "0903000201", null);
        // With no order, the position button is gone; with the order phone equal to the user's own
        // phone, the transaction-phone row is gone.
        plain.show();
        assertEquals(View.GONE, plain.findViewById(R.id.btnShipperLocation).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.phoneTransactionLayout).getVisibility());
    }

    /**
     * Takes the next activity the app started and fails unless its action is the expected one.
     */
    private Intent next(String action) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void ratingsListCountsLoadsMoreAndRefreshes() throws Exception {
        User shipper = signIn("Phong", "0903000211", 2);
        String shipperSession = AppConfig.session_id;
        signIn("Quang", "0903000212", 1);
        // Every fourth rating is a dislike: i equal to 4, 8, 12, 16 and 20 gives 5 dislikes, and
        // the other 16 are likes, across 21 done orders.
        for (int i = 1; i <= 21; i++) {
            deliverAndRate(AppConfig.session_id, shipperSession, shipper.getUserId(), i % 4 == 0 ? -1 : 1, "rate " + i);
        }
        MainActivity main = openMain();
        UserInformationActivity.showUserInformationActivity(main, fetchAndKeep(shipper.getUserId()), false);
        UserInformationActivity ratings = follow(UserInformationActivity.class);
        assertEquals("16", text(ratings, R.id.numberLikeText));
        assertEquals("5", text(ratings, R.id.numberDislikeText));
        assertEquals("21", text(ratings, R.id.numberDoneText));

        final RecyclerView list = (RecyclerView) ratings.findViewById(R.id.userRecyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first load shows 21 rows, with the newest rating, "rate 21", at the top.
                return list.getAdapter().getItemCount() == 21;
            }
        });
        assertEquals("rate 21", rowMessage(list, 0));
        // Scrolling to the loading row asks for the next page.
        list.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        // The extra 200 ms of idle time lets the delayed page request run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count of 21 fits both the first page with a row of view type 1 at position 20
                // and all 21 ratings as type-0 rows, so the type of row 20 tells the two apart.
                return list.getAdapter().getItemCount() == 21 && list.getAdapter().getItemViewType(20) == 0;
            }
        });
        list.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        // After the next page loads, the last row is the oldest rating.
        assertEquals("rate 1", rowMessage(list, 20));

        // A new rating shows at the top after a pull to refresh.
        deliverAndRate(AppConfig.session_id, shipperSession, shipper.getUserId(), 1, "rate 22");
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown((SwipeRefreshLayout) ratings.findViewById(R.id.swipeRefreshLayout));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the refresh the list has gone back to its first shape, 21 rows with a
                // type-1 row at position 20, and "rate 22" is now the top row.
                return list.getAdapter().getItemCount() == 21 && list.getAdapter().getItemViewType(20) == 1;
            }
        });
        assertEquals("rate 22", rowMessage(list, 0));
    }

    @Test
    public void ratingsScreenShowsEmptyTextOrError() {
        // A shipper with no ratings gives an empty list, so the info text is shown with his name
        // after it.
        User shipper = signIn("Son", "0903000221", 2);
        signIn("Thu", "0903000222", 1);
        MainActivity main = openMain();
        UserInformationActivity.showUserInformationActivity(main, fetchAndKeep(shipper.getUserId()), false);
        final UserInformationActivity ratings = follow(UserInformationActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ratings.findViewById(R.id.data_infor_textview).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(ratings.getString(R.string.rate_data_info) + " Son", text(ratings, R.id.data_infor_textview));

        // A user the app has not kept: the error notice, and no crash.
        User stranger = new User();
        // This id was never stored through fetchAndKeep, so the screen shows the error alert
        // instead of failing.
        stranger.setUserId(999999);
        UserInformationActivity.showUserInformationActivity(main, stranger, false);
        UserInformationActivity none = follow(UserInformationActivity.class);
        assertEquals(none.getString(R.string.error_content), alert());
    }

    @Test
    public void keptUserTakesTheChangedNamePhoneAvatarAndEmail() {
        User user = signIn("Vy", "0903200001", 2);
        ProjectApplication.getGpsTracker().getLocationData();
        fetchAndKeep(user.getUserId());
        BaseUser changed = new BaseUser();
        changed.setUserId(user.getUserId());
        changed.setUserName("Vy Tran");
        changed.setUserPhone("0903200009");
        changed.setUserAvatar("http://127.0.0.1/vy.jpg");
        changed.setEmail("vy@example.com");
        // updateUserInfo returns the stored user with all four changed fields taken over from the
        // passed one.
        BaseUser kept = UserObserver.getInstance().updateUserInfo(changed);
        assertEquals("Vy Tran 0903200009 http://127.0.0.1/vy.jpg vy@example.com", kept.getUserName() + " "
                + kept.getUserPhone() + " " + kept.getUserAvatar() + " " + kept.getEmail());
    }

    @Test
    public void ratingTimesAndJoinDateFollowTheDeviceTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // Setting the default zone to UTC+12, and restoring it in finally, keeps the other tests
        // on the original zone.
        TimeZone.setDefault(new SimpleTimeZone(12 * 3600000, "UTC+12"));
        try {
            long day = 24 * 3600000L;
            long now = System.currentTimeMillis();
            // Start of today at UTC+12: adding 12 hours shifts now to local time, and the
            // remainder modulo one day is the time already passed today, so subtracting it lands
            // on local midnight.
            long midnight = now - (now + 12 * 3600000L) % day;
            String yesterday = app.getString(R.string.yesterday);
            // Halfway between local midnight and now is still today, so it must not read as
            // yesterday, while 30 minutes before midnight must.
            assertFalse(String.valueOf(PrettyTimeConvert.getTimePrettyTime(app, midnight + (now - midnight) / 2)).endsWith(yesterday));
            assertTrue(PrettyTimeConvert.getTimePrettyTime(app, midnight - 1800000).endsWith(yesterday));

            BaseUser user = new BaseUser();
            // 10 March 2026, 10:30 UTC, is 22:30 the same day at UTC+12.
            user.setRegisterTime(1773138600000L);
            assertEquals("10/03/2026", user.getJoinedDateString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Reads the rating message of a row that is laid out on screen; that is why the tests scroll
     * to a position before reading it.
     */
    private static String rowMessage(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(R.id.row_user_rating_message)).getText().toString();
    }

    /** A finger dragged down the list from its top, as a pull to refresh. */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // All events share one down time t, and each event's time grows with its y, so the layout
        // sees one continuous drag.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty moves, 30 pixels apart, take the finger from y 30 to 600, far enough to trigger a
        // refresh.
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // The gesture alone has to put the layout into refreshing state before the listener is
        // called by hand.
        assertTrue(layout.isRefreshing());
        // The spinner's animation, which calls the listener when it ends, runs only on a real screen.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
