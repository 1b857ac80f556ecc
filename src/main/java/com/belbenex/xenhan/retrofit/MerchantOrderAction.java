/*
 * Sends a merchant's order actions to the server: choosing a shipper's bid, cancelling, recording
 * pickup amounts and fetching order details. Each action reads the last GPS fix from the
 * application's shared GPSTracker and the session id from AppConfig, fills a request object, and
 * hands it to ServiceUtils with a RequestCallback that forwards the result to the caller's
 * listener. The three write actions run 100 ms later through a Handler and report -1 when no
 * location is available. The detail fetch runs at once and calls its listener only on a reply that
 * carries an order.
 */
package com.belbenex.xenhan.retrofit;

import android.location.Location;
import android.os.Handler;

import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.Bid;
import com.belbenex.xenhan.model.CancelOrder;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.PickupOrder;
import com.belbenex.xenhan.model.request.ChooseShipperRequest;
import com.belbenex.xenhan.model.request.GetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseMerchantGetOrderDetails;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

public class MerchantOrderAction {

    /**
     * Result of a write action. didFailure receives the error code from the server callback, or -1
     * when the request was never sent.
     */
    public interface OrderActionListener{
        void didResponseSuccess();
        void didFailure(int errorCode);
    }

    /**
     * Receives the order from a detail fetch, passed as Object, so the receiver has to cast it.
     */
    public interface GetOrderActionListener{
        void didResponseSuccess(Object orderObject);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread. The request is built and sent 100 ms later on that
     * thread, so the listener is never called before this method returns.
     */
    public static void chooseBid(final MerchantOrder order, final Bid bid, final String message, final OrderActionListener listener){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
                // A null order is reported as -1, the same as a missing location, and no request
                // is sent.
                if (gpsTracker.canGetLocation() && order != null) {
                    Location location = gpsTracker.getLastLocation();
                    ChooseShipperRequest chooseShipperRequest = new ChooseShipperRequest();
                    chooseShipperRequest.setUserLat(location.getLatitude());
                    chooseShipperRequest.setUserLong(location.getLongitude());
                    // The session id is read when the delayed task runs, not when chooseBid was
                    // called, so a change in between is picked up.
                    chooseShipperRequest.setSessionId(AppConfig.session_id);
                    chooseShipperRequest.setOrderId(order.getOrderId());
                    chooseShipperRequest.setShipperId(bid.getShipperId());
                    chooseShipperRequest.setAcceptMessage(message);

                    ServiceUtils.merchantChooseShipper(chooseShipperRequest, new RequestCallback<ResponseServer>() {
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
                    // -1 is the code used here when no request was sent.
                    listener.didFailure(-1);
                }

            }
        }, 100);
    }

    /**
     * Same delayed flow as chooseBid, but only location is checked, so order must be non-null when
     * the task runs.
     */
    public static void cancelOrder(final MerchantOrder order, final String cancelMessage, final OrderActionListener listener){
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
     * All four amounts are copied into the PickupOrder unchanged; no arithmetic or range check
     * happens here.
     */
    public static void pickupOrder(final MerchantOrder order,
                                   final double goodAmount,
                                   final double shipAmount,
                                   final double merchantShip,
                                   final double customerShip,
                                   final OrderActionListener listener){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
                if (gpsTracker.canGetLocation()) {
                    Location location = gpsTracker.getLastLocation();

                    PickupOrder pickupOrder = new PickupOrder();
                    pickupOrder.setUserLat(location.getLatitude());
                    pickupOrder.setUserLong(location.getLongitude());
                    pickupOrder.setSessionId(AppConfig.session_id);
                    pickupOrder.setOrderId(order.getOrderId());
                    pickupOrder.setGoodAmount(goodAmount);
                    pickupOrder.setShipAmount(shipAmount);
                    pickupOrder.setMerchantShip(merchantShip);
                    pickupOrder.setCustomerShip(customerShip);
                    ServiceUtils.pickupOrder(pickupOrder, new RequestCallback<ResponseServer>() {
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
     * Runs immediately rather than through a Handler. The listener is called only when location is
     * available, the call succeeds and the reply holds an order. Every other outcome, including a
     * server failure, calls nothing, so the caller gets no signal.
     */
    public static void getOrderDetailsV2(long orderId, final GetOrderActionListener listener){
        GPSTracker gpsTracker = ProjectApplication.getGpsTracker();
        if (gpsTracker.canGetLocation()) {
            Location location = gpsTracker.getLastLocation();

            GetOrderDetails request = new GetOrderDetails();
            request.setUserLat(location.getLatitude());
            request.setUserLong(location.getLongitude());
            request.setSessionId(AppConfig.session_id);
            request.setOrderId(orderId);

            ServiceUtils.merchantGetOrderDetailsV2(request, new RequestCallback<ResponseMerchantGetOrderDetails>() {
                @Override
                public void onResponse(ResponseMerchantGetOrderDetails response) {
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

}
