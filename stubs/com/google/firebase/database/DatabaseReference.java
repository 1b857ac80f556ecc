// Stand-in for Firebase Realtime Database's DatabaseReference: the only node read is a shipper-geo-* one,
// GeoFire's locations of the shippers. It is read from the delivery server (GET firebase/shipper_locations
// at AppConfig's URL: the latest position each shipper sent) off the main thread: while watched, at once
// and then every POLL_MS; after each read the watchers are told on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belbenex.xenhan.util.AppConfig;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.LocationInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static final long POLL_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> watchers = new ArrayList<>();
    private Map<String, LocationInfo> children = new HashMap<>();

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch();
                }
            }).start();
            handler.postDelayed(this, POLL_MS);
        }
    };

    DatabaseReference() {
    }

    /** Each shipper's location, by user id, as last read. */
    public Map<String, LocationInfo> read() {
        return children;
    }

    public void addWatcher(Runnable watcher) {
        if (watchers.isEmpty()) {
            handler.post(poll);
        }
        watchers.add(watcher);
    }

    public void removeWatcher(Runnable watcher) {
        watchers.remove(watcher);
        if (watchers.isEmpty()) {
            handler.removeCallbacks(poll);
        }
    }

    private void fetch() {
        final Map<String, LocationInfo> read = new HashMap<>();
        try (Reader in = new InputStreamReader(new URL(AppConfig.getPrefixURL() + "firebase/shipper_locations").openStream(), "UTF-8")) {
            for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(in).getAsJsonObject().entrySet()) {
                JsonObject position = entry.getValue().getAsJsonObject();
                read.put(entry.getKey(), new LocationInfo(new GeoLocation(position.get("lat").getAsDouble(), position.get("lng").getAsDouble()),
                        true, position.get("time").getAsDouble(), position.get("prestige").getAsInt()));
            }
        } catch (Exception e) {
            Log.w("DatabaseReference", "can not read the shipper locations", e);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                children = read;
                for (Runnable watcher : new ArrayList<>(watchers)) {
                    watcher.run();
                }
            }
        });
    }
}
