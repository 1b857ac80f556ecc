// Stand-in for Google Maps' Polyline: a line drawn on the map until it is removed.
package com.google.android.gms.maps.model;

public final class Polyline {
    private final PolylineOptions options;
    private final Runnable onChange;
    private boolean removed;

    /** onChange is called when the line is removed, so the map can redraw. */
    public Polyline(PolylineOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        onChange.run();
    }
}
