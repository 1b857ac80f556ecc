// Stand-in for GeoFire's GeoHash: the base-32 geohash (10 characters) of a location.
package com.firebase.geofire.core;

import com.firebase.geofire.GeoLocation;

public final class GeoHash {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private final String hash;

    public GeoHash(GeoLocation location) {
        double[] lat = {-90, 90};
        double[] lng = {-180, 180};
        StringBuilder builder = new StringBuilder();
        int bits = 0;
        int value = 0;
        boolean even = true;
        while (builder.length() < 10) {
            double[] range = even ? lng : lat;
            double coordinate = even ? location.longitude : location.latitude;
            double mid = (range[0] + range[1]) / 2;
            value <<= 1;
            if (coordinate >= mid) {
                value |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bits == 5) {
                builder.append(BASE32.charAt(value));
                bits = 0;
                value = 0;
            }
        }
        hash = builder.toString();
    }

    public String getGeoHashString() {
        return hash;
    }
}
