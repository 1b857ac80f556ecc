// Stand-in for Google Maps' BitmapDescriptor: the image of a marker. The stand-in map draws every marker
// as a dot, so it keeps nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
