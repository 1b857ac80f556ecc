/*
 * Describes where service is available: a support-everything flag plus two maps from string keys
 * to lists of strings, one for supported places and one for unsupported places.
 */
package com.belbenex.xenhan.model;

import java.util.HashMap;
import java.util.List;

public class SupportedLocation {
	/**
	 * Starts false; the two maps start null and stay null until they are set.
	 */
	private boolean supportAll = false;
	private HashMap<String, List<String>> supportLocations;
	private HashMap<String, List<String>> notSupportLocations;
	
	public boolean isSupportAll() {
		return supportAll;
	}
	public void setSupportAll(boolean supportAll) {
		this.supportAll = supportAll;
	}
	public HashMap<String, List<String>> getSupportLocations() {
		return supportLocations;
	}
	public void setSupportLocations(HashMap<String, List<String>> supportLocations) {
		this.supportLocations = supportLocations;
	}
	public HashMap<String, List<String>> getNotSupportLocations() {
		return notSupportLocations;
	}
	public void setNotSupportLocations(HashMap<String, List<String>> notSupportLocations) {
		this.notSupportLocations = notSupportLocations;
	}
	
	
	
}
