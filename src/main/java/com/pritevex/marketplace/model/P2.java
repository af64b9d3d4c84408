/*
 * Turns the "p2_repos" strings into URIs. Each {VERSION} placeholder is replaced with this
 * bundle's version after Common.removeQualifier has processed it. Entries that are still not valid
 * URIs are logged and skipped, so the list can be shorter than the array.
 */
package com.pritevex.marketplace.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pritevex.marketplace.Common;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.chemclipse.logging.core.Logger;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

public class P2 {

	private static final Logger logger = Logger.getLogger(P2.class);
	private List<URI> uriList = new ArrayList<>();

	public P2(JsonObject data) {

		JsonArray items = data.get("p2_repos").getAsJsonArray();
		// Requires the class to be loaded by an OSGi framework; otherwise getBundle returns null
		// and this line throws.
		Version bundleVersion = FrameworkUtil.getBundle(P2.class).getVersion();
		String stringVersion = Common.removeQualifier(bundleVersion).toString();
		for(int i = 0; i < items.size(); i++) {
			String item = items.get(i).getAsString();
			// String.replace swaps every occurrence of the placeholder, not just the first.
			item = item.replace("{VERSION}", stringVersion);
			try {
				uriList.add(new URI(item));
			} catch(URISyntaxException e) {
				logger.error("Invalid uri:" + item);
			}
		}
	}

	public List<URI> getMyURIs() {

		return Collections.unmodifiableList(uriList);
	}
}
