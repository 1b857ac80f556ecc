// Stand-in for GeoFire's GeoHash: LocationInfo makes one for each location, but nothing reads it, so it
// keeps nothing.
package com.firebase.geofire.core;

import com.firebase.geofire.GeoLocation;

public final class GeoHash {
    public GeoHash(GeoLocation location) {
    }
}
