/*
 * Reads one license entry from marketplace JSON into plain fields. It keeps the server time passed
 * in so that expiry is judged against the server's clock, not the local one. The entry's plugin
 * version units become Extension objects that pair each unit's idn with its repository URL.
 */
package com.pritevex.marketplace.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pritevex.marketplace.Common;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class License {

	private List<Extension> versionedUnits = new ArrayList<>();
	private String pluginName;
	private int pluginId;
	/**
	 * Stays 0 when the plugin_version_id key is absent or JSON null.
	 */
	private int pluginVersionId;
	private Date serverTime;
	private Date expirationDate;
	private int status;
	private String pluginVersionName;

	public License(JsonObject license, Date serverTime) {

		this.serverTime = serverTime;
		pluginId = license.get("plugin_id").getAsInt();
		// Both checks are needed: an absent key makes get return null, and a JSON null would make
		// getAsInt throw.
		if(license.has("plugin_version_id") && !license.get("plugin_version_id").isJsonNull()) {
			pluginVersionId = license.get("plugin_version_id").getAsInt();
		}
		// The remaining keys are required; a missing one throws NullPointerException out of the
		// constructor.
		status = license.get("status").getAsInt();
		pluginVersionName = license.get("plugin_version_name").getAsString();
		expirationDate = Common.parseDate(license.get("expired_date").getAsString());
		pluginName = license.get("plugin").getAsJsonObject().get("name").getAsString();
		JsonElement pluginVersion = license.get("plugin_version");
		// A JSON null plugin_version leaves the extension list empty.
		if(!pluginVersion.isJsonNull()) {
			JsonArray units = pluginVersion.getAsJsonObject().get("version_units").getAsJsonArray();
			for(int i = 0; i < units.size(); i++) {
				JsonObject unit = units.get(i).getAsJsonObject().get("unit").getAsJsonObject();
				String idn = unit.get("idn").getAsString();
				JsonObject repository = unit.get("repository").getAsJsonObject();
				try {
					// A repository URL that is not a valid URI drops only that unit, so the list
					// can be shorter than version_units.
					versionedUnits.add(new Extension(idn, new URI(repository.get("url").getAsString())));
				} catch(URISyntaxException e) {
					/*
					 * Error the url is malformed, discard
					 */
				}
			}
		}
	}

	public Collection<Extension> getExtensions() {

		// Returns a read-only view of the live list, not a copy.
		return Collections.unmodifiableCollection(versionedUnits);
	}

	public int getPluginId() {

		return pluginId;
	}

	public String getPluginName() {

		return pluginName;
	}

	public int getPluginVersionId() {

		return pluginVersionId;
	}

	public Date getExpirationDate() {

		return expirationDate;
	}

	/**
	 * Uses a strict comparison, so an expiry exactly equal to the server time does not count as
	 * expired.
	 */
	public boolean hasExpired() {

		return expirationDate.before(serverTime);
	}

	public int getStatus() {

		return status;
	}

	public String getPluginVersionName() {

		return pluginVersionName;
	}
}
