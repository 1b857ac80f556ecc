// Stand-in for Firebase Realtime Database: nodes of keyed children, each child a map of values, read
// through one pluggable Source. The default source reads the shipper-geo-* nodes from the delivery
// server (GET firebase/shipper_locations at AppConfig's URL, the latest position each shipper sent), in
// GeoFire's layout, off the main thread: a read answers the last snapshot fetched and fetches anew, and
// the watchers are told when the node changed; while watched, the node is fetched every POLL_MS.
// Other nodes are kept in memory (written with DatabaseReference.setChild). A run can plug in another
// source with setSource and call DatabaseReference.changed() when its data changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belbenex.xenhan.util.AppConfig;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.core.GeoHash;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {

    /** Where the children of a node come from: key to the child's values. */
    public interface Source {
        Map<String, Map<String, Object>> read(String path);
    }

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final Map<String, Map<String, Map<String, Object>>> memory = new HashMap<>();
    final Map<String, List<Runnable>> watchers = new HashMap<>();
    private static final long POLL_MS = 10000;
    private final Map<String, Map<String, Map<String, Object>>> fetched = new HashMap<>();
    private final Set<String> fetching = new HashSet<>();
    private final Set<String> polling = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Source source = new Source() {
        @Override
        public Map<String, Map<String, Object>> read(String path) {
            if (path.startsWith("shipper-geo-")) {
                return readServer(path);
            }
            synchronized (memory) {
                Map<String, Map<String, Object>> children = memory.get(path);
                return children == null ? new LinkedHashMap<String, Map<String, Object>>() : new LinkedHashMap<>(children);
            }
        }
    };

    private Map<String, Map<String, Object>> readServer(final String path) {
        synchronized (fetched) {
            Map<String, Map<String, Object>> last = fetched.get(path);
            if (fetching.add(path)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetch(path);
                    }
                }).start();
            }
            return last == null ? new LinkedHashMap<String, Map<String, Object>>() : new LinkedHashMap<>(last);
        }
    }

    /** One GET of the server's shipper positions; a change tells the watchers, a watched node is polled. */
    private void fetch(final String path) {
        Map<String, Map<String, Object>> children = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.getPrefixURL() + "firebase/shipper_locations").openConnection();
            try (Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                children = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(in).getAsJsonObject().entrySet()) {
                    JsonObject position = entry.getValue().getAsJsonObject();
                    GeoLocation location = new GeoLocation(position.get("lat").getAsDouble(), position.get("lng").getAsDouble());
                    Map<String, Object> child = new HashMap<>();
                    child.put("g", new GeoHash(location).getGeoHashString());
                    child.put("l", Arrays.asList(location.latitude, location.longitude));
                    child.put("lastUpdated", position.get("time").getAsDouble());
                    child.put("prestige", position.get("prestige").getAsInt());
                    children.put(entry.getKey(), child);
                }
            }
        } catch (Exception e) {
            Log.w("FirebaseDatabase", "can not read " + path, e);
        }
        boolean changed;
        synchronized (fetched) {
            fetching.remove(path);
            changed = children != null && !children.equals(fetched.put(path, children));
        }
        if (changed) {
            getReference(path).changed();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!watchersOf(path).isEmpty() && polling.add(path)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            polling.remove(path);
                            if (!watchersOf(path).isEmpty()) {
                                readServer(path);
                            }
                        }
                    }, POLL_MS);
                }
            }
        });
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    public void setSource(Source source) {
        this.source = source;
    }

    Source getSource() {
        return source;
    }

    List<Runnable> watchersOf(String path) {
        synchronized (watchers) {
            List<Runnable> list = watchers.get(path);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                watchers.put(path, list);
            }
            return list;
        }
    }
}
