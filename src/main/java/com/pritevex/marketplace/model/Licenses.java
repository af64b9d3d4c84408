/*
 * Turns the data object's "licenses" array into License objects, parsing "server-time" once and
 * passing it to every entry so they share one reference clock.
 */
package com.pritevex.marketplace.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pritevex.marketplace.Common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Licenses {

	private List<License> licenseList = new ArrayList<>();

	public Licenses(JsonObject data) {

		Date serverTime = Common.parseDate(data.get("server-time").getAsString());
		JsonArray licenses = data.get("licenses").getAsJsonArray();
		for(int i = 0; i < licenses.size(); i++) {
			JsonObject license = licenses.get(i).getAsJsonObject();
			licenseList.add(new License(license, serverTime));
		}
	}

	public Collection<License> getLicenses() {

		return Collections.unmodifiableList(licenseList);
	}

	/**
	 * Does a linear scan in server order and returns the first license for that plugin id, or null
	 * when there is none; duplicates after the first are never returned.
	 */
	public License getLicense(int id) {

		for(License license : licenseList) {
			if(license.getPluginId() == id) {
				return license;
			}
		}
		return null;
	}
}
