// Stand-in for this project's variant of GeoFire's GeoQueryEventListener, which hands over a LocationInfo
// (location, prestige, last update) for each key.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseError;

public interface GeoQueryEventListener {
    void onKeyEntered(String key, LocationInfo locationInfo);

    void onKeyExited(String key);

    void onKeyMoved(String key, LocationInfo locationInfo);

    void onGeoQueryReady();

    void onGeoQueryError(DatabaseError error);
}
