package com.belbenex.xenhan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.request.ActiveAccountRequest;
import com.belbenex.xenhan.model.request.RegisterAccountRequest;
import com.belbenex.xenhan.model.response.ResponseLogin;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ErrorUtils;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.Callable;

import server.delivery.DeliveryServer;
import server.places.PlacesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app's tests: the delivery and places server stand-ins on 127.0.0.1
 * (once per test sandbox) with the app pointed at them, the permissions granted, GPS on with a fix
 * in Hanoi, a network, and the app's static state as a new process has it.
 */
public abstract class HostTestCase {

    protected static DeliveryServer server;
    protected static PlacesServer places;
    protected Application app;

    @Before
    public void startHost() throws IOException {
        if (server == null) {
            server = new DeliveryServer(0);
            server.start();
            places = new PlacesServer(0);
            places.start();
        }
        System.setProperty("xenhan.api.url", server.getUrl());
        System.setProperty("xenhan.places.url", places.getUrl());
        // The help images' host is out of reach here: the placeholders in the app's assets stand in.
        System.setProperty("xenhan.help.url", "assets://");
        AppConfig.showedSplash = false;
        AppConfig.user = null;
        AppConfig.session_id = "";
        AppConfig.device_id = -1;
        AppConfig.gcm_token = "";
        // ErrorUtils keeps the first application context it sees; a new process starts without it.
        ReflectionHelpers.setStaticField(ErrorUtils.class, "context", null);
        // EventBus keeps the earlier tests' screens as subscribers; a new process starts with none.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        moveTo(21.0285, 105.8542);
    }

    /** A new GPS fix, as the device reports it. */
    protected void moveTo(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** Runs the main looper until the condition holds (answers from the servers arrive on it). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the button, checks that the screen asks for the permission under requestCode, and allows
     * it as the person would in the system dialog.
     */
    protected void allowWhenAsked(Activity screen, int buttonId, String permission, int requestCode) {
        screen.findViewById(buttonId).performClick();
        assertEquals(requestCode, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(permission);
        screen.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Starts the activity that the app last asked Android to start, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        return controller.get();
    }

    /** Waits until the app asks to start the given activity, then starts it. */
    protected <T extends Activity> T waitAndFollow(final Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app).peekNextStartedActivity();
                return next[0] != null;
            }
        });
        return follow(expected);
    }

    /** What a RequestCallback got: the body, or the error code. */
    protected static class Answer<T> implements RequestCallback<T> {
        public T body;
        public String errorMessage;
        public int errorCode;
        public boolean done;

        public Answer() {
        }

        @Override
        public void onResponse(T serverResponse) {
            body = serverResponse;
            done = true;
        }

        @Override
        public void onFailure(String errorMessage, int errorCode) {
            this.errorMessage = errorMessage;
            this.errorCode = errorCode;
            done = true;
        }

        public Answer<T> await() {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }

    /**
     * A new account registered and activated through the app's own calls, then signed in as the
     * login screens do it (session, user, database) in the given role: 1 merchant, 2 shipper.
     */
    protected User signIn(String name, String phone, int userType) {
        RegisterAccountRequest account = new RegisterAccountRequest();
        account.setDeviceId(AppConfig.device_id);
        account.setName(name);
        account.setPhone(phone);
        account.setPassword("secret1");
        account.setGender(1);
        Answer<ResponseServer> registered = new Answer<>();
        ServiceUtils.register(account, registered);
        if (registered.await().body == null) {
            fail("register failed: " + registered.errorCode);
        }
        ActiveAccountRequest activation = new ActiveAccountRequest();
        activation.setDeviceId(AppConfig.device_id);
        activation.setUserActive(phone);
        activation.setActiveCode(server.getActivationCode(phone));
        Answer<ResponseLogin> active = new Answer<>();
        ServiceUtils.active(activation, active);
        if (active.await().body == null) {
            fail("activation failed: " + active.errorCode);
        }
        AppConfig.session_id = active.body.getSessionId();
        AppConfig.user = active.body.getUser();
        AppConfig.user.setUserType(userType);
        ProjectApplication.getInstance().openDB();
        return AppConfig.user;
    }
}
