/*
 * Wraps the plugins array of a JSON reply: the constructor builds one Plugin per array element, in
 * array order, and getPlugins hands out a read-only view of that list.
 */
package com.pritevex.marketplace.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Plugins {

	private List<Plugin> pluginList = new ArrayList<>();

	public Plugins(JsonObject data) {

		// Gson returns null for a missing member, so a reply without plugins fails here with a
		// NullPointerException.
		JsonArray plugins = data.get("plugins").getAsJsonArray();
		for(int i = 0; i < plugins.size(); i++) {
			pluginList.add(new Plugin(plugins.get(i).getAsJsonObject()));
		}
	}

	public Collection<Plugin> getPlugins() {

		return Collections.unmodifiableList(pluginList);
	}
}
