/*
 * Acts as a short-lived trampoline started from a notification tap: it reads the serialized
 * DataNoti from the intent, routes to an order screen and finishes at once. When no session id is
 * stored, the data is parked in AppConfig.needToShowNotificationForData and the splash screen is
 * started instead. Otherwise routing happens only when the logged-in user's id matches the data.
 * handleForNotification chooses the target from the notification type, the current role and the
 * number of orders, and being static it takes any Context.
 */
package com.belbenex.xenhan.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belbenex.xenhan.activity.MerchantOrderDetailsActivity;
import com.belbenex.xenhan.activity.NotificationNewOrdersActivity;
import com.belbenex.xenhan.activity.ShipperOrderDetailsActivity;
import com.belbenex.xenhan.activity.SplashScreen;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.FieldsConstant;
import com.belbenex.xenhan.util.AppConfig;

public class NotificationHandleActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        DataNoti dataNoti = null;

        try {
            // A missing extra gives null; a cast or deserialization failure is swallowed, which
            // also leaves null, so nothing is routed.
            dataNoti = (DataNoti) this.getIntent().getSerializableExtra(NotificationDisplay.KEY_DATA_NOTI);
        } catch (Exception e) {}

        if ( dataNoti != null ) {
            // A logged-in user whose id differs from the data's user id falls through to finish
            // without opening anything.
            if (AppConfig.session_id == null  || AppConfig.session_id.isEmpty() ) {
                checkForLoginAndRole(this, dataNoti);
            } else if (AppConfig.user != null && AppConfig.user.getUserId() == dataNoti.getUserId() ) {
                handleForNotification(dataNoti,this);
            }

        }


            // Runs on every path, so this activity never stays on screen.
            finish();


    }

    /**
     * Repeats the session test from onCreate; when it fails, the data is stored in AppConfig and
     * the splash screen replaces this activity.
     */
    private boolean checkForLoginAndRole( Context context, DataNoti dataNoti ) {
        if ( AppConfig.session_id == null  || AppConfig.session_id.isEmpty() ) {
            AppConfig.needToShowNotificationForData = dataNoti;
            Intent i = new Intent( context, SplashScreen.class );
            startActivity(i);
            finish();
            return false;
        }
        return true;
    }


    /**
     * Requires a type, a matching user id, and either userType below 0 or a matching user type. The
     * receiver stores -1 when userType is missing or unparsable, so that data matches any type.
     */
    public static void handleForNotification( DataNoti dataNoti, Context context ) {
        if ( dataNoti != null && dataNoti.getType() != null && AppConfig.user != null &&
                AppConfig.user.getUserId() == dataNoti.getUserId() && ( dataNoti.getUserType() < 0 || AppConfig.user.getUserType() == dataNoti.getUserType() ) ) {

            switch ( dataNoti.getType() ) {
                case "NewOrder":
                case "ShipperUpdateLocation":
                case "MerchantRejectBid":
                case "MerchantRejectBidOrder":
                    // Exactly one order opens that order's detail; no orders, a null list or
                    // several orders open the new-order list instead. A merchant receiving these
                    // types gets nothing.
                    if ( AppConfig.isShipper() ) {
                        if ( dataNoti.getOrders() != null && dataNoti.getOrders().size() == 1 ) {
                            gotoShipperOrderDetail(dataNoti, context);
                        } else {
                            gotoScreenView(2, context);
                        }
                    }
                    break;
                case "ShipperCancelOrder":
                case "BidOrder":
                case "ShipperCancelBidOrder":
                case "ReturnOrder":
                case "DropoffOrder":
                case "NewOrderForMerchant":
                    // Merchant detail reads the first order, so data without an order opens
                    // nothing.
                    if (AppConfig.isMerchant() && dataNoti.getOrders() != null && dataNoti.getOrders().size() > 0 ) {
                        gotoMerchantOrderDetail( dataNoti, context);
                    }
                    break;
                case "MerchantCancelOrder":
                case "EditOrder":
                case "ChooseShipper":
                    // These types serve both roles: shippers route as above, and merchants open
                    // the first order's detail.
                    if (AppConfig.isShipper()) {
                        if ( dataNoti.getOrders() != null && dataNoti.getOrders().size() == 1 ) {
                            gotoShipperOrderDetail(dataNoti, context);
                        } else {
                            gotoScreenView(2, context);
                        }
                    } else if ( AppConfig.isMerchant() && dataNoti.getOrders() != null && dataNoti.getOrders().size() > 0 ) {
                        gotoMerchantOrderDetail(dataNoti, context);
                    }
                    break;
                case "RateUser":
                    // RateUser opens the first order's detail for the current role, which is
                    // checked against the user type rather than through isShipper.
                    if ( dataNoti.getOrders() != null && dataNoti.getOrders().size() >= 1 ) {
                        // user type 2 is a shipper
                        if ( AppConfig.user.getUserType() == FieldsConstant.ROLE_SHIPPER )
                            gotoShipperOrderDetail(dataNoti, context);
                        else
                            gotoMerchantOrderDetail(dataNoti, context);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // screen 2 is the new order list
    private static void gotoScreenView(int screenNo, Context context) {
        // Any other screen number starts nothing.
        if ( screenNo == 2 ) {
            Intent intent = new Intent( context, NotificationNewOrdersActivity.class);
            context.startActivity(intent);
        }
    }

    private static void gotoShipperOrderDetail( DataNoti dataNoti, Context context ) {
        Intent intent = new Intent( context, ShipperOrderDetailsActivity.class );
        Bundle bundle = new Bundle();
        // Callers make sure at least one order exists; an empty or null list would throw here.
        bundle.putLong(ShipperOrderDetailsActivity.KEY_NOTI_ORDER_ID, dataNoti.getOrders().get(0).getOrderId());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private static void gotoMerchantOrderDetail(DataNoti dataNoti, Context context) {
        Intent intent = new Intent( context, MerchantOrderDetailsActivity.class );
        Bundle bundle = new Bundle();
        // The merchant screen receives the order id under the shipper screen's key.
        bundle.putLong(ShipperOrderDetailsActivity.KEY_NOTI_ORDER_ID, dataNoti.getOrders().get(0).getOrderId());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
