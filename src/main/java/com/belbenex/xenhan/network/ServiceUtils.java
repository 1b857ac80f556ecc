/*
 * Wraps each endpoint of the shared Retrofit API in a static method that builds or takes a request
 * object, enqueues it asynchronously, and reports the outcome through a RequestCallback. Only
 * registerDevice and getSupportLocations read the response themselves: a status of 1 becomes
 * onResponse, and any other status becomes onFailure with an error code. Every other method wraps
 * the caller's callback in a new ResponseCallback and lets it handle the reply. Several order and
 * profile loaders take the global session id, the user and a GPS position from AppConfig and
 * ProjectApplication, and fail at once with code 404, before any network call, when one of them is
 * missing.
 */
package com.belbenex.xenhan.network;

import android.location.Location;

import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.location.GPSTracker;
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
import com.belbenex.xenhan.model.search.MerchantSearchOptions;
import com.belbenex.xenhan.model.search.ShipperSearchOptions;
import com.belbenex.xenhan.retrofit.HomeShipRetrofit;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.retrofit.ResponseCallback;
import com.belbenex.xenhan.util.AppConfig;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Has no fields and is used only through its static methods. The state it reads is shared with the
 * rest of the app through AppConfig and the GPS tracker.
 */
public class ServiceUtils {
    /**
     * Unlike most methods below, this one reads the reply itself and passes the caller only the
     * device id, not the whole response. The callback parameter is final because the anonymous
     * Retrofit callback captures it.
     */
    public static void registerDevice(DeviceInfo deviceInfo, final RequestCallback<Long> callback) {
        final Call<ResponseSendDeviceInfo> call = HomeShipRetrofit.getSharedApi().postDataDeviceInfo(deviceInfo);

        // enqueue returns at once and the methods below run later, when the reply or the failure
        // arrives. A caller must not expect the device id to be known when registerDevice returns.
        call.enqueue(new Callback<ResponseSendDeviceInfo>() {
            @Override
            public void onResponse(Response<ResponseSendDeviceInfo> response, Retrofit retrofit) {
                // Both checks are needed because Retrofit can deliver a response whose body is
                // null, for example when the server answers with an error status. Without them,
                // getResponseStatus would throw inside the callback.
                if (response != null && response.body() != null) {
                    ResponseSendDeviceInfo responseSendDeviceInfo = response.body();

                    // Only a status of exactly 1 counts as success. Any other value, such as 0 or
                    // 2, sends the server's own error code to onFailure, together with the message
                    // ErrorUtils maps for that code.
                    if (responseSendDeviceInfo.getResponseStatus() == 1) {
                        callback.onResponse(responseSendDeviceInfo.getDeviceId());
                    } else {
                        callback.onFailure(ErrorUtils.errorMessage(responseSendDeviceInfo.getErrorCode()), responseSendDeviceInfo.getErrorCode());
                    }
                } else {
                    // Code 10001 is used when the response or its body is missing. This keeps that
                    // case apart from the codes the server sends.
                    callback.onFailure(ErrorUtils.errorMessage(10001), 10001);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Failures raised while performing the call arrive here instead of in onResponse.
                // The message comes from the throwable, and code 10002 lets the caller tell this
                // case apart from the empty-reply case, which uses 10001.
                callback.onFailure(ErrorUtils.errorMessageFromThrowable(t), 10002);
            }
        });
    }

    /**
     * Reads the reply the same way as registerDevice: status 1 succeeds, any other status fails
     * with the server's code, and a missing body fails with 10001. On success the caller receives
     * the nested object returned by getLocations, not the whole response.
     */
    public static void getSupportLocations(final RequestCallback<ResponseSupportLocations.ResponseLocationSupportString> callback) {
    	final Call<ResponseSupportLocations> call = HomeShipRetrofit.getSharedApi().getSupportLocations();

        call.enqueue(new Callback<ResponseSupportLocations>() {
            @Override
            public void onResponse(Response<ResponseSupportLocations> response, Retrofit retrofit) {
                if (response != null && response.body() != null) {
                    ResponseSupportLocations responseSupportLocations = response.body();

                    if (responseSupportLocations.getResponseStatus() == 1) {
                        callback.onResponse(responseSupportLocations.getLocations());
                    } else {
                        callback.onFailure(ErrorUtils.errorMessage(responseSupportLocations.getErrorCode()), responseSupportLocations.getErrorCode());
                    }
                } else {
                    callback.onFailure(ErrorUtils.errorMessage(10001), 10001);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(ErrorUtils.errorMessageFromThrowable(t), 10002);
            }
        });
    }

    /**
     * From here on, most methods follow one pattern: get the call from the shared API, wrap the
     * caller's callback in a new ResponseCallback, then enqueue. How status and errors are mapped
     * is decided inside ResponseCallback, not in this class.
     */
    public static void loginCustomerAccount(LoginRequest loginRequest, RequestCallback<ResponseLogin> callback) {
        final Call<ResponseLogin> call = HomeShipRetrofit.getSharedApi().loginAccount(loginRequest);

        // A new ResponseCallback is made for each request because it holds the caller's callback
        // through a setter. If one instance were shared between concurrent calls, replies could
        // reach the wrong caller.
        ResponseCallback<ResponseLogin> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        // setCallback runs before enqueue. If the order were reversed, a fast reply could reach a
        // ResponseCallback that has no callback set yet.
        call.enqueue(responseCallback);
    }

    /**
     * Answers with the generic ResponseServer, while active below answers with ResponseLogin for
     * the same account.
     */
    public static void register(RegisterAccountRequest account, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().registerAccount(account);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Sends the caller's activation request. The reply has the same type, ResponseLogin, as
     * loginCustomerAccount.
     */
    public static void active(ActiveAccountRequest account, RequestCallback<ResponseLogin> callback) {
        final Call<ResponseLogin> call = HomeShipRetrofit.getSharedApi().activeAccount(account);

        ResponseCallback<ResponseLogin> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Builds the request from the user name alone and attaches no session id. It also checks no
     * session or location, so it can be called before any login.
     */
    public static void resendActiveCode(String _userName, RequestCallback<ResponseServer> callback) {
        ResendActiveCodeRequest request = new ResendActiveCodeRequest(_userName);

        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().resendActiveCode(request);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts the ManageOrder as given to a single endpoint. Unlike manageOrderForOther, there is no
     * separate create or edit path here.
     */
    public static void createOrder(ManageOrder order, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postManageOrder(order);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Differs from editOrderForOther only in the endpoint it posts to. manageOrderForOther chooses
     * between the two.
     */
    public static void createOrderForOther(ManageOrderForOther order, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postCreateOrderForOther(order);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts to the edit endpoint. It is picked by manageOrderForOther when the order already has a
     * positive id.
     */
    public static void editOrderForOther(ManageOrderForOther order, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postEditOrderForOther(order);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Chooses the endpoint by order id. A positive id, such as 57, is treated as an existing order
     * and goes to editOrderForOther. An id of 0 or less is treated as new and goes to
     * createOrderForOther. order must not be null, because getOrderId is called on it directly.
     */
    public static void manageOrderForOther(ManageOrderForOther order, RequestCallback<ResponseServer> callback) {
        if (order.getOrderId() > 0) {
            editOrderForOther(order, callback);
        } else {
            createOrderForOther(order, callback);
        }
    }

    /**
     * Sends only the caller-built request. This method does not clear AppConfig.session_id or
     * AppConfig.user; any local cleanup after logout happens elsewhere.
     */
    public static void logOut(LogoutRequest request, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().logout(request);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts the RateUser object unchanged and answers with the generic ResponseServer.
     */
    public static void rateUser(RateUser rateUser, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postRateUser(rateUser);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Sends the caller-built PickupOrder. The session and location checks used by the loaders
     * below are not done here.
     */
    public static void pickupOrder(PickupOrder pickupOrder, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postPickupOrder(pickupOrder);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts the ReturnOrder to postReturnOrder. Its reply type and error handling are the same as
     * for the other order actions.
     */
    public static void shipReturnOrder(ReturnOrder returnOrder, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postReturnOrder(returnOrder);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts the DropoffOrder to postDropOffOrder. Like pickupOrder, it trusts the caller to fill
     * in the request.
     */
    public static void shipDropOffOrder(DropoffOrder dropoffOrder, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postDropOffOrder(dropoffOrder);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Requests a shipper's position using the caller's ShipperLocationRequest. The reply is typed
     * ResponseGetShipperLocation rather than the generic server response.
     */
    public static void getShiperLocation(ShipperLocationRequest shipperRequest, RequestCallback<ResponseGetShipperLocation> callback) {
        final Call<ResponseGetShipperLocation> call = HomeShipRetrofit.getSharedApi().postShipperLocation(shipperRequest);

        ResponseCallback<ResponseGetShipperLocation> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts the SupportMessage as given to postSupportMessage.
     */
    public static void sendSupportRequi(SupportMessage supportMessage, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postSupportMessage(supportMessage);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Needs no request object, because getSettings takes no arguments. It is therefore the only
     * call here that sends nothing from the caller.
     */
    public static void getAppSettings(RequestCallback<ResponseSettings> callback) {
        Call<ResponseSettings> call = HomeShipRetrofit.getSharedApi().getSettings();

        ResponseCallback<ResponseSettings> responseSettingsResponseCallback = new ResponseCallback<>();
        responseSettingsResponseCallback.setCallback(callback);

        call.enqueue(responseSettingsResponseCallback);
    }

    /**
     * Fetches rating data for the user described in getUserRating. The reply is typed
     * ResponseUserRatingInfo.
     */
    public static void getRatingData(GetUserRating getUserRating, RequestCallback<ResponseUserRatingInfo> callback) {
        final Call<ResponseUserRatingInfo> call = HomeShipRetrofit.getSharedApi().postUserRatingInfo(getUserRating);

        ResponseCallback<ResponseUserRatingInfo> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * The profile update answers with ResponseLogin, the same type as login, not the generic
     * ResponseServer.
     */
    public static void updateProfile(UpdateProfileRequest updateProfileRequest, RequestCallback<ResponseLogin> callback) {
        final Call<ResponseLogin> call = HomeShipRetrofit.getSharedApi().postUpdateProfile(updateProfileRequest);

        ResponseCallback<ResponseLogin> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts the HideOrder request to postHideOrder.
     */
    public static void hideOrder(HideOrder hideOrder, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postHideOrder(hideOrder);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Uses the same GetAuctionsRequest as merchantGetDispatchedShippers but a different endpoint,
     * and gets the reply as ResponseGetAuctions.
     */
    public static void merchantGetAuctions(GetAuctionsRequest auctionsRequest, RequestCallback<ResponseGetAuctions> callback) {
        final Call<ResponseGetAuctions> call = HomeShipRetrofit.getSharedApi().postGetAuctions(auctionsRequest);

        ResponseCallback<ResponseGetAuctions> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Sends the same kind of request as merchantGetAuctions. The endpoint returns a
     * ResponseGetDispatchedShippers instead.
     */
    public static void merchantGetDispatchedShippers(GetAuctionsRequest auctionsRequest, RequestCallback<ResponseGetDispatchedShippers> callback) {
        final Call<ResponseGetDispatchedShippers> call = HomeShipRetrofit.getSharedApi().postGetDispatchedShippers(auctionsRequest);

        ResponseCallback<ResponseGetDispatchedShippers> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Sends the caller's UpdateLocationRequest. pingMerchant and pingShipper below take the same
     * request type.
     */
    public static void updateShipperLocation(UpdateLocationRequest locationRequest, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().updateShipperLocation(locationRequest);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * The last known location may be null, for example before the tracker has a fix. In that case,
     * or when there is no session or no user, the callback fails at once on the caller's thread
     * with an empty message and code 404, and no request is sent.
     */
    public static void shipGetNewOrderV2(long maxLastUpdate, long minLastUpdate, RequestCallback<ResponseGetOrder> callback) {
        Location loc = ProjectApplication.getGpsTracker().getLastLocation();
        if (AppConfig.session_id == null || AppConfig.user == null || loc == null) {
            callback.onFailure("", 404);
            return;
        }

        ShipperGetOrderV2 shipperGetOrderV2 = new ShipperGetOrderV2();

        shipperGetOrderV2.setSessionId(AppConfig.session_id);
        shipperGetOrderV2.setUserLat(loc.getLatitude());
        shipperGetOrderV2.setUserLong(loc.getLongitude());

        // A bound of zero or less is left unset on the request, so passing 0 means no bound on
        // that side. For example, arguments of 500 and 0 send only maxLastUpdate = 500.
        if (maxLastUpdate > 0)
            shipperGetOrderV2.setMaxLastUpdate(maxLastUpdate);

        if (minLastUpdate > 0)
            shipperGetOrderV2.setMinLastUpdate(minLastUpdate);

        // Posts to postShipperGetNewOrderV2. shipGetOrders builds the same request type but posts
        // to postShipperGetOrderV3.
        final Call<ResponseGetOrder> call = HomeShipRetrofit.getSharedApi().postShipperGetNewOrderV2(shipperGetOrderV2);

        ResponseCallback<ResponseGetOrder> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Uses the same guard as shipGetNewOrderV2, but takes only an upper bound, which is sent only
     * when it is positive.
     */
    public static void shipperLoadNewOrders(long maxLastUpdate, RequestCallback<ResponseShipperLoadOrders> callback) {
        Location loc = ProjectApplication.getGpsTracker().getLastLocation();
        if (AppConfig.session_id == null || AppConfig.user == null || loc == null) {
            callback.onFailure("", 404);
            return;
        }

        // The request is filled from the global session id and the current position, not from
        // caller arguments.
        final ShipperLoadOrdersRequest request = new ShipperLoadOrdersRequest();

        request.setSessionId(AppConfig.session_id);
        request.setUserLat(loc.getLatitude());
        request.setUserLong(loc.getLongitude());

        if (maxLastUpdate > 0) {
            request.setMaxLastUpdate(maxLastUpdate);
        }

        // Posts to postShipperLoadNewOrders. shipLoadOrders builds an identical request and posts
        // it to postShipperLoadOrders.
        Call<ResponseShipperLoadOrders> call = HomeShipRetrofit.getSharedApi().postShipperLoadNewOrders(request);

        ResponseCallback<ResponseShipperLoadOrders> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Is the merchant counterpart of shipGetNewOrderV2: the guard, the position fields and the
     * rule that only positive bounds are sent are the same.
     */
    public static void merchantGetOrdersV5(long maxLastUpdate, long minLastUpdate, RequestCallback<ResponseMerchantGetOrders> callback) {
        Location loc = ProjectApplication.getGpsTracker().getLastLocation();
        if (AppConfig.session_id == null || AppConfig.user == null || loc == null) {
            callback.onFailure("", 404);
            return;
        }

        MerchantGetOrderRequestV2 merchantGetOrderRequestV2 = new MerchantGetOrderRequestV2();

        merchantGetOrderRequestV2.setSessionId(AppConfig.session_id);
        merchantGetOrderRequestV2.setUserLat(loc.getLatitude());
        merchantGetOrderRequestV2.setUserLong(loc.getLongitude());

        if (maxLastUpdate > 0)
            merchantGetOrderRequestV2.setMaxLastUpdate(maxLastUpdate);

        if (minLastUpdate > 0)
            merchantGetOrderRequestV2.setMinLastUpdate(minLastUpdate);

        // The reply is typed ResponseMerchantGetOrders, the same type merchantSearchOrders uses.
        final Call<ResponseMerchantGetOrders> call = HomeShipRetrofit.getSharedApi().postMerchantGetOrdersV5(merchantGetOrderRequestV2);

        ResponseCallback<ResponseMerchantGetOrders> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Uses the same guard and fills the same session and position fields as the other loaders.
     */
    public static void merchantloadOrders(long maxLastUpdate, RequestCallback<ResponseMerchantLoadOrders> callback) {
        Location loc = ProjectApplication.getGpsTracker().getLastLocation();
        if (AppConfig.session_id == null || AppConfig.user == null || loc == null) {
            callback.onFailure("", 404);
            return;
        }

        final MerchantLoadOrderRequest request = new MerchantLoadOrderRequest();

        request.setSessionId(AppConfig.session_id);
        request.setUserLat(loc.getLatitude());
        request.setUserLong(loc.getLongitude());
        // Unlike the shipper loaders, maxLastUpdate is set even when it is 0 or negative, so the
        // value reaches the request exactly as passed.
        request.setMaxLastUpdate(maxLastUpdate);

        final Call<ResponseMerchantLoadOrders> call = HomeShipRetrofit.getSharedApi().postMerchantLoadOrders(request);

        ResponseCallback<ResponseMerchantLoadOrders> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts the caller-built notification request to postGetNotificationsV5. No session or
     * location check is done here, so any session data has to be filled in by the caller.
     */
    public static void getNotification(GetNotificationRequestV3 notificationRequestV2, RequestCallback<ResponseGetNotification> callback) {
        final Call<ResponseGetNotification> call = HomeShipRetrofit.getSharedApi().postGetNotificationsV5(notificationRequestV2);

        ResponseCallback<ResponseGetNotification> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Applies the same null guard and positive-bound rule as shipGetNewOrderV2, but posts to the
     * V3 endpoint.
     */
    public static void shipGetOrders(long maxLastUpdate, long minLastUpdate, RequestCallback<ResponseGetOrder> callback) {
        Location loc = ProjectApplication.getGpsTracker().getLastLocation();
        if (AppConfig.session_id == null || AppConfig.user == null || loc == null) {
            callback.onFailure("", 404);
            return;
        }

        ShipperGetOrderV2 request = new ShipperGetOrderV2();

        request.setSessionId(AppConfig.session_id);
        request.setUserLat(loc.getLatitude());
        request.setUserLong(loc.getLongitude());

        if (maxLastUpdate > 0) {
            request.setMaxLastUpdate(maxLastUpdate);
        }

        if (minLastUpdate > 0) {
            request.setMinLastUpdate(minLastUpdate);
        }

        final Call<ResponseGetOrder> call = HomeShipRetrofit.getSharedApi().postShipperGetOrderV3(request);

        ResponseCallback<ResponseGetOrder> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);

    }

    /**
     * Follows the same guard and bound rule as shipperLoadNewOrders but calls a different
     * endpoint. The response type is the same.
     */
    public static void shipLoadOrders(long maxLastUpdate, RequestCallback<ResponseShipperLoadOrders> callback) {
        Location loc = ProjectApplication.getGpsTracker().getLastLocation();
        if (AppConfig.session_id == null || AppConfig.user == null || loc == null) {
            callback.onFailure("", 404);
            return;
        }

        ShipperLoadOrdersRequest request = new ShipperLoadOrdersRequest();

        request.setSessionId(AppConfig.session_id);
        request.setUserLat(loc.getLatitude());
        request.setUserLong(loc.getLongitude());

        // maxLastUpdate is sent only when it is positive, so 0 asks without an upper bound.
        if(maxLastUpdate>0)
            request.setMaxLastUpdate(maxLastUpdate);

        final Call<ResponseShipperLoadOrders> call = HomeShipRetrofit.getSharedApi().postShipperLoadOrders(request);

        ResponseCallback<ResponseShipperLoadOrders> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Sends the caller's ChangePasswordRequest without touching the stored session.
     */
    public static void changePassword(ChangePasswordRequest request, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().changePassword(request);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts the CancelOrder request. The reply is the generic ResponseServer.
     */
    public static void cancelOrder(CancelOrder cancelOrder, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postCancelOrder(cancelOrder);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Sends the merchant's choice through postChooseShipper.
     */
    public static void merchantChooseShipper(ChooseShipperRequest chooseShipperRequest, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postChooseShipper(chooseShipperRequest);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts the shipper's BidOrderRequest as given.
     */
    public static void shipperBidOrder(BidOrderRequest bidOrder, RequestCallback<ResponseServer> callback) {
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().postBidOrder(bidOrder);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts the GetProfileRequest to postGetProfile and hands back the ResponseGetProfile through
     * ResponseCallback.
     */
    public static void getFacebookId(GetProfileRequest getProfileRequest, RequestCallback<ResponseGetProfile> callback) {
        final Call<ResponseGetProfile> call = HomeShipRetrofit.getSharedApi().postGetProfile(getProfileRequest);

        ResponseCallback<ResponseGetProfile> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Fetches the current user's own profile. AppConfig.user is part of the guard because its user
     * id is read below, and a null user would throw there.
     */
    public static void getUserProfile(RequestCallback<ResponseGetUserProfile> callback) {
        Location loc = ProjectApplication.getGpsTracker().getLastLocation();
        if (AppConfig.session_id == null || AppConfig.user == null || loc == null) {
            callback.onFailure("", 404);
            return;
        }

        // The request carries the session id, the user id and the last known position.
        GetUserProfileRequest req = new GetUserProfileRequest();
        req.setUserId(AppConfig.user.getUserId());
        req.setSessionId(AppConfig.session_id);
        req.setUserId(AppConfig.user.getUserId());
        req.setUserLat(loc.getLatitude());
        req.setUserLong(loc.getLongitude());

        final Call<ResponseGetUserProfile> call = HomeShipRetrofit.getSharedApi().postGetUserProfileV2(req);

        ResponseCallback<ResponseGetUserProfile> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Has no guard: the session id is attached only when one exists, so a lookup by phone can be
     * sent without a session. This is the only method that returns its Call, giving the caller a
     * handle on the request in flight, for example to cancel it.
     */
    public static Call getUserProfileByPhone(String phone, RequestCallback<ResponseGetUserProfile> callback){
        GetUserProfileRequest getProfileUserRequest = new GetUserProfileRequest();


        if(AppConfig.session_id!=null) {
            getProfileUserRequest.setSessionId(AppConfig.session_id);
        }

        getProfileUserRequest.setUserPhone(phone);

        final Call<ResponseGetUserProfile> call = HomeShipRetrofit.getSharedApi().postGetUserProfileByPhone(getProfileUserRequest);

        ResponseCallback<ResponseGetUserProfile> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);

        // The returned Call has already been enqueued, so the caller must not enqueue or execute
        // it again.
        return call;
    }

    /**
     * Differs from the no-argument overload in its guard. It checks canGetLocation and the session
     * id, reads the tracker's latitude and longitude instead of getLastLocation, and does not
     * require AppConfig.user because the user id is passed in.
     */
    public static void getUserProfile(long userId, RequestCallback<ResponseGetUserProfile> callback){
        GetUserProfileRequest getProfileUserRequest = new GetUserProfileRequest();
        GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
        if(!gpsTracker.canGetLocation() || AppConfig.session_id ==null) {
            callback.onFailure("", 404);
            return;
        }
        getProfileUserRequest.setSessionId(AppConfig.session_id);
        getProfileUserRequest.setUserId(userId);
        getProfileUserRequest.setUserLat(gpsTracker.getLatitude());
        getProfileUserRequest.setUserLong(gpsTracker.getLongitude());

        final Call<ResponseGetUserProfile> call = HomeShipRetrofit.getSharedApi().postGetUserProfileV2(getProfileUserRequest);

        ResponseCallback<ResponseGetUserProfile> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Posts LoginInfo through postDataLogin. The reply is typed ResponseLogin, like
     * loginCustomerAccount.
     */
    public static void sendLoginInfo(LoginInfo loginInfo, RequestCallback<ResponseLogin> callback) {
        final Call<ResponseLogin> call = HomeShipRetrofit.getSharedApi().postDataLogin(loginInfo);

        ResponseCallback<ResponseLogin> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Fetches one order's details for a shipper from the caller-built GetOrderDetails.
     */
    public static void shipperGetOrderDetails(GetOrderDetails shipperGetOrderDetails, RequestCallback<ResponseGetOrderDetails> callback) {
        final Call<ResponseGetOrderDetails> call = HomeShipRetrofit.getSharedApi().postShipperGetOrderDetails(shipperGetOrderDetails);

        ResponseCallback<ResponseGetOrderDetails> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Asks for several orders by id. The reply is typed ResponseGetOrder, the same as the shipper
     * order loaders.
     */
    public static void shipperGetOrdersByIds(GetOderByIdsRequest getOderByIdsRequest, RequestCallback<ResponseGetOrder> callback) {
        final Call<ResponseGetOrder> call = HomeShipRetrofit.getSharedApi().postGetOrderByIds(getOderByIdsRequest);

        ResponseCallback<ResponseGetOrder> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Uses the same GetOrderDetails request type as shipperGetOrderDetails, but posts to the
     * merchant endpoint and gets a merchant-specific reply.
     */
    public static void merchantGetOrderDetailsV2(GetOrderDetails getOrderDetails, RequestCallback<ResponseMerchantGetOrderDetails> callback) {
        final Call<ResponseMerchantGetOrderDetails> call = HomeShipRetrofit.getSharedApi().postGetMerchantOrderDetailsV2(getOrderDetails);

        ResponseCallback<ResponseMerchantGetOrderDetails> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Sends the caller's location request to pingMerchant. Nothing here fills in session or
     * position.
     */
    public static void pingMerchant(UpdateLocationRequest locationRequest, RequestCallback<ResponseServer> callback){
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().pingMerchant(locationRequest);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Is the same as pingMerchant but targets the pingShipper endpoint.
     */
    public static void pingShipper(UpdateLocationRequest locationRequest, RequestCallback<ResponseServer> callback){
        final Call<ResponseServer> call = HomeShipRetrofit.getSharedApi().pingShipper(locationRequest);

        ResponseCallback<ResponseServer> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * The guard checks canGetLocation and the session id but not AppConfig.user. options must not
     * be null, because its query-string methods are called directly.
     */
    public static void shipperSearchOrders(ShipperSearchOptions options, long offset, final RequestCallback<ResponseGetOrder> callback){
        GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
        if (!gpsTracker.canGetLocation() || AppConfig.session_id ==null) {
            callback.onFailure("", 404);
            return;
        }

        RequestSearchOrders request = new RequestSearchOrders();
        request.setSessionId(AppConfig.session_id);
        request.setUserLat(gpsTracker.getLatitude());
        request.setUserLong(gpsTracker.getLongitude());

        // Each filter is converted by options into the string form the request stores. The offset
        // is copied unchanged.
        request.setFromDate(options.fromDateQueryString());
        request.setToDate(options.toDateQueryString());
        request.setOrderStatus(options.statusesQueryString());
        request.setKeyword(options.keywordQueryString());
        request.setOffset(offset);

        Call<ResponseGetOrder> call = HomeShipRetrofit.getSharedApi().postSearchShipperOrders(request);

        ResponseCallback<ResponseGetOrder> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }

    /**
     * Builds the same RequestSearchOrders as shipperSearchOrders, with the same guard, but posts
     * to the merchant search endpoint and gets a ResponseMerchantGetOrders.
     */
    public static void merchantSearchOrders(MerchantSearchOptions options, long offset, final RequestCallback<ResponseMerchantGetOrders> callback){
        GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
        if (!gpsTracker.canGetLocation() || AppConfig.session_id ==null) {
            callback.onFailure("", 404);
            return;
        }

        RequestSearchOrders request = new RequestSearchOrders();
        request.setSessionId(AppConfig.session_id);
        request.setUserLat(gpsTracker.getLatitude());
        request.setUserLong(gpsTracker.getLongitude());

        // The same options-to-string conversion as the shipper search. The merchant options type
        // supplies each value.
        request.setFromDate(options.fromDateQueryString());
        request.setToDate(options.toDateQueryString());
        request.setOrderStatus(options.statusesQueryString());
        request.setKeyword(options.keywordQueryString());
        request.setOffset(offset);

        Call<ResponseMerchantGetOrders> call = HomeShipRetrofit.getSharedApi().postSearchMerchantOrders(request);

        ResponseCallback<ResponseMerchantGetOrders> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(callback);

        call.enqueue(responseCallback);
    }
}
