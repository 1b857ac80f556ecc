/*
 * Sends a shipper's order actions to the server: cancelling an order, placing a bid, and fetching
 * one order or a list of orders by id. Each action reads the last fix from the shared GPSTracker
 * and the session id from AppConfig, fills a request, and passes it to ServiceUtils with a
 * RequestCallback that forwards the result to the caller's listener. Cancel and bid run 100 ms
 * later through a Handler and report -1 when location is unavailable. The two fetches run at once
 * and call their listener only when the reply carries data.
 */
package com.belbenex.xenhan.retrofit;

import android.location.Location;
import android.os.Handler;

import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.CancelOrder;
import com.belbenex.xenhan.model.Order;
import com.belbenex.xenhan.model.request.BidOrderRequest;
import com.belbenex.xenhan.model.request.GetOderByIdsRequest;
import com.belbenex.xenhan.model.request.GetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseGetOrder;
import com.belbenex.xenhan.model.response.ResponseGetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

import java.util.List;

public class ShipperGetOrderAction {

    /**
     * didFailure receives the server error code, or -1 when no location was available and nothing
     * was sent.
     */
    public interface OrderActionListener{
        void didResponseSuccess();
        void didFailure(int errorCode);
    }

    /**
     * Receives either a single order or a list of orders, depending on which fetch was made, typed
     * as Object.
     */
    public interface GetOrderActionListener{
        void didResponseSuccess(Object order);
    }


    /**
     * The Handler needs a Looper on the calling thread. The task, and every listener call, happens
     * 100 ms later on that thread. Only location is checked, so order must be non-null.
     */
    public static void cancelOrder(final Order order,
                                   final String cancelMessage,
                                   final OrderActionListener listener){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
                if (gpsTracker.canGetLocation()) {
                    Location location = gpsTracker.getLastLocation();
                    CancelOrder request = new CancelOrder();
                    request.setUserLat(location.getLatitude());
                    request.setUserLong(location.getLongitude());
                    request.setSessionId(AppConfig.session_id);
                    request.setOrderId(order.getOrderId());
                    request.setCancelMessage(cancelMessage);

                    ServiceUtils.cancelOrder(request, new RequestCallback<ResponseServer>() {
                        @Override
                        public void onResponse(ResponseServer response) {
                            listener.didResponseSuccess();
                        }

                        @Override
                        public void onFailure(String s, int errorCode) {
                            listener.didFailure(errorCode);
                        }
                    });
                } else {
                    listener.didFailure(-1);
                }
            }
        }, 100);
    }

    /**
     * Same delayed flow as cancelOrder. message and phone go into the request as given, with no
     * null or format check.
     */
    public static void bidOrder(final Order order,
                                final String message,
                                final String phone,
                                final OrderActionListener listener){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
                if (gpsTracker.canGetLocation()) {
                    Location location = gpsTracker.getLastLocation();

                    BidOrderRequest bidOrderRequest = new BidOrderRequest();
                    bidOrderRequest.setUserLat(location.getLatitude());
                    bidOrderRequest.setUserLong(location.getLongitude());
                    bidOrderRequest.setSessionId(AppConfig.session_id);
                    bidOrderRequest.setOrderId(order.getOrderId());
                    bidOrderRequest.setBidMessage(message);
                    bidOrderRequest.setBidPhone(phone);

                    ServiceUtils.shipperBidOrder(bidOrderRequest, new RequestCallback<ResponseServer>() {
                        @Override
                        public void onResponse(ResponseServer response) {
                            listener.didResponseSuccess();
                        }

                        @Override
                        public void onFailure(String s, int errorCode) {
                            listener.didFailure(errorCode);
                        }
                    });

                } else {
                    listener.didFailure(-1);
                }
            }
        }, 100);
    }

    /**
     * Runs at once. The listener fires only on a successful reply with a non-null order; a missing
     * location or a server failure leaves it uncalled.
     */
    public static void getOrderDetails(final long orderId, final GetOrderActionListener listener){

        GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
        if (gpsTracker.canGetLocation()) {
            Location location = gpsTracker.getLastLocation();

            GetOrderDetails request = new GetOrderDetails();
            request.setUserLat(location.getLatitude());
            request.setUserLong(location.getLongitude());
            request.setSessionId(AppConfig.session_id);
            request.setOrderId(orderId);
            ServiceUtils.shipperGetOrderDetails(request, new RequestCallback<ResponseGetOrderDetails>() {
                @Override
                public void onResponse(ResponseGetOrderDetails response) {
                    if (response.getOrder() != null){
                        listener.didResponseSuccess(response.getOrder());
                    }
                }

                @Override
                public void onFailure(String s, int errorCode) {
                }
            });
        }
    }

    /**
     * The id list is set on the request as passed, so an empty list is sent as it is. The listener
     * receives the returned orders list itself, and only when it is non-null.
     */
    public static void getOrdersByIds(final List<Long> orderIds, final GetOrderActionListener listener){

        GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
        if (gpsTracker.canGetLocation()) {
            Location location = gpsTracker.getLastLocation();

            GetOderByIdsRequest request = new GetOderByIdsRequest();
            request.setUserLat(location.getLatitude());
            request.setUserLong(location.getLongitude());
            request.setSessionId(AppConfig.session_id);
            request.setOrderIds(orderIds);
            ServiceUtils.shipperGetOrdersByIds(request, new RequestCallback<ResponseGetOrder>() {
                @Override
                public void onResponse(ResponseGetOrder response) {
                    if (response.getOrders() != null){
                        listener.didResponseSuccess(response.getOrders());
                    }
                }

                @Override
                public void onFailure(String s, int errorCode) {
                }
            });
        }
    }
}
