/*
 * Wraps an authenticated JSON web API for licenses, plugins, p2 repository locations, payment
 * checks and a handbook link. login stores the account's client secret as a bearer token, and that
 * token is the only state the methods share. Each fetch method builds a GET request to
 * MARKETPLACE_URL plus a path and passes it to getAuthenticated, which adds the Authorization
 * header and hands the request to getData. The returned "data" object is then wrapped in a model
 * class. Any fetch made before login throws IllegalStateException.
 */
package com.pritevex.marketplace;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritevex.marketplace.model.Licenses;
import com.pritevex.marketplace.model.P2;
import com.pritevex.marketplace.model.Plugin;
import com.pritevex.marketplace.model.Plugins;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.AccessDeniedException;
import java.util.Date;
import java.util.List;

import net.openchrom.auth.IUserAccount;
import net.openchrom.auth.net.Network;
import net.openchrom.auth.net.Network.Request;

import org.apache.hc.core5.http.ContentType;
import org.osgi.framework.Version;

public final class PritevexMarketplace {
	/**
	 * Read once at class load and overridable with the pritevex.marketplace.url system property;
	 * it must end with a slash because paths are appended to it directly.
	 */
	public static final String MARKETPLACE_URL = System.getProperty("pritevex.marketplace.url", "https://marketplace.vendor.example/api/");
	/**
	 * Stays null until login, and isLoggedIn and every authenticated call test only this field.
	 */
	private String accessToken;

	public void login(IUserAccount userAccount) {

		// A null client secret leaves the client logged out, so later calls still throw
		// IllegalStateException.
		accessToken = userAccount.getClientSecret();
	}

	public boolean isLoggedIn() {

		if(accessToken != null) {
			return true;
		}
		return false;
	}

	public Licenses getLicenses() throws IOException {

		JsonObject data = getAuthenticated(Network.get().to(MARKETPLACE_URL + "licenses"));
		return new Licenses(data);
	}

	public Plugins getPlugins() throws IOException {

		JsonObject data = getAuthenticated(Network.get().to(MARKETPLACE_URL + "plugins"));
		return new Plugins(data);
	}

	public List<URI> getMyP2URIs() throws IOException {

		JsonObject data = getAuthenticated(Network.get().to(MARKETPLACE_URL + "p2/my"));
		P2 p2 = new P2(data);
		return p2.getMyURIs();
	}

	public Plugin getPlugin(int id) throws IOException {

		JsonObject data = getAuthenticated(Network.get().to(MARKETPLACE_URL + "plugins/" + String.valueOf(id)));
		// The plugin sits under a "plugin" key inside data; if that key is missing, get returns
		// null and this line throws NullPointerException.
		return new Plugin(data.get("plugin").getAsJsonObject());
	}

	/**
	 * Walks the "validity" array in server order and stops at the first entry whose version is
	 * JSON null (any version) or shares the installed major.minor. The result is whether that
	 * entry's expiry lies after the server time, so later entries are never consulted. For
	 * example, with installed 2.3.1 and entries for "2.2" then "2.3.0", the second entry decides.
	 * If no entry applies, the result is false.
	 */
	public boolean verifyPayment(int pluginId, Version installedVersion) throws IOException {

		installedVersion = Common.removeQualifier(installedVersion);
		Request verifyPayment = Network.get().to(MARKETPLACE_URL + "licenses/verify-payment/" + String.valueOf(pluginId));
		JsonObject data = getAuthenticated(verifyPayment);
		// Expiry is judged against the server's reported time rather than the local clock.
		Date serverTime = Common.parseDate(data.get("server-time").getAsString());
		JsonArray validityArray = data.get("validity").getAsJsonArray();
		for(int i = 0; i < validityArray.size(); i++) {
			JsonObject validity = validityArray.get(i).getAsJsonObject();
			Date expirationDate = Common.parseDate(validity.get("expired_date").getAsString());
			JsonElement version = validity.get("version");
			if(version.isJsonNull()) {
				return expirationDate.after(serverTime);
			}
			Version licensedVersion = Version.parseVersion(version.getAsString());
			if(compatible(installedVersion, licensedVersion)) {
				return expirationDate.after(serverTime);
			}
		}
		return false;
	}

	/**
	 * Only major and minor are compared, so 2.3.5 matches 2.3.0 but 2.4.0 does not.
	 */
	private boolean compatible(Version installedVersion, Version licensedVersion) {

		if(installedVersion.getMajor() == licensedVersion.getMajor() && installedVersion.getMinor() == licensedVersion.getMinor()) {
			return true;
		}
		return false;
	}

	public URL getHandbookURL() throws IOException, URISyntaxException {

		JsonObject data = getAuthenticated(Network.get().to(MARKETPLACE_URL + "media/handbook"));
		return new URI(data.get("url").getAsString()).toURL();
	}

	private JsonObject getAuthenticated(Request request) throws IOException {

		if(accessToken == null) {
			throw new IllegalStateException("not logged in");
		}
		return getData(authenticateRequest(request));
	}

	/**
	 * Public so that callers such as Stripe can authenticate their own requests, including POSTs;
	 * it adds the header to the same request object and returns it.
	 */
	public Request authenticateRequest(Request request) {

		if(accessToken == null) {
			throw new IllegalStateException("not logged in");
		}
		request.addHeader("Authorization", "Bearer " + accessToken);
		return request;
	}

	/**
	 * Static and needs no token. The success test uses the "code" field inside the parsed body:
	 * 200 goes on, 403 becomes AccessDeniedException, and any other code becomes an IOException
	 * built from the body's "Status" and "StatusText". A body that is not a JSON object fails the
	 * cast with ClassCastException.
	 */
	public static JsonObject getData(Request request) throws IOException {

		request.addHeader("Content-type", String.valueOf(ContentType.APPLICATION_JSON));
		JsonObject jsonResponse = (JsonObject)JsonParser.parseString(request.request());
		if(jsonResponse.get("code").getAsInt() != HttpURLConnection.HTTP_OK) {
			if(jsonResponse.get("code").getAsInt() == HttpURLConnection.HTTP_FORBIDDEN) {
				// AccessDeniedException is an IOException, so callers can catch it first to tell a
				// refused license apart from other failures.
				throw new AccessDeniedException("No valid license.");
			} else {
				throw new IOException("Failed to contact server: " + jsonResponse.get("Status").getAsInt() + " " + jsonResponse.get("StatusText").getAsString() + " [" + request.getRequestUri() + "]");
			}
		}
		if(jsonResponse.has("data")) {
			return jsonResponse.get("data").getAsJsonObject();
		} else {
			throw new IOException("Unexpected data was returned from " + request.getRequestUri() + ": " + jsonResponse);
		}
	}
}
