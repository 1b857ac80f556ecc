/*
 * Plain holder for one tracked position: a location id, latitude, longitude, a tracking time and
 * the session it belongs to. Unlike the serializable models, it does not implement Serializable.
 */
package com.belbenex.xenhan.model;

public class Location {
    private int locationId;
    private double userLat;
    private double userLong;
    private long trackingTime;
    private String sessionId;
    
    
    public long getTrackingTime() {
		return trackingTime;
	}
	public void setTrackingTime(long trackingTime) {
		this.trackingTime = trackingTime;
	}
	public double getUserLong() {
        return userLong;
    }
    public void setUserLong(double userLong) {
        this.userLong = userLong;
    }
    public int getLocationId() {
        return locationId;
    }
    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }
    public String getSessionId() {
        return sessionId;
    }
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public void setUserLat(double userLat) {
        this.userLat = userLat;
    }
    public double getUserLat() {
        return userLat;
    }
}
