/*
 * Builds the single Retrofit client the app uses to reach the server and declares every endpoint
 * on it. getSharedApi creates the HomeShipApi proxy on its first call, with an OkHttp client whose
 * LoggingInterceptor logs each request, and returns that same instance on every later call. Each
 * endpoint either posts its request object as a Gson JSON body or is a GET with no body. Each
 * returns a Call whose answer type extends ResponseServer, so callers read responseStatus and
 * errorCode the same way everywhere.
 */
package com.belbenex.xenhan.retrofit;

import android.util.Log;

import com.belbenex.xenhan.model.CancelOrder;
import com.belbenex.xenhan.model.DeviceInfo;
import com.belbenex.xenhan.model.DropoffOrder;
import com.belbenex.xenhan.model.HideOrder;
import com.belbenex.xenhan.model.LoginInfo;
import com.belbenex.xenhan.model.ManageOrder;
import com.belbenex.xenhan.model.ManageOrderForOther;
import com.belbenex.xenhan.model.PickupOrder;
import com.belbenex.xenhan.model.RateUser;
import com.belbenex.xenhan.model.ReturnOrder;
import com.belbenex.xenhan.model.ShipperGetOrderV2;
import com.belbenex.xenhan.model.SupportMessage;
import com.belbenex.xenhan.model.request.ActiveAccountRequest;
import com.belbenex.xenhan.model.request.BidOrderRequest;
import com.belbenex.xenhan.model.request.ChangePasswordRequest;
import com.belbenex.xenhan.model.request.ChooseShipperRequest;
import com.belbenex.xenhan.model.request.GetAuctionsRequest;
import com.belbenex.xenhan.model.request.GetNotificationRequestV3;
import com.belbenex.xenhan.model.request.GetOderByIdsRequest;
import com.belbenex.xenhan.model.request.GetOrderDetails;
import com.belbenex.xenhan.model.request.GetProfileRequest;
import com.belbenex.xenhan.model.request.GetUserProfileRequest;
import com.belbenex.xenhan.model.request.GetUserRating;
import com.belbenex.xenhan.model.request.LoginRequest;
import com.belbenex.xenhan.model.request.LogoutRequest;
import com.belbenex.xenhan.model.request.MerchantGetOrderRequestV2;
import com.belbenex.xenhan.model.request.MerchantLoadOrderRequest;
import com.belbenex.xenhan.model.request.RegisterAccountRequest;
import com.belbenex.xenhan.model.request.RequestSearchOrders;
import com.belbenex.xenhan.model.request.ResendActiveCodeRequest;
import com.belbenex.xenhan.model.request.ShipperLoadOrdersRequest;
import com.belbenex.xenhan.model.request.ShipperLocationRequest;
import com.belbenex.xenhan.model.request.UpdateLocationRequest;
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
import com.belbenex.xenhan.model.response.ResponseSendDeviceInfo;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.model.response.ResponseSettings;
import com.belbenex.xenhan.model.response.ResponseShipperLoadOrders;
import com.belbenex.xenhan.model.response.ResponseSupportLocations;
import com.belbenex.xenhan.model.response.ResponseUserRatingInfo;
import com.belbenex.xenhan.util.AppConfig;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * The server API, built once on AppConfig.getPrefixURL(). Calls that only a merchant may make
 * sit under merchant/, those only a shipper may make under shipper/; ResponseCallback reads that
 * from the URL when the session is refused.
 */
public class HomeShipRetrofit {

    /**
     * Built on first use and then kept for the life of the process; only getSharedApi writes it.
     */
    private static HomeShipApi sharedApi;

    /**
     * synchronized so that two threads calling at once cannot build two clients; the null check
     * and the assignment both run under the class lock.
     */
    public static synchronized HomeShipApi getSharedApi() {
        if (sharedApi == null) {
            OkHttpClient client = new OkHttpClient();
            // Added as an application interceptor, so it sees each request once, as the app made
            // it, before OkHttp's own redirects.
            client.interceptors().add(new LoggingInterceptor());
            // The base URL is read from AppConfig only here, so a later change of prefix has no
            // effect until the process starts again.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.getPrefixURL())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            // retrofit.create returns a proxy whose methods build HTTP calls from the annotations
            // on HomeShipApi.
            sharedApi = retrofit.create(HomeShipApi.class);
        }
        return sharedApi;
    }

