/*
 * Checks network connectivity and the GPS provider for an activity. When one is off, it shows a
 * single alert whose button opens the matching settings screen. Both checks share openedDialog, so
 * one instance shows at most one alert until setOpenedDialog(false) resets it.
 */
package com.belbenex.xenhan.util;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.network.ConnectionDetector;

public class CheckConditionConnect {
    private Activity activity;
    private boolean openedDialog = false;
    public CheckConditionConnect(Activity activity) {
        this.activity = activity;
    }
    public boolean isConnectAll() {
        boolean result = false;
        // && short-circuits, so GPS is not checked, and its alert is not shown, while the network
        // is down.
        result = checkInternet() && checkGps();
        return result;
    }
    public boolean checkInternet() {
        ConnectionDetector connectionDetector = new ConnectionDetector(activity);
        boolean checkConnect = connectionDetector.isConnectingToInternet();
        // to call alert dialog
        if (!checkConnect) {
            // The flag is set before showing, so a repeat call while still offline returns false
            // without stacking a second dialog.
            if (!openedDialog) {
                openedDialog = true;
                Utils.showAlertDialogWithOneButton(activity,
                        activity.getString(R.string.warning_alert_title),
                        activity.getString(R.string.networking_alert_title),
                        activity.getString(R.string.turn_on),
                        new AlertButtonTurnOnNetworkClickedListener());
            }
        }
        return checkConnect;
    }
    public boolean checkGps() {
        LocationManager manager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGPS = manager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabledGPS) {
            // Shares the flag with checkInternet: if the network alert already opened, a disabled
            // GPS just returns false silently.
            if (!openedDialog) {
                openedDialog = true;

                Utils.showAlertDialogWithOneButton(activity,
                        activity.getString(R.string.warning_alert_title),
                        activity.getString(R.string.gps_alert_title),
                        activity.getString(R.string.turn_on),
                        new AlertButtonTurnOnGPSClickedListener());
            }
        }

        return enabledGPS;
    }

    public boolean isOpenedDialog() {
        return openedDialog;
    }

    public void setOpenedDialog(boolean openedDialog) {
        this.openedDialog = openedDialog;
    }
}
