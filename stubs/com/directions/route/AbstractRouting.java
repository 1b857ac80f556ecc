// Stand-in for Google-Directions-Android's AbstractRouting, which asks Google's directions service for a
// route: this one computes it here, as straight segments through the waypoints, their lengths by the
// haversine formula and the duration from the travel mode's fixed speed. The listener hears the start at
// once and the result on a later turn of the main loop.
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRouting {

    public enum TravelMode {
        WALKING(5);

        /** Kilometres an hour. */
        final double speed;

        TravelMode(double speed) {
            this.speed = speed;
        }
    }

    /** What to avoid; straight segments use no tolls, highways or ferries, so nothing changes. */
    public enum AvoidKind {
        TOLLS, HIGHWAYS, FERRIES
    }

    private static final double EARTH_RADIUS_M = 6371000;

    private final RoutingListener listener;
    private final TravelMode travelMode;
    private final List<LatLng> waypoints;

    AbstractRouting(RoutingListener listener, TravelMode travelMode, List<LatLng> waypoints) {
        this.listener = listener;
        this.travelMode = travelMode;
        this.waypoints = new ArrayList<>(waypoints);
    }

    public void execute() {
        if (listener != null) {
            listener.onRoutingStart();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (waypoints.size() < 2) {
                    listener.onRoutingFailure(new RouteException("A route needs at least two waypoints"));
                    return;
                }
                PolylineOptions line = new PolylineOptions();
                double metres = 0;
                for (int i = 0; i < waypoints.size(); i++) {
                    line.add(waypoints.get(i));
                    if (i > 0) {
                        metres += distance(waypoints.get(i - 1), waypoints.get(i));
                    }
                }
                ArrayList<Route> routes = new ArrayList<>();
                routes.add(new Route(line, (int) Math.round(metres), (int) Math.round(metres / (travelMode.speed / 3.6))));
                listener.onRoutingSuccess(routes, 0);
            }
        });
    }

    static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}
