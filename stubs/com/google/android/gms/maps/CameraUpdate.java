// Stand-in for Google Maps' CameraUpdate: a change of the camera's target, zoom, or both to fit a box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /**
     * Every update is clamped to this fixed range of 2 to 21 in this stub, unlike Google Maps,
     * whose zoom limits depend on the map type and location.
     */
    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, for a view of width x height pixels. */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds != null) {
            double dx = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
            double dy = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
            double fitX = dx > 0 ? log2(Math.max(1, width - 2 * padding) / (256 * density * dx)) : MAX_ZOOM;
            double fitY = dy > 0 ? log2(Math.max(1, height - 2 * padding) / (256 * density * dy)) : MAX_ZOOM;
            return new CameraPosition(bounds.getCenter(), clamp((float) Math.min(fitX, fitY)));
        }
        return new CameraPosition(target != null ? target : current.target, zoom != null ? clamp(zoom) : current.zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
