/*
 * Callback for the button of a one-button alert, given the hosting activity.
 */
package com.belbenex.xenhan.util;

import android.app.Activity;

public interface OneButtonAlertClickedListener {
    void onButtonClicked(Activity activity);
}
