// Stand-in for the Facebook SDK's AccessToken: the token of the account signed in through the
// LoginManager stand-in. It carries that account's profile (what /me answers) and the current one
// is kept in SharedPreferences, so the next start finds it until it expires or is logged out.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AccessToken {
    private static final String PREFS = "facebook";
    private static final String KEY_TOKEN = "token";
    private static final long LIFETIME = 60L * 24 * 60 * 60 * 1000;

    private final String token;
    private final long expires;
    private final JSONObject account;

    public AccessToken(JSONObject account) {
        this(UUID.randomUUID().toString(), System.currentTimeMillis() + LIFETIME, account);
    }

    private AccessToken(String token, long expires, JSONObject account) {
        this.token = token;
        this.expires = expires;
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        String saved = prefs().getString(KEY_TOKEN, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            return new AccessToken(json.getString("token"), json.getLong("expires"), json.getJSONObject("account"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = prefs().edit();
        if (accessToken == null) {
            editor.remove(KEY_TOKEN);
        } else {
            try {
                editor.putString(KEY_TOKEN, new JSONObject().put("token", accessToken.token)
                        .put("expires", accessToken.expires).put("account", accessToken.account).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        editor.apply();
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    JSONObject getAccount() {
        return account;
    }
}
