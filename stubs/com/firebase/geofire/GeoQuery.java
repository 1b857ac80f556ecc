// Stand-in for GeoFire's GeoQuery: finds the node's keys within the radius (kilometres, haversine) of the
// centre and reports them entering, moving and exiting, then ready. It runs again, on the main thread,
// when the listener is added, when the centre or radius changes and when the node is read anew.
package com.firebase.geofire;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

public class GeoQuery {
    private static final double EARTH_RADIUS_KM = 6371;

    private final DatabaseReference reference;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GeoQueryEventListener listener;
    /** The keys inside the query as last reported to the listener. */
    private Map<String, LocationInfo> reported = new HashMap<>();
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
        this.listener = listener;
        reference.addWatcher(run);
        handler.post(run);
    }

    public void removeAllListeners() {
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
        Map<String, LocationInfo> found = new HashMap<>();
        for (Map.Entry<String, LocationInfo> child : reference.read().entrySet()) {
            if (distance(center, child.getValue().getLocation()) <= radius) {
                found.put(child.getKey(), child.getValue());
            }
        }
        Map<String, LocationInfo> before = reported;
        reported = found;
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

    /** Great-circle distance in kilometres. */
    private static double distance(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }
}
