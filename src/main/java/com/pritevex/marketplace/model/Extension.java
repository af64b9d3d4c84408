/*
 * Pairs an installable unit's name with the URI of the repository holding it; neither changes
 * after construction.
 */
package com.pritevex.marketplace.model;

import java.net.URI;

public class Extension {

	private String unitName;
	private URI uri;

	public Extension(String unitName, URI uri) {

		this.unitName = unitName;
		this.uri = uri;
	}

	public String getUnitName() {

		return unitName;
	}

	public URI getUri() {

		return uri;
	}
}
