/*
 * Plain holder for one place: an address line, district, town and coordinates, with a getter and a
 * setter for each.
 */
package com.belbenex.xenhan.model;

/**
 * The last pickup place, kept as JSON in the preferences.
 */
public class PreferencePlace {
	private String formattedAddress;
	private String district;
	private String town;
	/**
	 * Boxed Doubles, so a place without coordinates keeps null, which Gson leaves out of the JSON
	 * by default, instead of reading as 0, 0.
	 */
	private Double lat;
	private Double lng;

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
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

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}
}
