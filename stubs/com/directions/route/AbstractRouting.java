// Stand-in for Google-Directions-Android's AbstractRouting, which asks Google's directions service for a
// route: this one draws it here, as straight segments through the waypoints. The listener hears the start
// at once and the route on a later turn of the main loop.
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRouting {

    /** Straight segments are the same for every mode. */
    public enum TravelMode {
        WALKING
    }

    /** What to avoid; straight segments use no tolls, highways or ferries, so there is nothing. */
    public enum AvoidKind {
    }

    private final RoutingListener listener;
    private final List<LatLng> waypoints;

    AbstractRouting(RoutingListener listener, List<LatLng> waypoints) {
        this.listener = listener;
        this.waypoints = waypoints;
    }

    public void execute() {
        listener.onRoutingStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PolylineOptions line = new PolylineOptions();
                for (LatLng waypoint : waypoints) {
                    line.add(waypoint);
                }
                ArrayList<Route> routes = new ArrayList<>();
                routes.add(new Route(line));
                listener.onRoutingSuccess(routes, 0);
            }
        });
    }
}
