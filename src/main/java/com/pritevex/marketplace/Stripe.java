/*
 * Asks the marketplace to open a Stripe checkout for one unit of a plugin's active price and
 * returns the checkout page URL. The request is a POST authenticated through the marketplace. Its
 * reply is parsed directly rather than through getData, so the reply's code field is never
 * checked.
 */
package com.pritevex.marketplace;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritevex.marketplace.model.Plugin;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openchrom.auth.net.Network;
import net.openchrom.auth.net.Network.Request;

import org.eclipse.chemclipse.logging.core.Logger;

public class Stripe {

	private static final Logger logger = Logger.getLogger(Stripe.class);
	private static final String STRIPE_CHECKOUT = "licenses/stripe-checkout";

	/**
	 * Throws IllegalStateException when the marketplace is not logged in. It returns null, after
	 * logging the reply, when data.checkout_url is missing or does not form a URL.
	 */
	public static URL getCheckoutURL(PritevexMarketplace marketplace, Plugin plugin) throws IOException {

		Request stripeCheckout = Network.post().to(PritevexMarketplace.MARKETPLACE_URL + STRIPE_CHECKOUT);
		stripeCheckout = marketplace.authenticateRequest(stripeCheckout);
		List<Object> list = new ArrayList<>();
		Map<String, Object> field = new HashMap<>();
		field.put("price", plugin.getActivePriceStripeId());
		field.put("quantity", 1);
		list.add(field);
		Map<String, Object> fields = new HashMap<>();
		// Serializes to a body like {"items":[{"price":"<price id>","quantity":1}]}.
		fields.put("items", list.toArray());
		Gson gson = new Gson();
		stripeCheckout.body(gson.toJson(fields));
		// This parse sits outside the try, so a reply that is not a JSON object throws instead of
		// returning null.
		JsonObject jsonResponse = (JsonObject)JsonParser.parseString(stripeCheckout.request());
		try {
			String checkoutUrl = jsonResponse.get("data").getAsJsonObject().get("checkout_url").getAsString();
			return new URI(checkoutUrl).toURL();
		} catch(Exception e) {
			logger.error(jsonResponse.toString());
			return null;
		}
	}
}
