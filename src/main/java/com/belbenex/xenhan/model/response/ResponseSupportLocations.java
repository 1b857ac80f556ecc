/*
 * Extends ResponseServer with one nested, serializable holder. The holder keeps two maps from
 * string keys to string lists, support and notSupport, plus a supportAll flag. The outer class
 * only stores and returns that holder, and nothing here checks the maps against each other or
 * against the flag.
 */
package com.belbenex.xenhan.model.response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ResponseSupportLocations extends ResponseServer {
	private ResponseLocationSupportString locations;

	public ResponseLocationSupportString getLocations() {
		return locations;
	}

	public void setLocations(ResponseLocationSupportString locations) {
		this.locations = locations;
	}

	public static class ResponseLocationSupportString implements Serializable {
		/**
		 * Fixed version id for Java serialization; changing it makes previously serialized
		 * instances fail to read back.
		 */
		private static final long serialVersionUID = -13L;

		/**
		 * Declared as the concrete HashMap type, so the setters accept only HashMap; the maps are
		 * null until set.
		 */
		private HashMap<String, List<String>> support;
		private HashMap<String, List<String>> notSupport;
		/**
		 * False by default; nothing here reads it alongside the maps.
		 */
		private boolean supportAll;

		public boolean isSupportAll() {
			return supportAll;
		}

		public void setSupportAll(boolean supportAll) {
			this.supportAll = supportAll;
		}

		/**
		 * A static accessor that only exposes the serialization version constant.
		 */
		public static long getSerialVersionUID() {
			return serialVersionUID;
		}

		public HashMap<String, List<String>> getSupport() {
			return support;
		}

		public void setSupport(HashMap<String, List<String>> support) {
			this.support = support;
		}

		public HashMap<String, List<String>> getNotSupport() {
			return notSupport;
		}

		public void setNotSupport(HashMap<String, List<String>> notSupport) {
			this.notSupport = notSupport;
		}

	}

}
