// Stand-in for FastGCM's GCMManager (push registration through Google Play services, absent here):
// registration hands back a token made once for this install and kept in SharedPreferences.
package co.mobiwise.fastgcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class GCMManager {
    private static final String PREFS = "co.mobiwise.fastgcm";
    private static final String KEY_TOKEN = "token";
    private static GCMManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GCMListener listener;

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
    public void registerListener(GCMListener listener) {
        this.listener = listener;
        final String token = getToken();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GCMManager.this.listener.onDeviceRegisted(token);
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
