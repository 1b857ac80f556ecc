package com.belbenex.xenhan.main;

import android.app.Activity;
import android.content.Intent;

import com.belbenex.xenhan.HostTestCase;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.location.LocationUtils;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.request.UpdateLocationRequest;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;

import org.junit.Before;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** The host as the splash screen leaves it: the GPS tracker running and the served places loaded. */
public abstract class MainTestCase extends HostTestCase {

    @Before
    public void startAsTheSplashDoes() {
        ProjectApplication.getGpsTracker().getLocationData();
        LocationUtils.supportedLocations = null;
        LocationUtils.getSupportLocations();
        waitFor(() -> LocationUtils.supportedLocations != null);
    }

    /** An activity started with the given intent, after the main looper has run what it posted. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    /** Signs in and keeps both the session and the user, to switch between accounts. */
    protected Object[] account(String name, String phone, int userType) {
        User user = signIn(name, phone, userType);
        return new Object[]{com.belbenex.xenhan.util.AppConfig.session_id, user};
    }

    protected static void use(Object[] account) {
        com.belbenex.xenhan.util.AppConfig.session_id = (String) account[0];
        com.belbenex.xenhan.util.AppConfig.user = (User) account[1];
    }

    /** The signed-in shipper sends his position with the app's call. */
    protected static void sendPosition(double lat, double lng) {
        UpdateLocationRequest position = new UpdateLocationRequest();
        position.setSessionId(com.belbenex.xenhan.util.AppConfig.session_id);
        position.setUserLat(lat);
        position.setUserLong(lng);
        Answer<ResponseServer> sent = answer();
        ServiceUtils.updateShipperLocation(position, sent);
        assertTrue("error " + sent.errorCode, sent.await().body != null);
    }

    protected static <T> Answer<T> answer() {
        return new Answer<T>() {
        };
    }
}
