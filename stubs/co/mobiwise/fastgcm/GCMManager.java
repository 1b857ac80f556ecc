// Stand-in for FastGCM's GCMManager (push registration through Google Play services, absent here):
// registration hands back a token made once for this install and kept in SharedPreferences. Once
// the token is handed out it stands in for the push service too: every few seconds it takes the
// pushes the delivery server queued for the token (GET <AppConfig.getPrefixURL()>push/<token>, a
// JSON array of string extras) and sends each to the app as the push service's ordered broadcast.
package co.mobiwise.fastgcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belbenex.xenhan.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.UUID;

public class GCMManager {
    private static final String PREFS = "co.mobiwise.fastgcm";
    private static final String KEY_TOKEN = "token";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final long POLL_MILLIS = 5000;
    private static GCMManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean polling;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            fetchNow();
            mainHandler.postDelayed(this, POLL_MILLIS);
        }
    };

    private GCMManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One manager per application (a new application, as in each test, gets a new one).
     */
    public static GCMManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GCMManager(context);
        }
        return instance;
    }

    /**
     * The token arrives in listener.onDeviceRegisted on the main thread, after this returns.
     */
    public void registerListener(final GCMListener listener) {
        final String token = getToken();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDeviceRegisted(token);
                startPolling();
            }
        });
    }

    /**
     * At process start (PushServiceProvider) an install that already has its token gets its
     * pushes too, as the push service delivers them whether or not the app asks for the token.
     */
    void startPollingIfRegistered() {
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY_TOKEN)) {
            startPolling();
        }
    }

    private void startPolling() {
        if (!polling) {
            polling = true;
            mainHandler.postDelayed(poll, POLL_MILLIS);
        }
    }

    /**
     * Takes the pushes queued for this install's token now (on a background thread) and sends
     * them one by one on the main thread. Failures are dropped: the next poll tries again.
     */
    public void fetchNow() {
        final String token = getToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.getPrefixURL() + "push/" + token).openConnection();
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    final JSONArray pushes = new JSONArray(out.toString("UTF-8"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(pushes, 0);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * Sends push i, then the next one in a later turn of the main thread, after the app's receiver
     * has taken this one: the push service hands the app one push per delivery.
     */
    private void deliver(final JSONArray pushes, final int i) {
        if (i == pushes.length()) {
            return;
        }
        JSONObject extras = pushes.optJSONObject(i);
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, extras.optString(key));
        }
        context.sendOrderedBroadcast(intent, null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(pushes, i + 1);
            }
        });
    }

    private String getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
