// Stand-in for Google Maps' BitmapDescriptor: names the image of a marker (a drawable resource here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
