// Stand-in for Google-Directions-Android's Route: a route through the waypoints as straight segments,
// its length in metres and its duration in seconds.
package com.directions.route;

import com.google.android.gms.maps.model.PolylineOptions;

public class Route {
    private final PolylineOptions polyOptions;
    private final int distanceValue;
    private final int durationValue;

    Route(PolylineOptions polyOptions, int distanceValue, int durationValue) {
        this.polyOptions = polyOptions;
        this.distanceValue = distanceValue;
        this.durationValue = durationValue;
    }

    public PolylineOptions getPolyOptions() {
        return polyOptions;
    }

    public int getDistanceValue() {
        return distanceValue;
    }

    public int getDurationValue() {
        return durationValue;
    }
}
