// Stand-in for the Facebook SDK's LoginManager, a sign-in service not rebuilt here. The account that
// signs in is the one the run sets with setAccount. Login opens FacebookActivity for a result; when
// the activity hands that result to the CallbackManager, the account gets a new current
// AccessToken and the callback onSuccess, or onCancel if no account is set.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 100;
    private static final LoginManager instance = new LoginManager();
    private static JSONObject account;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Sets the Facebook account that signs in from now on.
     */
    public static void setAccount(String id, String name, String email, String gender, String pictureUrl) {
        try {
            account = new JSONObject().put("id", id).put("name", name).put("gender", gender)
                    .put("link", "https://www.facebook.com/" + id).put("email", email)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && account != null) {
                    AccessToken token = new AccessToken(account);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
