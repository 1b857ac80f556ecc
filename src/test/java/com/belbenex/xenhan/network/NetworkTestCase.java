package com.belbenex.xenhan.network;

import com.belbenex.xenhan.HostTestCase;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.util.AppConfig;

import org.junit.Before;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** Helpers for calling the server through ServiceUtils as several signed-in users in turn. */
abstract class NetworkTestCase extends HostTestCase {

    /** A signed-in user: the app's user object and session, swapped into AppConfig by as(). */
    static final class Login {
        final User user;
        final String session;

        Login(User user, String session) {
            this.user = user;
            this.session = session;
        }
    }

    static final class Reply<T> extends Answer<T> {
    }

    interface Caller<T> {
        void call(Reply<T> reply);
    }

    /** The location tracker started, as the splash screen starts it. */
    @Before
    public void startTracker() {
        ProjectApplication.getGpsTracker().getLocationData();
    }

    Login login(String name, String phone, int userType) {
        User user = signIn(name, phone, userType);
        return new Login(user, AppConfig.session_id);
    }

    static void as(Login login) {
        AppConfig.user = login.user;
        AppConfig.session_id = login.session;
    }

    /** The body the call hands to its callback; fails on an error. */
    static <T> T ok(Class<T> type, Caller<T> caller) {
        Reply<T> reply = new Reply<>();
        caller.call(reply);
        if (reply.await().body == null) {
            fail("error " + reply.errorCode);
        }
        return reply.body;
    }

    /** The error code the call hands to its callback. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int error(Caller caller) {
        Reply reply = new Reply();
        caller.call(reply);
        assertNull(reply.await().body);
        return reply.errorCode;
    }
}
