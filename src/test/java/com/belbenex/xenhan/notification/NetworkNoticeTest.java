/*
 * Checks that losing and regaining the network each show a toast, with the text taken from the
 * string resources. The test swaps the shadow ConnectivityManager's active network and broadcasts
 * CONNECTIVITY_ACTION after each change.
 */
package com.belbenex.xenhan.notification;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belbenex.xenhan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkNoticeTest extends NotificationTestCase {

    @Test
    public void theNetworkGoesAndComesBack() {
        launch();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, anything that asks ConnectivityManager on this broadcast
        // sees no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast and lets its toast be made before the
        // latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.connection_fail), ShadowToast.getTextOfLatestToast());

        // A connected Wi-Fi network, available and in the CONNECTED state, stands for the network
        // coming back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.connection_success), ShadowToast.getTextOfLatestToast());
    }
}
