// Stand-in for the Facebook SDK's GraphRequest: /me answers, from the token's account, the fields
// asked for in the "fields" parameter (id, name, gender, link, email, picture.data.url). The answer
// is delivered on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        JSONObject account = accessToken.getAccount();
        JSONObject me = new JSONObject();
        // "picture.width(400).height(400)" asks for the field "picture".
        for (String field : parameters.getString("fields").split(",")) {
            String name = field.trim().split("\\.")[0];
            try {
                me.putOpt(name, account.opt(name));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return me;
    }
}
