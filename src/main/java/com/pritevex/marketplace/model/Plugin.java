/*
 * Copies a plugin's display fields out of marketplace JSON. owner and url may stay null, while the
 * other text fields are required. It also chooses the Stripe price id from active_online_prices.
 */
package com.pritevex.marketplace.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.chemclipse.logging.core.Logger;

public class Plugin {

	private static final Logger logger = Logger.getLogger(Plugin.class);
	private String name;
	private String owner;
	private URL url;
	private String shortDescription;
	private String fullDescription;
	private String activePriceStripeId;
	private String access;

	public Plugin(JsonObject plugin) {

		name = plugin.get("name").getAsString();
		// A JSON null owner leaves the field null; an absent key would throw NullPointerException.
		if(!plugin.get("owner").isJsonNull()) {
			owner = plugin.get("owner").getAsString();
		}
		// A URL that fails to parse is logged as a warning and leaves the field null, and
		// construction continues.
		try {
			if(!plugin.get("url").isJsonNull()) {
				url = new URI(plugin.get("url").getAsString()).toURL();
			}
		} catch(MalformedURLException | URISyntaxException e) {
			logger.warn(e);
		}
		shortDescription = plugin.get("short_description").getAsString();
		fullDescription = plugin.get("full_description").getAsString();
		access = plugin.get("access").getAsString();
		JsonArray activeOnlinePrices = plugin.get("active_online_prices").getAsJsonArray();
		// When several prices are active, the last one wins. When none is active, the id stays
		// null, and Stripe then sends that null as the checkout price.
		for(int i = 0; i < activeOnlinePrices.size(); i++) {
			JsonObject price = activeOnlinePrices.get(i).getAsJsonObject();
			if(price.get("is_active").getAsBoolean()) {
				activePriceStripeId = price.get("stripe_price_id").getAsString();
			}
		}
	}

	public String getName() {

		return name;
	}

	public String getOwner() {

		return owner;
	}

	public URL getUrl() {

		return url;
	}

	public String getShortDescription() {

		return shortDescription;
	}

	public String getFullDescription() {

		return fullDescription;
	}

	public String getAccess() {

		return access;
	}

	public String getActivePriceStripeId() {

		return activePriceStripeId;
	}
}
