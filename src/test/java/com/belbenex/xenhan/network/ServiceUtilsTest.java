/*
 * Runs the app's ServiceUtils calls from start to end against the server object that the base
 * class supplies, acting as merchants and shippers, and checks the fields each answer carries and
 * the numeric error codes. Each test signs users in with login(...) and switches between them with
 * as(...). Each call goes through ok(...), which returns the parsed answer of the class given, or
 * through error(...), which returns the error code. The request builders read AppConfig.session_id
 * at the moment they run, so a request acts for whoever was signed in or switched to last. The
 * tests cover accounts and profiles, then an order from creation through bids, choice, pickup,
 * drop off or return, ratings, hiding and the notifications these produce.
 */
package com.belbenex.xenhan.network;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.BaseOrder;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.Bid;
import com.belbenex.xenhan.model.CancelOrder;
import com.belbenex.xenhan.model.DropoffOrder;
import com.belbenex.xenhan.model.HideOrder;
import com.belbenex.xenhan.model.LoginInfo;
import com.belbenex.xenhan.model.ManageOrder;
import com.belbenex.xenhan.model.ManageOrderForOther;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.Notification;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.PickupOrder;
import com.belbenex.xenhan.model.RateUser;
import com.belbenex.xenhan.model.ReturnOrder;
import com.belbenex.xenhan.model.SupportMessage;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.UserRateInfo;
import com.belbenex.xenhan.model.daomodels.ShipperGetOrderObserver;
import com.belbenex.xenhan.model.daomodels.ShipperNewOrderObserver;
import com.belbenex.xenhan.model.request.ActiveAccountRequest;
import com.belbenex.xenhan.model.request.BidOrderRequest;
import com.belbenex.xenhan.model.request.ChangePasswordRequest;
import com.belbenex.xenhan.model.request.ChooseShipperRequest;
import com.belbenex.xenhan.model.request.FileInfo;
import com.belbenex.xenhan.model.request.GetAuctionsRequest;
import com.belbenex.xenhan.model.request.GetNotificationRequestV3;
import com.belbenex.xenhan.model.request.GetOrderDetails;
import com.belbenex.xenhan.model.request.GetProfileRequest;
import com.belbenex.xenhan.model.request.GetUserRating;
import com.belbenex.xenhan.model.request.LoginRequest;
import com.belbenex.xenhan.model.request.RegisterAccountRequest;
import com.belbenex.xenhan.model.request.ShipperLocationRequest;
import com.belbenex.xenhan.model.request.UpdateProfileRequest;
import com.belbenex.xenhan.model.response.ResponseGetAuctions;
import com.belbenex.xenhan.model.response.ResponseGetDispatchedShippers;
import com.belbenex.xenhan.model.response.ResponseGetNotification;
import com.belbenex.xenhan.model.response.ResponseGetOrder;
import com.belbenex.xenhan.model.response.ResponseGetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseGetProfile;
import com.belbenex.xenhan.model.response.ResponseGetShipperLocation;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.model.response.ResponseLogin;
import com.belbenex.xenhan.model.response.ResponseMerchantGetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseMerchantGetOrders;
import com.belbenex.xenhan.model.response.ResponseMerchantLoadOrders;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.model.response.ResponseSettings;
import com.belbenex.xenhan.model.response.ResponseShipperLoadOrders;
import com.belbenex.xenhan.model.response.ResponseSupportLocations;
import com.belbenex.xenhan.model.response.ResponseUserRatingInfo;
import com.belbenex.xenhan.model.search.MerchantSearchOptions;
import com.belbenex.xenhan.model.search.SearchStatus;
import com.belbenex.xenhan.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's server calls (ServiceUtils) against the delivery server stand-in, one flow a kind of
 * job, checking what the app reads back and the error codes its screens branch on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceUtilsTest extends NetworkTestCase {

    /**
     * Builds a new-order request under the session current at call time, so calling it after login
     * or as() decides which merchant sends it. The address is made from the district and town, so
     * ("Hoàn Kiếm", "Hà Nội") gives "1 Hoàn Kiếm, Hà Nội". Goods and ship amounts are fixed at
     * 200000 and 20000. No order id is set here; the edit test sets one to turn the same
     * createOrder call into an edit.
     */
    private static ManageOrder newOrder(String message, String district, String town, double lat, double lng) {
        ManageOrder order = new ManageOrder();
        order.setSessionId(AppConfig.session_id);
        order.setOrderMessage(message);
        order.setPickupAddress("1 " + district + ", " + town);
        order.setPickupDistrict(district);
        order.setPickupTown(town);
        order.setPickupLat(lat);
        order.setPickupLong(lng);
        order.setPickupPhone("0901999999");
        order.setGoodAmount(200000);
        order.setShipAmount(20000);
        return order;
    }

    /** Creates an order as the current merchant and returns it as his order list reads it back. */
    private MerchantOrder create(ManageOrder order) {
        // The createOrder answer carries no order id, so the order is read back:
        // merchantGetOrdersV5(0, 0) lists newest first, which makes element 0 the order just
        // created, provided nothing else of this merchant's is created in between.
        ok(ResponseServer.class, a -> ServiceUtils.createOrder(order, a));
        ResponseMerchantGetOrders list = ok(ResponseMerchantGetOrders.class, a -> ServiceUtils.merchantGetOrdersV5(0, 0, a));
        return list.getOrders().get(0);
    }

    /**
     * Linear search by order id; gives null when the id is not in the list, for example when it
     * lies outside the page that was loaded.
     */
    private static <T extends BaseOrder> T find(List<T> orders, long orderId) {
        for (T o : orders) {
            if (o.getOrderId() == orderId) {
                return o;
            }
        }
        return null;
    }

    /**
     * Order-details request under the session current at call time, used for both the shipper's
     * and the merchant's details calls.
     */
    private static GetOrderDetails details(long orderId) {
        GetOrderDetails request = new GetOrderDetails();
        request.setSessionId(AppConfig.session_id);
        request.setOrderId(orderId);
        return request;
    }

    @Test
    public void accountRegisterActivateResendAndLoginWithTheirErrors() {
        RegisterAccountRequest account = new RegisterAccountRequest();
        account.setName("Lan");
        account.setPassword("secret1");
        // With no phone or email set yet, register is refused with 328.
        assertEquals(328, error(a -> ServiceUtils.register(account, a)));
        account.setPhone("0901000001");
        account.setEmail("lan@example.com");
        // With a phone and an email added, the same request now succeeds and leaves the account
        // registered but not yet active.
        ok(ResponseServer.class, a -> ServiceUtils.register(account, a));
        // Registered but not active: register again (the screen then offers activation) and login.
        assertEquals(323, error(a -> ServiceUtils.register(account, a)));
        LoginRequest byPhone = new LoginRequest();
        byPhone.setPhone("0901000001");
        byPhone.setPassword("secret1");
        assertEquals(323, error(a -> ServiceUtils.loginCustomerAccount(byPhone, a)));

        // The code is read before the resend, and the resend issues a new one, so this first code
        // is refused with 321 below and only the code read after the resend activates the account.
        String first = server.getActivationCode("0901000001");
        ok(ResponseServer.class, a -> ServiceUtils.resendActiveCode("0901000001", a));
        ActiveAccountRequest activation = new ActiveAccountRequest();
        activation.setUserActive("0901000001");
        activation.setActiveCode(first);
        assertEquals(321, error(a -> ServiceUtils.active(activation, a)));
        activation.setActiveCode(server.getActivationCode("0901000001"));
        ResponseLogin active = ok(ResponseLogin.class, a -> ServiceUtils.active(activation, a));
        // A successful activation answers like a login, with a session and the user's name, phone
        // and a positive id.
        assertNotNull(active.getSessionId());
        assertEquals("Lan", active.getUser().getUserName());
        assertEquals("0901000001", active.getUser().getUserPhone());
        assertTrue(active.getUser().getUserId() > 0);

        // Once active: 316 for register, resend and activation alike.
        assertEquals(316, error(a -> ServiceUtils.register(account, a)));
        assertEquals(316, error(a -> ServiceUtils.resendActiveCode("0901000001", a)));
        assertEquals(316, error(a -> ServiceUtils.active(activation, a)));

        // A Reply is used directly instead of error() so that errorMessage can be checked too:
        // code 312 comes with the text of R.string.error_wrong_password.
        byPhone.setPassword("wrong");
        Reply<ResponseLogin> wrong = new Reply<>();
        ServiceUtils.loginCustomerAccount(byPhone, wrong);
        assertEquals(312, wrong.await().errorCode);
        assertEquals(app.getString(R.string.error_wrong_password), wrong.errorMessage);
        LoginRequest unknown = new LoginRequest();
        unknown.setPhone("0901000002");
        unknown.setPassword("secret1");
        // A phone with no account behind it gives 322, not the wrong-password 312.
        assertEquals(322, error(a -> ServiceUtils.loginCustomerAccount(unknown, a)));
        LoginRequest byEmail = new LoginRequest();
        byEmail.setEmail("lan@example.com");
        byEmail.setPassword("secret1");
        ResponseLogin login = ok(ResponseLogin.class, a -> ServiceUtils.loginCustomerAccount(byEmail, a));
        // Login by email with the same password reaches the same account that was activated by
        // phone.
        assertEquals(active.getUser().getUserId(), login.getUser().getUserId());

        // Facebook: a new id makes an account; its fbid is what Utils.getFacebookId hands on.
        LoginInfo facebook = new LoginInfo();
        facebook.setFacebookId("fb-901003");
        facebook.setFacebookName("Hoa");
        // No register step is needed: sendLoginInfo with an unknown Facebook id creates the user
        // and returns his session.
        ResponseLogin fb = ok(ResponseLogin.class, a -> ServiceUtils.sendLoginInfo(facebook, a));
        assertEquals("Hoa", fb.getUser().getUserName());
        GetProfileRequest profile = new GetProfileRequest();
        profile.setSessionId(fb.getSessionId());
        profile.setUserId(fb.getUser().getUserId());
        assertEquals("fb-901003", ok(ResponseGetProfile.class, a -> ServiceUtils.getFacebookId(profile, a)).getUser().getFbid());
    }

    @Test
    public void profileUpdateWithAvatarPasswordChangeAndLookups() throws Exception {
        // The account login(...) sets up has the password "secret1", as the successful change from
        // that old password further down shows.
        Login me = login("Minh", "0901000010", 1);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        UpdateProfileRequest update = new UpdateProfileRequest();
        update.setSessionId(me.session);
        update.setUserName("Minh Anh");
        update.setUserEmail("minh@example.com");
        update.setUserPhone("0901000010");
        update.setUserGender(0);
        update.setFile(new FileInfo());
        // The avatar travels as MIME Base64 text with its mime type; the bytes served back from
        // the returned avatar URL must equal the seven bytes sent.
        update.getFile().setData(Base64.getMimeEncoder().encodeToString(png));
        update.getFile().setMime_type("image/png");
        User updated = ok(ResponseLogin.class, a -> ServiceUtils.updateProfile(update, a)).getUser();
        assertEquals("Minh Anh", updated.getUserName());
        assertEquals("minh@example.com", updated.getEmail());
        try (InputStream in = new URL(updated.getUserAvatar()).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            // Copies the stream one byte at a time until read() returns -1 at its end.
            for (int b; (b = in.read()) >= 0; ) {
                served.write(b);
            }
            assertArrayEquals(png, served.toByteArray());
        }
        // getUserProfile takes only the callback and answers for the user whose session is
        // current, here already showing the new name.
        assertEquals("Minh Anh", ok(ResponseGetUserProfile.class, ServiceUtils::getUserProfile).getUser().getUserName());
        assertEquals(me.user.getUserId(), ok(ResponseGetUserProfile.class, a -> ServiceUtils.getUserProfileByPhone("0901000010", a)).getUser().getUserId());

        ChangePasswordRequest change = new ChangePasswordRequest();
        change.setSessionId(me.session);
        change.setOldPass("not mine");
        change.setNewPass("secret2");
        // A wrong old password gives 312, the same code as a wrong password at login.
        assertEquals(312, error(a -> ServiceUtils.changePassword(change, a)));
        change.setOldPass("secret1");
        ok(ResponseServer.class, a -> ServiceUtils.changePassword(change, a));
        LoginRequest again = new LoginRequest();
        again.setPhone("0901000010");
        again.setPassword("secret2");
        // Logging in with the new password proves the change took effect.
        ok(ResponseLogin.class, a -> ServiceUtils.loginCustomerAccount(again, a));
    }

    @Test
    public void merchantCreatesEditsPagesAndSearchesOrders() {
        Login me = login("Shop Mai", "0901000020", 1);
        // An order picked up in Sóc Sơn is refused with 110, while the Hoàn Kiếm and Ba Đình
        // orders below are accepted.
        assertEquals(110, error(a -> ServiceUtils.createOrder(newOrder("x", "Sóc Sơn", "Hà Nội", 21.25, 105.85), a)));
        MerchantOrder first = create(newOrder("first parcel", "Hoàn Kiếm", "Hà Nội", 21.03, 105.85));
        // Accepted although its district and town are written in a longer form than the Hoàn Kiếm
        // orders use.
        MerchantOrder second = create(newOrder("second parcel", "Quận Ba Đình", "Thành phố Hà Nội", 21.04, 105.83));
        MerchantOrder third = create(newOrder("third parcel", "Hoàn Kiếm", "Hà Nội", 21.03, 105.85));
        // A new order starts in STATUS_FIND_SHIPPER, and both its merchant id and its merchant
        // object point to the user who created it.
        assertEquals(BaseOrder.STATUS_FIND_SHIPPER, third.getStatus());
        assertEquals(me.user.getUserId(), (long) third.getMerchantId());
        assertEquals(me.user.getUserId(), third.getMerchant().getUserId());

        // Full load: newest first; the next page starts below the oldest lastUpdate of this one.
        List<MerchantOrder> all = ok(ResponseMerchantLoadOrders.class, a -> ServiceUtils.merchantloadOrders(0, a)).getOrders();
        // Worked trace: the full load gives [third, second, first]; passing second's lastUpdate
        // returns only orders below it, here just [first].
        assertEquals(Arrays.asList(third.getOrderId(), second.getOrderId(), first.getOrderId()), ids(all));
        assertEquals(Arrays.asList(first.getOrderId()),
                ids(ok(ResponseMerchantLoadOrders.class, a -> ServiceUtils.merchantloadOrders(second.getLastUpdate(), a)).getOrders()));

        // An edit moves the order into the changes from the newest lastUpdate on.
        ManageOrder edit = newOrder("first parcel, fragile", "Hoàn Kiếm", "Hà Nội", 21.03, 105.85);
        edit.setOrderId(first.getOrderId());
        // The same createOrder call with an existing order id edits that order instead of adding
        // one.
        ok(ResponseServer.class, a -> ServiceUtils.createOrder(edit, a));
        // Asking for changes from third's lastUpdate + 1, past every order's lastUpdate, returns
        // only the edited first order, now with its new message.
        List<MerchantOrder> changes = ok(ResponseMerchantGetOrders.class, a -> ServiceUtils.merchantGetOrdersV5(0, third.getLastUpdate() + 1, a)).getOrders();
        assertEquals(Arrays.asList(first.getOrderId()), ids(changes));
        assertEquals("first parcel, fragile", changes.get(0).getOrderMessage());

        // For another merchant who has no account yet: he becomes its merchant, I its creator.
        ManageOrderForOther other = new ManageOrderForOther();
        other.setSessionId(me.session);
        other.setMerchantName("Bac Tuan");
        other.setMerchantPhone("0901000021");
        other.setPickupDistrict("Cầu Giấy");
        other.setPickupTown("Hà Nội");
        other.setOrderMessage("for Tuan");
        // The new order for the other merchant then heads this merchant's list, since element 0 of
        // merchantGetOrdersV5(0, 0) is read right after.
        ok(ResponseServer.class, a -> ServiceUtils.manageOrderForOther(other, a));
        MerchantOrder forOther = ok(ResponseMerchantGetOrders.class, a -> ServiceUtils.merchantGetOrdersV5(0, 0, a)).getOrders().get(0);
        assertEquals("for Tuan", forOther.getOrderMessage());
        assertEquals("0901000021", forOther.getMerchant().getUserPhone());
        assertEquals(me.user.getUserId(), forOther.getCreator().getUserId());

        MerchantSearchOptions options = new MerchantSearchOptions();
        // The keyword "parcel" matches the three parcels but not the order whose message is "for
        // Tuan", which the search result below leaves out.
        options.setKeyword("parcel");
        options.updateStatuses(new ArrayList<>(Arrays.asList(new SearchStatus(1, false), new SearchStatus(2, false))));
        ResponseMerchantGetOrders found = ok(ResponseMerchantGetOrders.class, a -> ServiceUtils.merchantSearchOrders(options, 0, a));
        assertEquals(Arrays.asList(third.getOrderId(), second.getOrderId(), first.getOrderId()), ids(found.getOrders()));
        // The offset returned equals the count returned so far; asking again from 3 gives no
        // orders and offset 0, which marks the end.
        assertEquals(3, found.getOffset());
        ResponseMerchantGetOrders end = ok(ResponseMerchantGetOrders.class, a -> ServiceUtils.merchantSearchOrders(options, 3, a));
        assertEquals(0, end.getOrders().size());
        assertEquals(0, end.getOffset());
        // With this set of statuses, none of the merchant's orders match.
        options.updateStatuses(new ArrayList<>(Arrays.asList(new SearchStatus(0, false), new SearchStatus(1, true))));
        assertEquals(0, ok(ResponseMerchantGetOrders.class, a -> ServiceUtils.merchantSearchOrders(options, 0, a)).getOrders().size());
    }

    /**
     * Bid request under the session current at call time; its fixed bid phone is what the
     * merchant's auction list echoes back.
     */
    private static BidOrderRequest bid(long orderId, String message) {
        BidOrderRequest bid = new BidOrderRequest();
        bid.setSessionId(AppConfig.session_id);
        bid.setOrderId(orderId);
        bid.setBidMessage(message);
        bid.setBidPhone("0901888888");
        return bid;
    }

    /**
     * Choose request sent by the current session, naming the shipper by the user id from his
     * login.
     */
    private static ChooseShipperRequest choose(long orderId, Login shipper) {
        ChooseShipperRequest choose = new ChooseShipperRequest();
        choose.setSessionId(AppConfig.session_id);
        choose.setOrderId(orderId);
        choose.setShipperId(shipper.user.getUserId());
        return choose;
    }

    /**
     * Pickup request under the session current at call time.
     */
    private static PickupOrder pickup(long orderId) {
        PickupOrder pickup = new PickupOrder();
        pickup.setSessionId(AppConfig.session_id);
        pickup.setOrderId(orderId);
        return pickup;
    }

    @Test
    public void shipperBidsIsChosenPicksUpDropsOffAndBothRate() {
        Login merchant = login("Shop Hanh", "0901000030", 1);
        // The pickup point is 10.8387, 106.6653, and moveTo sets the device near it before the
        // shipper signs in, so his new-order list contains the order and the merchant later tracks
        // him at latitude 10.84.
        long id = create(newOrder("to Go Vap", "Gò Vấp", "Hồ Chí Minh", 10.8387, 106.6653)).getOrderId();
        moveTo(10.84, 106.67);
        Login shipper = login("Ship Nam", "0901000031", 2);
        Order near = find(ok(ResponseShipperLoadOrders.class, a -> ServiceUtils.shipperLoadNewOrders(0, a)).getOrders(), id);
        // The merchant's new order must pass the new-order observer's filter and name its
        // merchant.
        assertTrue(ShipperNewOrderObserver.isShowedOrder(near));
        assertEquals(merchant.user.getUserId(), near.getMerchant().getUserId());
        ok(ResponseServer.class, a -> ServiceUtils.shipperBidOrder(bid(id, "I am near"), a));
        // Signing in the second shipper makes him the current user, so the next bid is his.
        Login other = login("Ship Son", "0901000032", 2);
        ok(ResponseServer.class, a -> ServiceUtils.shipperBidOrder(bid(id, "me too"), a));
        CancelOrder withdraw = new CancelOrder();
        withdraw.setSessionId(other.session);
        withdraw.setOrderId(id);
        // A CancelOrder sent by a shipper withdraws his bid: the auction list then holds only the
        // first shipper, while the dispatched list still contains both.
        ok(ResponseServer.class, a -> ServiceUtils.cancelOrder(withdraw, a));

        as(merchant);
        GetAuctionsRequest auctions = new GetAuctionsRequest();
        auctions.setSessionId(merchant.session);
        auctions.setOrderId(id);
        List<Bid> bids = ok(ResponseGetAuctions.class, a -> ServiceUtils.merchantGetAuctions(auctions, a)).getShippers();
        assertEquals(1, bids.size());
        assertEquals(shipper.user.getUserId(), bids.get(0).getUserId());
        assertEquals("I am near", bids.get(0).getBidMessage());
        assertEquals("0901888888", bids.get(0).getBidPhone());
        List<Long> dispatched = new ArrayList<>();
        for (BaseUser u : ok(ResponseGetDispatchedShippers.class, a -> ServiceUtils.merchantGetDispatchedShippers(auctions, a)).getShippers()) {
            dispatched.add(u.getUserId());
        }
        assertTrue(dispatched.containsAll(Arrays.asList(shipper.user.getUserId(), other.user.getUserId())));
        // The shipper whose bid was withdrawn cannot be chosen and gets 201.
        assertEquals(201, error(a -> ServiceUtils.merchantChooseShipper(choose(id, other), a)));
        ok(ResponseServer.class, a -> ServiceUtils.merchantChooseShipper(choose(id, shipper), a));

        as(shipper);
        // After the choice, the order sits in the chosen shipper's own list as
        // STATUS_WAIT_FOR_PICKUP, and pickup moves it to STATUS_DELIVERING.
        Order mine = find(ok(ResponseShipperLoadOrders.class, a -> ServiceUtils.shipLoadOrders(0, a)).getOrders(), id);
        assertEquals(BaseOrder.STATUS_WAIT_FOR_PICKUP, mine.getStatus());
        assertTrue(ShipperGetOrderObserver.isShowedOrder(mine));
        ok(ResponseServer.class, a -> ServiceUtils.pickupOrder(pickup(id), a));
        assertEquals(BaseOrder.STATUS_DELIVERING, ok(ResponseGetOrderDetails.class, a -> ServiceUtils.shipperGetOrderDetails(details(id), a)).getOrder().getStatus());

        as(merchant);
        ShipperLocationRequest track = new ShipperLocationRequest();
        track.setSessionId(merchant.session);
        track.setOrderId(id);
        track.setShipperId(shipper.user.getUserId());
        // The tracked location is the one moveTo set before the shipper signed in.
        assertEquals(10.84, ok(ResponseGetShipperLocation.class, a -> ServiceUtils.getShiperLocation(track, a)).getLocations().get(0).getUserLat(), 1e-9);

        as(shipper);
        DropoffOrder dropoff = new DropoffOrder();
        dropoff.setSessionId(shipper.session);
        dropoff.setOrderId(id);
        dropoff.setDropOffMessage("left at the door");
        ok(ResponseServer.class, a -> ServiceUtils.shipDropOffOrder(dropoff, a));
        RateUser rateMerchant = new RateUser();
        rateMerchant.setSessionId(shipper.session);
        rateMerchant.setOrderId(id);
        rateMerchant.setRateUser(merchant.user.getUserId());
        // Ratings here are -1 and 1; the shipper's rating of the merchant shows up in the
        // merchant's order details as getsRateValue.
        rateMerchant.setRateValue(-1);
        ok(ResponseServer.class, a -> ServiceUtils.rateUser(rateMerchant, a));

        as(merchant);
        MerchantOrder done = ok(ResponseMerchantGetOrderDetails.class, a -> ServiceUtils.merchantGetOrderDetailsV2(details(id), a)).getOrder();
        assertEquals(BaseOrder.STATUS_DROP_OFF, done.getStatus());
        assertEquals("left at the door", done.getDropoffMessage());
        assertEquals(-1, done.getsRateValue());
        RateUser rateShipper = new RateUser();
        rateShipper.setSessionId(merchant.session);
        rateShipper.setOrderId(id);
        rateShipper.setRateUser(shipper.user.getUserId());
        rateShipper.setRateValue(1);
        rateShipper.setRateMessage("fast");
        ok(ResponseServer.class, a -> ServiceUtils.rateUser(rateShipper, a));
        // A second rating by the same user for the same order must fail; which code it returns is
        // not checked.
        error(a -> ServiceUtils.rateUser(rateShipper, a));
        GetUserRating ratings = new GetUserRating();
        ratings.setSessionId(merchant.session);
        ratings.setRateUser(shipper.user.getUserId());
        // The shipper's ratings hold one entry: the merchant's, with the rater's name, value and
        // message.
        List<UserRateInfo> rates = ok(ResponseUserRatingInfo.class, a -> ServiceUtils.getRatingData(ratings, a)).getRates();
        assertEquals(1, rates.size());
        assertEquals("Shop Hanh", rates.get(0).getUserName());
        assertEquals(1, rates.get(0).getRateValue());
        assertEquals("fast", rates.get(0).getRateMessage());
    }

    @Test
    public void shipperReturnsMerchantCancelsBothHideAndNotificationsPage() {
        Login merchant = login("Shop Thu", "0901000040", 1);
        // Three orders at the same point, each taken down a different path: returned, cancelled
        // and hidden.
        long back = create(newOrder("comes back", "Gò Vấp", "Hồ Chí Minh", 10.8387, 106.6653)).getOrderId();
        long cancelled = create(newOrder("cancelled", "Gò Vấp", "Hồ Chí Minh", 10.8387, 106.6653)).getOrderId();
        long hidden = create(newOrder("not for me", "Gò Vấp", "Hồ Chí Minh", 10.8387, 106.6653)).getOrderId();
        moveTo(10.84, 106.67);
        Login shipper = login("Ship Binh", "0901000041", 2);
        // The shipper loads his new orders before bidding, as in the previous flow; the answer
        // only has to succeed.
        ok(ResponseShipperLoadOrders.class, a -> ServiceUtils.shipperLoadNewOrders(0, a));
        ok(ResponseServer.class, a -> ServiceUtils.shipperBidOrder(bid(back, "ok"), a));
        as(merchant);
        ok(ResponseServer.class, a -> ServiceUtils.merchantChooseShipper(choose(back, shipper), a));
        CancelOrder cancel = new CancelOrder();
        cancel.setSessionId(merchant.session);
        cancel.setOrderId(cancelled);
        cancel.setCancelMessage("sold out");
        // The merchant cancels the second order with a message while it still waits for a shipper.
        ok(ResponseServer.class, a -> ServiceUtils.cancelOrder(cancel, a));

        as(shipper);
        // Bidding on the cancelled order gives 207.
        assertEquals(207, error(a -> ServiceUtils.shipperBidOrder(bid(cancelled, "late"), a)));
        ok(ResponseServer.class, a -> ServiceUtils.pickupOrder(pickup(back), a));
        ReturnOrder ret = new ReturnOrder();
        ret.setSessionId(shipper.session);
        ret.setOrderId(back);
        ret.setReturnMessage("nobody home");
        // Return is sent after pickup, on the order the shipper is carrying.
        ok(ResponseServer.class, a -> ServiceUtils.shipReturnOrder(ret, a));
        HideOrder hide = new HideOrder();
        hide.setSessionId(shipper.session);
        hide.setOrderId(hidden);
        ok(ResponseServer.class, a -> ServiceUtils.hideOrder(hide, a));
        // The changes from zero still list the hidden order, but with values that make
        // isShowedOrder false.
        ResponseGetOrder changes = ok(ResponseGetOrder.class, a -> ServiceUtils.shipGetNewOrderV2(0, 0, a));
        assertFalse(ShipperNewOrderObserver.isShowedOrder(find(changes.getOrders(), hidden)));

        as(merchant);
        MerchantOrder returned = ok(ResponseMerchantGetOrderDetails.class, a -> ServiceUtils.merchantGetOrderDetailsV2(details(back), a)).getOrder();
        assertEquals(BaseOrder.STATUS_RETURN, returned.getStatus());
        assertEquals("nobody home", returned.getReturnMessage());
        // The same HideOrder object is reused for the merchant, so both its session and its order
        // id are overwritten.
        hide.setSessionId(merchant.session);
        hide.setOrderId(cancelled);
        ok(ResponseServer.class, a -> ServiceUtils.hideOrder(hide, a));
        MerchantOrder gone = find(ok(ResponseMerchantLoadOrders.class, a -> ServiceUtils.merchantloadOrders(0, a)).getOrders(), cancelled);
        assertEquals(BaseOrder.STATUS_CANCEL, gone.getStatus());
        // Hiding leaves the status at STATUS_CANCEL and only sets merchantShow to 0.
        assertEquals(0, gone.getMerchantShow());

        // The merchant's notifications, newest first: the bid, then the return; maxId and minId page.
        GetNotificationRequestV3 request = new GetNotificationRequestV3();
        request.setSessionId(merchant.session);
        List<Notification> all = ok(ResponseGetNotification.class, a -> ServiceUtils.getNotification(request, a)).getNotifications();
        // Only the bid and the return reach this list; the cancel, the choice and the pickup add
        // nothing to it.
        assertEquals(2, all.size());
        assertEquals("ReturnOrder", all.get(0).getType());
        assertEquals(1, all.get(0).getUserType());
        assertEquals(back, all.get(0).getDataNoti().getOrder().getOrderId());
        assertEquals("BidOrder", all.get(1).getType());
        // With maxId at the newest id, only older notifications come back, so the bid is first.
        request.setMaxId(all.get(0).getNotificationId());
        assertEquals("BidOrder", ok(ResponseGetNotification.class, a -> ServiceUtils.getNotification(request, a)).getNotifications().get(0).getType());
        // maxId is reset to 0 so that only minId bounds the query; from the oldest id, only the
        // newer return comes back.
        request.setMaxId(0);
        request.setMinId(all.get(1).getNotificationId());
        List<Notification> newer = ok(ResponseGetNotification.class, a -> ServiceUtils.getNotification(request, a)).getNotifications();
        assertEquals(1, newer.size());
        assertEquals("ReturnOrder", newer.get(0).getType());
    }

    @Test
    public void supportLocationsAndSettings() {
        // Support locations map a town name to its districts; Hoàn Kiếm must be listed under Hà
        // Nội.
        ResponseSupportLocations.ResponseLocationSupportString places = ok(ResponseSupportLocations.ResponseLocationSupportString.class, ServiceUtils::getSupportLocations);
        assertTrue(places.getSupport().get("Hà Nội").contains("Hoàn Kiếm"));
        // The default ship amount from settings is 15000, not the 20000 that newOrder sets.
        assertEquals(15000, ok(ResponseSettings.class, ServiceUtils::getAppSettings).getSetting().getOrder().getDefaultShipAmount());
        Login me = login("Khanh", "0901000050", 1);
        SupportMessage message = new SupportMessage();
        message.setSessionId(me.session);
        message.setSupportMessage("where is my parcel?");
        // A support message from a signed-in user needs only a successful answer.
        ok(ResponseServer.class, a -> ServiceUtils.sendSupportRequi(message, a));
    }

    /**
     * Keeps list order, so comparing with an expected id list checks the order of the rows as well
     * as their ids.
     */
    private static List<Long> ids(List<? extends BaseOrder> orders) {
        List<Long> ids = new ArrayList<>();
        for (BaseOrder o : orders) {
            ids.add(o.getOrderId());
        }
        return ids;
    }
}
