package com.firebase.geofire;

import com.firebase.geofire.core.GeoHash;

/**
 * Location info represents a location with its query state, geo hash, update time and prestige.
 */
public class LocationInfo {
    final double     lastUpdated;
    final GeoHash    geoHash;
    final GeoLocation    location;
    final boolean    inGeoQuery;
    final int    prestige;

    public LocationInfo(GeoLocation location, boolean inGeoQuery, double lastUpdated, int prestige) {
        this.location = location;
        this.inGeoQuery = inGeoQuery;
        // The hash is computed once from the location here; both fields are final, so it always
        // matches the location.
        this.geoHash = new GeoHash(location);
        this.lastUpdated = lastUpdated;
        this.prestige = prestige;
    }
    /**
     * Get the location.
     * @return The location as GeoLocation
     */
    public GeoLocation getLocation() {
        return location;
    }

    /**
     * Prestige is stored unchanged from the constructor, with no range check.
     */
    public int getPrestige() {
        return this.prestige;
    }
}
