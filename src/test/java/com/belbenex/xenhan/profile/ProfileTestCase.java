package com.belbenex.xenhan.profile;

import android.app.AlertDialog;
import android.widget.TextView;

import com.belbenex.xenhan.HostTestCase;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.MainActivity;
import com.belbenex.xenhan.activity.register.EditProfileActivity;
import com.belbenex.xenhan.app.ProjectApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Host steps of the profile tests: the main screen, alerts, and orders delivered and rated on the server. */
abstract class ProfileTestCase extends HostTestCase {

    /** The main screen as the role choice opens it, after the start chain has asked for a location fix. */
    MainActivity openMain() {
        ProjectApplication.getGpsTracker().getLocationData();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** The main screen opened last. */
    ActivityController<MainActivity> main;

    /** The drawer's "edit profile" header, then the screen the app opens once the profile is fetched. */
    EditProfileActivity openEditProfile() {
        openMain().findViewById(R.id.drawerHeader).performClick();
        return waitAndFollow(EditProfileActivity.class);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the latest alert, or null. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for an alert with this message. */
    static AlertDialog awaitAlert(final String message) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(alert());
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A POST to the delivery server with the JSON fields the app's requests carry. */
    static JsonObject post(String path, Object... keysAndValues) throws Exception {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Number) {
                body.addProperty((String) keysAndValues[i], (Number) value);
            } else {
                body.addProperty((String) keysAndValues[i], (String) value);
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** An order of the merchant delivered by the shipper, then rated by the merchant (1 like, -1 dislike); its id. */
    static long deliverAndRate(String merchantSession, String shipperSession, long shipperId, int rate, String message)
            throws Exception {
        long order = post("merchant/order", "sessionId", merchantSession, "pickupTown", "Hà Nội",
                "pickupDistrict", "Ba Đình", "pickupAddress", "12 Phan Đình Phùng").get("orderId").getAsLong();
        post("shipper/order/bid", "sessionId", shipperSession, "orderId", order);
        post("merchant/order/choose", "sessionId", merchantSession, "orderId", order, "shipperId", shipperId);
        post("order/pickup", "sessionId", shipperSession, "orderId", order);
        post("shipper/order/dropoff", "sessionId", shipperSession, "orderId", order);
        post("user/rate", "sessionId", merchantSession, "orderId", order, "rateUser", shipperId, "rateValue", rate,
                "rateMessage", message);
        return order;
    }
}
