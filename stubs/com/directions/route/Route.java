// Stand-in for Google-Directions-Android's Route: a route through the waypoints as straight segments.
package com.directions.route;

import com.google.android.gms.maps.model.PolylineOptions;

public class Route {
    private final PolylineOptions polyOptions;

    Route(PolylineOptions polyOptions) {
        this.polyOptions = polyOptions;
    }

    public PolylineOptions getPolyOptions() {
        return polyOptions;
    }
}
