// Stand-in for Google-Directions-Android's Routing and its Builder: a route request (see AbstractRouting).
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Builder keeps only the listener and waypoints for the request; travelMode and avoid ignore their
 * arguments here, while the library sends them to the directions service.
 */
public class Routing extends AbstractRouting {

    private Routing(Builder builder) {
        super(builder.listener, builder.waypoints);
    }

    public static class Builder {
        private RoutingListener listener;
        private List<LatLng> waypoints;

        public Builder travelMode(TravelMode travelMode) {
            return this;
        }

        public Builder avoid(AvoidKind... avoids) {
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder waypoints(List<LatLng> waypoints) {
            this.waypoints = waypoints;
            return this;
        }

        public Routing build() {
            return new Routing(this);
        }
    }
}
