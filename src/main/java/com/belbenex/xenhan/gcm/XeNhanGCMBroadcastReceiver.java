/*
 * Receives push broadcasts, stops an ordered broadcast from reaching lower-priority receivers, and
 * turns the string extras into a DataNoti passed to NotificationDisplay.showNotification. The
 * orders and order extras are parsed from JSON by getOrders and getOrder into NotiOrder objects.
 * Broadcasts without a type are only logged.
 */
package com.belbenex.xenhan.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.NotiOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XeNhanGCMBroadcastReceiver extends BroadcastReceiver {

    public static String KEY_DATA_NOTI = "com.belbenex.xenhan.key.data.noti";

    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("NOTI", "NOTI RECEIVERED");

        // Called before parsing, so the broadcast is aborted even when it carries no type.
        abortBroadcast();
        onPushReceiveFromCustomServer( context, intent );
    }

    private void onPushReceiveFromCustomServer( Context context, Intent intent ) {
        String message  =  intent.getStringExtra("message");
        String type     =  intent.getStringExtra("type");
        String userId   =  intent.getStringExtra("userId");
        String orders   =  intent.getStringExtra("orders");
        String order    =  intent.getStringExtra("order");
        String userType =  intent.getStringExtra("userType");

        if ( type != null && !type.isEmpty() ) {
            Log.e("NOTI", "NOTI RECEIVERED: " + type);
            List<NotiOrder> _orders = getOrders( orders );
            NotiOrder _order = getOrder(order);
            DataNoti dataNoti = new DataNoti();
            // A non-numeric userId makes parseLong throw out of onReceive; a missing one leaves
            // the DataNoti default.
            if ( userId != null ) { dataNoti.setUserId( Long.parseLong( userId )); }
            dataNoti.setType(type);
            dataNoti.setOrders(_orders);
            dataNoti.setOrder(_order);

            // A missing or non-numeric userType stays -1, which handleForNotification treats as
            // matching any user type.
            int userTp = -1;
            try {
                userTp = Integer.parseInt(userType);
            } catch (Exception e) {}
            dataNoti.setUserType( userTp );

            // No title is put, so NotificationDisplay falls back to the application label.
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            bundle.putSerializable(KEY_DATA_NOTI, dataNoti);
            NotificationDisplay.showNotification(context, bundle);
        } else {
            Log.e(TAG, "Data from custom server is empty" );
        }
    }

    /**
     * Null or empty input returns null, and any JSON error discards the whole list and returns
     * null. For [{"orderId":5}] the result is one NotiOrder with orderId 5 and userId left unset;
     * a non-object element fails the whole parse.
     */
    private List<NotiOrder> getOrders( String orders ) {
        List<NotiOrder> list = null;
        if ( orders != null && ! orders.isEmpty() ) {
            list = new ArrayList<>();
        } else {
            return null;
        }
        try {
            JSONArray inputArray = new JSONArray( orders );
            for (int i = 0; i < inputArray.length(); i++) {
                JSONObject obj = inputArray.getJSONObject(i);
                NotiOrder order = new NotiOrder();
                if ( ! obj.isNull( "orderId") ) {
                    order.setOrderId( obj.getLong("orderId"));
                }
                if ( ! obj.isNull("userId") ) {
                    order.setUserId( obj.getLong("userId"));
                }
                list.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Uses the same field mapping as getOrders for a single JSON object; empty input or any
     * exception returns null.
     */
    private NotiOrder getOrder(String order) {
        NotiOrder orderFromJson;
        if ( order == null || order.isEmpty() ) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(order);
            orderFromJson = new NotiOrder();
            if ( ! obj.isNull( "orderId") ) {
                orderFromJson.setOrderId( obj.getLong("orderId"));
            }
            if ( ! obj.isNull("userId") ) {
                orderFromJson.setUserId( obj.getLong("userId"));
            }
        } catch ( Exception e) {
            orderFromJson = null;
        }
        return orderFromJson;
    }
}
