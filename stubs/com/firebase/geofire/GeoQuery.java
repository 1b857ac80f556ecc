// Stand-in for GeoFire's GeoQuery: finds the node's keys within the radius (kilometres, haversine) of the
// centre and reports them entering, moving and exiting, then ready. It runs again, on the main thread,
// when a listener is added, when the centre or radius changes and when the node changes.
package com.firebase.geofire;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {
    private static final double EARTH_RADIUS_KM = 6371;

    private final DatabaseReference reference;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Each listener with the keys inside the query as last reported to it. */
    private final Map<GeoQueryEventListener, Map<String, LocationInfo>> listeners = new LinkedHashMap<>();
    private GeoLocation center;
    private double radius;

    private final Runnable run = new Runnable() {
        @Override
        public void run() {
            query();
        }
    };

    GeoQuery(DatabaseReference reference, GeoLocation center, double radius) {
        this.reference = reference;
        this.center = center;
        this.radius = radius;
    }

    public void addGeoQueryEventListener(GeoQueryEventListener listener) {
        if (listeners.isEmpty()) {
            reference.addWatcher(run);
        }
        listeners.put(listener, new HashMap<String, LocationInfo>());
        handler.post(run);
    }

    public void removeAllListeners() {
        listeners.clear();
        reference.removeWatcher(run);
        handler.removeCallbacks(run);
    }

    public void setCenter(GeoLocation center) {
        this.center = center;
        handler.post(run);
    }

    public void setRadius(double radius) {
        this.radius = radius;
        handler.post(run);
    }

    private void query() {
        handler.removeCallbacks(run);
        if (listeners.isEmpty()) {
            return;
        }
        Map<String, LocationInfo> found = new HashMap<>();
        try {
            for (Map.Entry<String, Map<String, Object>> child : reference.read().entrySet()) {
                LocationInfo info = locationInfo(child.getValue());
                if (info != null && distance(center, info.getLocation()) <= radius) {
                    found.put(child.getKey(), info);
                }
            }
        } catch (RuntimeException e) {
            for (GeoQueryEventListener listener : new ArrayList<>(listeners.keySet())) {
                listener.onGeoQueryError(new DatabaseError(String.valueOf(e.getMessage())));
            }
            return;
        }
        for (GeoQueryEventListener listener : new ArrayList<>(listeners.keySet())) {
            if (!listeners.containsKey(listener)) {
                continue; // removed by an earlier callback
            }
            Map<String, LocationInfo> before = listeners.put(listener, new HashMap<>(found));
            for (String key : before.keySet()) {
                if (!found.containsKey(key)) {
                    listener.onKeyExited(key);
                }
            }
            for (Map.Entry<String, LocationInfo> entry : found.entrySet()) {
                LocationInfo old = before.get(entry.getKey());
                GeoLocation now = entry.getValue().getLocation();
                if (old == null) {
                    listener.onKeyEntered(entry.getKey(), entry.getValue());
                } else if (old.getLocation().latitude != now.latitude || old.getLocation().longitude != now.longitude) {
                    listener.onKeyMoved(entry.getKey(), entry.getValue());
                }
            }
            listener.onGeoQueryReady();
        }
    }

    /** Reads a child in GeoFire's layout; null when it has no usable "l". */
    private static LocationInfo locationInfo(Map<String, Object> value) {
        Object l = value == null ? null : value.get("l");
        if (!(l instanceof List) || ((List<?>) l).size() < 2
                || !(((List<?>) l).get(0) instanceof Number) || !(((List<?>) l).get(1) instanceof Number)) {
            return null;
        }
        GeoLocation location = new GeoLocation(((Number) ((List<?>) l).get(0)).doubleValue(), ((Number) ((List<?>) l).get(1)).doubleValue());
        Object lastUpdated = value.get("lastUpdated");
        Object prestige = value.get("prestige");
        return new LocationInfo(location, true,
                lastUpdated instanceof Number ? ((Number) lastUpdated).doubleValue() : 0,
                prestige instanceof Number ? ((Number) prestige).intValue() : 0);
    }

    /** Great-circle distance in kilometres. */
    static double distance(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}
