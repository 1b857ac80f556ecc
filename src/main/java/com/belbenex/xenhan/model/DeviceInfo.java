/*
 * Write-only request body for POST device: callers fill it through the setters, and Gson reads the
 * private fields by name, so each field name is a JSON key the server sees.
 */
package com.belbenex.xenhan.model;

/**
 * The device registered with the server; token is the push token.
 */
public class DeviceInfo {
	private String deviceName;
	private String model;
	/**
	 * Primitive doubles, so a position never set goes out as 0.0 instead of being left out the way
	 * a null string is.
	 */
	private double userLat;
	private double userLong;
	private String osInfo;
	private String osVersion;
	private String uuid;
	private String token;
	private String appVersion;

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setUserLat(double userLat) {
		this.userLat = userLat;
	}

	public void setUserLong(double userLong) {
		this.userLong = userLong;
	}

	public void setOsInfo(String osInfo) {
		this.osInfo = osInfo;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
