// Stand-in for GeoFire: locations kept under a database node, one child per key in GeoFire's layout
// ("l": [latitude, longitude], "g": geohash) plus "prestige" and "lastUpdated", queried by distance.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

public class GeoFire {
    private final DatabaseReference reference;

    public GeoFire(DatabaseReference reference) {
        this.reference = reference;
    }

    /** The keys within radius kilometres of center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(reference, center, radius);
    }
}
