/*
 * Models one geocode result: the address text, its geometry, and the district and town that
 * callers store through the setters. The two component getters search the raw components. The
 * Parcel constructor and writeToParcel carry the four kept fields in one fixed order.
 */
package com.belbenex.searchview.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A geocode result. District and town are copied from its address components (second and first
 * administrative level) once it arrives; they and not the components are kept in a Parcel.
 */
public class Place implements Parcelable {
    private String formatted_address;
    private Geometry geometry;
    private String district;
    private String town;
    /**
     * Filled only from the geocode answer; the two component getters read it.
     */
    private List<AddressComponent> address_components;

    public Place() {
    }

    /**
     * Fields are read in the order writeToParcel writes them. address_components is not in the
     * Parcel, so an unparcelled Place holds it as null.
     */
    protected Place(Parcel in) {
        formatted_address = in.readString();
        geometry = in.readParcelable(Geometry.class.getClassLoader());
        district = in.readString();
        town = in.readString();
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getDistrictFromAddressComponents() {
        return componentOfType("administrative_area_level_2");
    }

    public String getTownFromAddressComponents() {
        return componentOfType("administrative_area_level_1");
    }

    private String componentOfType(String type) {
        // The first component listing the type wins. For example, a component with long_name "Da
        // Nang" and types [administrative_area_level_1, political] makes
        // getTownFromAddressComponents return "Da Nang". No match gives null.
        for (AddressComponent component : address_components) {
            if (component.types.contains(type)) {
                return component.long_name;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formatted_address);
        dest.writeParcelable(geometry, flags);
        dest.writeString(district);
        dest.writeString(town);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * One part of a geocoded address, such as the district, with the kinds it is.
     */
    public static class AddressComponent {
        String long_name;
        List<String> types;
    }
}
