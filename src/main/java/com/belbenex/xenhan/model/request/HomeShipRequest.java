/*
 * Has no fields of its own; toJsonBodyString turns the runtime object, subclass fields included,
 * into JSON through a new Gson instance.
 */
package com.belbenex.xenhan.model.request;

import com.google.gson.Gson;

public class HomeShipRequest {

	public HomeShipRequest() {
		super();
	}

	public String toJsonBodyString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
