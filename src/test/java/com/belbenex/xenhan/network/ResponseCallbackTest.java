package com.belbenex.xenhan.network;

import android.content.Intent;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.register.LoginActivity;
import com.belbenex.xenhan.model.request.BidOrderRequest;
import com.belbenex.xenhan.model.request.LogoutRequest;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.model.response.ResponseSettings;
import com.belbenex.xenhan.retrofit.HomeShipRetrofit;
import com.belbenex.xenhan.retrofit.ResponseCallback;
import com.belbenex.xenhan.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How ResponseCallback hands the server's answers to the screens: a refused session, a transport
 * error and an answer without a body (success and server errors run through every call of
 * ServiceUtilsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest extends NetworkTestCase {

    @Test
    public void refusedSessionLogsOutUnlessTheCallBelongsToTheOtherRole() {
        signIn("Shop Ky", "0901000060", 1);
        String session = AppConfig.session_id;
        LogoutRequest logout = new LogoutRequest();
        logout.setSessionId(session);
        Reply<ResponseServer> loggedOut = new Reply<>();
        ServiceUtils.logOut(logout, loggedOut);
        assertEquals(1, loggedOut.await().body.getResponseStatus());

        // A shipper call while in the merchant role: the caller gets 309 and stays signed in.
        BidOrderRequest bid = new BidOrderRequest();
        bid.setSessionId(session);
        Reply<ResponseServer> shipperCall = new Reply<>();
        ServiceUtils.shipperBidOrder(bid, shipperCall);
        assertEquals(309, shipperCall.await().errorCode);
        assertEquals(session, AppConfig.session_id);

        // Any other call: signed out, the login screen told why, and the caller hears nothing.
        Reply<ResponseGetUserProfile> profile = new Reply<>();
        ServiceUtils.getUserProfile(profile);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("com.belbenex.xenhan.key.session.expired", false));
        assertNull(AppConfig.user);
        assertNull(AppConfig.session_id);
        assertFalse(profile.done);
    }

    @Test
    public void transportErrorAndAnAnswerWithoutBodyGiveTheLocalCodes() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Reply<ResponseSettings> refused = settingsFrom("http://127.0.0.1:" + closedPort + "/api/rest/");
        assertEquals(10002, refused.await().errorCode);
        assertEquals(app.getString(R.string.error_content), refused.errorMessage);
        // A path the server doesn't know: HTTP 404, no body.
        assertEquals(10001, settingsFrom(server.getUrl() + "missing/").await().errorCode);
    }

    /** The app's settings call through ResponseCallback, on its API built on another base URL. */
    private static Reply<ResponseSettings> settingsFrom(String baseUrl) {
        HomeShipRetrofit.HomeShipApi api = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(HomeShipRetrofit.HomeShipApi.class);
        Reply<ResponseSettings> answer = new Reply<>();
        ResponseCallback<ResponseSettings> callback = new ResponseCallback<>();
        callback.setCallback(answer);
        api.getSettings().enqueue(callback);
        return answer;
    }
}
