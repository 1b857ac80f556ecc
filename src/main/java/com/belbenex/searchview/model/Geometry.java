/*
 * Holds the location of one geocode result and writes it into a Parcel as a nested Parcelable, so
 * that a Place can carry it.
 */
package com.belbenex.searchview.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The geometry of a geocode result: its location.
 */
public class Geometry implements Parcelable {
    private Location location;

    public Geometry() {
    }

    protected Geometry(Parcel in) {
        // Reads the location with Location's class loader. This mirrors writeToParcel, which
        // writes only the location.
        location = in.readParcelable(Location.class.getClassLoader());
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
    }

    public static final Creator<Geometry> CREATOR = new Creator<Geometry>() {
        @Override
        public Geometry createFromParcel(Parcel in) {
            return new Geometry(in);
        }

        @Override
        public Geometry[] newArray(int size) {
            return new Geometry[size];
        }
    };
}
