/*
 * Stores latitude and longitude as doubles and writes them into a Parcel for Geometry to nest.
 */
package com.belbenex.searchview.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of a geocode result, in degrees.
 */
public class Location implements Parcelable {
    private double lat;
    private double lng;

    public Location() {
    }

    protected Location(Parcel in) {
        // Reads in the order writeToParcel writes, lat then lng; swapping the order on either side
        // would swap the coordinates.
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    /**
     * CREATOR is the field the Parcel machinery looks up to rebuild a Location, as in Geometry's
     * readParcelable.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
