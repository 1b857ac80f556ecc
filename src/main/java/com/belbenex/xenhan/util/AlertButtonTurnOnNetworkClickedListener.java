/*
 * Opens the general device settings screen when the one-button alert's button is pressed, with
 * request code 0.
 */
package com.belbenex.xenhan.util;

import android.app.Activity;
import android.content.Intent;

public class AlertButtonTurnOnNetworkClickedListener implements OneButtonAlertClickedListener {

    @Override
    public void onButtonClicked(Activity activity) {
        activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
    }
}