    /**
     * Logs each request and keeps the URL of the latest one.
     */
    public static class LoggingInterceptor implements Interceptor {
        /**
         * volatile because intercept runs on OkHttp's worker threads while getRequestUrl may be
         * called from another thread; each new request overwrites it.
         */
        private volatile String requestUrl;

        @Override
        public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Recorded before proceed, so the URL is kept even when the request then fails with an
            // IOException.
            requestUrl = request.urlString();
            Log.i("HomeShipRetrofit", request.method() + " " + requestUrl);
            // The request goes on unchanged; this interceptor only observes it.
            return chain.proceed(request);
        }

        /**
         * Null until the first request passes through this instance.
         */
        public String getRequestUrl() {
            return requestUrl;
        }
    }

    /**
     * Paths are relative to the base URL, and every endpoint except the two GETs takes a JSON
     * body. Nothing is sent until the caller executes or enqueues the returned Call.
     */
    public interface HomeShipApi {
        /**
         * The body has no session id, so this call can run before any sign-in.
         */
        @POST("device")
        Call<ResponseSendDeviceInfo> postDataDeviceInfo(@Body DeviceInfo deviceInfo);

        @GET("locations/support")
        Call<ResponseSupportLocations> getSupportLocations();

        /**
         * GET with no body or session; the default ship amount sits at
         * setting.order.defaultShipAmount in the answer.
         */
        @GET("settings")
        Call<ResponseSettings> getSettings();

        /**
         * Email or phone sign-in; the ResponseLogin brings the session id that later request
         * bodies carry.
         */
        @POST("account/login")
        Call<ResponseLogin> loginAccount(@Body LoginRequest request);

        /**
         * Facebook sign-in shares the ResponseLogin answer type with the password login.
         */
        @POST("account/login/facebook")
        Call<ResponseLogin> postDataLogin(@Body LoginInfo loginInfo);

        /**
         * Answers only with status and error code; the session comes later from account/active,
         * which returns a ResponseLogin.
         */
        @POST("account/register")
        Call<ResponseServer> registerAccount(@Body RegisterAccountRequest request);

        @POST("account/active")
        Call<ResponseLogin> activeAccount(@Body ActiveAccountRequest request);

        @POST("account/active/resend")
        Call<ResponseServer> resendActiveCode(@Body ResendActiveCodeRequest request);

        @POST("account/logout")
        Call<ResponseServer> logout(@Body LogoutRequest request);

        /**
         * The profile update answers with a ResponseLogin, so the caller gets the updated User
         * back.
         */
        @POST("account/profile")
        Call<ResponseLogin> postUpdateProfile(@Body UpdateProfileRequest request);

        @POST("account/password")
        Call<ResponseServer> changePassword(@Body ChangePasswordRequest request);

        /**
         * Its body carries the session and the user id but no position.
         */
        @POST("user/profile")
        Call<ResponseGetProfile> postGetProfile(@Body GetProfileRequest request);

        /**
         * Same body and answer type as user/info/phone; this one looks the user up by userId.
         */
        @POST("user/info")
        Call<ResponseGetUserProfile> postGetUserProfileV2(@Body GetUserProfileRequest request);

        /**
         * Looks the user up by userPhone, for when the id is 0.
         */
        @POST("user/info/phone")
        Call<ResponseGetUserProfile> postGetUserProfileByPhone(@Body GetUserProfileRequest request);

        @POST("user/rate")
        Call<ResponseServer> postRateUser(@Body RateUser rateUser);

        /**
         * Paged through the offset field of GetUserRating.
         */
        @POST("user/ratings")
        Call<ResponseUserRatingInfo> postUserRatingInfo(@Body GetUserRating request);

        @POST("support")
        Call<ResponseServer> postSupportMessage(@Body SupportMessage supportMessage);

        /**
         * Returns Notification rows whose data text Notification.getDataNoti parses later.
         */
        @POST("notifications")
        Call<ResponseGetNotification> postGetNotificationsV5(@Body GetNotificationRequestV3 request);

        /**
         * The hide, cancel and pickup calls sit under order/, outside both role prefixes.
         */
        @POST("order/hide")
        Call<ResponseServer> postHideOrder(@Body HideOrder hideOrder);

        @POST("order/cancel")
        Call<ResponseServer> postCancelOrder(@Body CancelOrder cancelOrder);

        @POST("order/pickup")
        Call<ResponseServer> postPickupOrder(@Body PickupOrder pickupOrder);

        /**
         * Create and edit share this path; the body's orderId, 0 or an existing id, tells them
         * apart.
         */
        @POST("merchant/order")
        Call<ResponseServer> postManageOrder(@Body ManageOrder order);

        @POST("merchant/order/other")
        Call<ResponseServer> postCreateOrderForOther(@Body ManageOrderForOther order);

        /**
         * Create and edit of an order for another merchant use separate paths with the same
         * ManageOrderForOther body.
         */
        @POST("merchant/order/other/edit")
        Call<ResponseServer> postEditOrderForOther(@Body ManageOrderForOther order);

        @POST("merchant/order/details")
        Call<ResponseMerchantGetOrderDetails> postGetMerchantOrderDetailsV2(@Body GetOrderDetails request);

        @POST("merchant/order/auctions")
        Call<ResponseGetAuctions> postGetAuctions(@Body GetAuctionsRequest request);

        /**
         * Reuses GetAuctionsRequest; the same order id names the order whose dispatched shippers
         * are listed.
         */
        @POST("merchant/order/dispatched")
        Call<ResponseGetDispatchedShippers> postGetDispatchedShippers(@Body GetAuctionsRequest request);

        @POST("merchant/order/choose")
        Call<ResponseServer> postChooseShipper(@Body ChooseShipperRequest request);

        @POST("merchant/order/location")
        Call<ResponseGetShipperLocation> postShipperLocation(@Body ShipperLocationRequest request);

        /**
         * The load call pages back in time through maxLastUpdate; the changes and search calls
         * below share the ResponseMerchantGetOrders answer.
         */
        @POST("merchant/orders/load")
        Call<ResponseMerchantLoadOrders> postMerchantLoadOrders(@Body MerchantLoadOrderRequest request);

        @POST("merchant/orders/changes")
        Call<ResponseMerchantGetOrders> postMerchantGetOrdersV5(@Body MerchantGetOrderRequestV2 request);

        @POST("merchant/orders/search")
        Call<ResponseMerchantGetOrders> postSearchMerchantOrders(@Body RequestSearchOrders request);

        /**
         * The ping sends only the session and position; each role has its own ping path.
         */
        @POST("merchant/ping")
        Call<ResponseServer> pingMerchant(@Body UpdateLocationRequest request);

        @POST("shipper/order/bid")
        Call<ResponseServer> postBidOrder(@Body BidOrderRequest request);

        @POST("shipper/order/return")
        Call<ResponseServer> postReturnOrder(@Body ReturnOrder returnOrder);

        @POST("shipper/order/dropoff")
        Call<ResponseServer> postDropOffOrder(@Body DropoffOrder dropoffOrder);

        @POST("shipper/order/details")
        Call<ResponseGetOrderDetails> postShipperGetOrderDetails(@Body GetOrderDetails request);

        /**
         * Fetches the specific orders listed in the GetOderByIdsRequest.
         */
        @POST("shipper/orders/ids")
        Call<ResponseGetOrder> postGetOrderByIds(@Body GetOderByIdsRequest request);

        /**
         * new-orders and orders each have a load call, paged by maxLastUpdate and answered with a
         * ResponseShipperLoadOrders, and a changes call that takes a ShipperGetOrderV2 window and
         * answers with a ResponseGetOrder.
         */
        @POST("shipper/new-orders/load")
        Call<ResponseShipperLoadOrders> postShipperLoadNewOrders(@Body ShipperLoadOrdersRequest request);

        @POST("shipper/new-orders/changes")
        Call<ResponseGetOrder> postShipperGetNewOrderV2(@Body ShipperGetOrderV2 request);

        @POST("shipper/orders/load")
        Call<ResponseShipperLoadOrders> postShipperLoadOrders(@Body ShipperLoadOrdersRequest request);

        @POST("shipper/orders/changes")
        Call<ResponseGetOrder> postShipperGetOrderV3(@Body ShipperGetOrderV2 request);

        @POST("shipper/orders/search")
        Call<ResponseGetOrder> postSearchShipperOrders(@Body RequestSearchOrders request);

        /**
         * The body is only the session and position from UpdateLocationRequest, the same type both
         * ping calls send.
         */
        @POST("shipper/location")
        Call<ResponseServer> updateShipperLocation(@Body UpdateLocationRequest request);

        @POST("shipper/ping")
        Call<ResponseServer> pingShipper(@Body UpdateLocationRequest request);
    }
}
