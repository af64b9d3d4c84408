/*
 * JUnit tests of PritevexMarketplace and Stripe against the local server that StandIn launches.
 * Before each test the instance logs in with alice-token, and each test checks one call's parsed
 * result or the exception it throws. Expected names, ids, URLs and counts are the data that server
 * returns for that token.
 */
package com.pritevex.marketplace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pritevex.marketplace.model.Extension;
import com.pritevex.marketplace.model.License;
import com.pritevex.marketplace.model.Licenses;
import com.pritevex.marketplace.model.P2;
import com.pritevex.marketplace.model.Plugin;

import java.io.IOException;
import java.net.URI;
import java.nio.file.AccessDeniedException;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

class MarketplaceTest {

	/**
	 * JUnit creates a fresh test object for each test method, so each test gets its own
	 * marketplace.
	 */
	private PritevexMarketplace marketplace = new PritevexMarketplace();

	@BeforeAll
	static void startServer() throws Exception {

		StandIn.startServer();
	}

	@BeforeEach
	void login() {

		marketplace.login(() -> "alice-token");
	}

	@Test
	void signIn() throws IOException {

		PritevexMarketplace anonymous = new PritevexMarketplace();
		assertFalse(anonymous.isLoggedIn());
		// Without a login, getPlugins throws IllegalStateException.
		assertThrows(IllegalStateException.class, anonymous::getPlugins);
		// An unknown token still counts as logged in locally. The server rejects it only when a
		// request is made, and that shows up as an IOException whose message starts with the HTTP
		// status.
		anonymous.login(() -> "unknown-token");
		assertTrue(anonymous.isLoggedIn());
		IOException exception = assertThrows(IOException.class, anonymous::getLicenses);
		assertTrue(exception.getMessage().startsWith("Failed to contact server: 401 Unauthorized"));
	}

	@Test
	void licenses() throws IOException {

		Licenses licenses = marketplace.getLicenses();
		assertEquals(2, licenses.getLicenses().size());
		// getLicense looks a license up by its id and returns null for an id that is not there, as
		// id 3 shows.
		License valid = licenses.getLicense(1);
		assertEquals("Spectra Pro", valid.getPluginName());
		assertFalse(valid.hasExpired());
		Extension extension = valid.getExtensions().iterator().next();
		assertEquals("com.pritevex.plugin.spectra", extension.getUnitName());
		assertEquals(URI.create(StandIn.URL + "/p2/spectra"), extension.getUri());
		License expired = licenses.getLicense(2);
		assertEquals("Batch Reports", expired.getPluginName());
		assertTrue(expired.hasExpired());
		// The expired license comes with an empty extension collection, not null.
		assertTrue(expired.getExtensions().isEmpty());
		assertNull(licenses.getLicense(3));
	}

	@Test
	void plugins() throws IOException {

		List<String> names = marketplace.getPlugins().getPlugins().stream().map(Plugin::getName).toList();
		assertEquals(List.of("Spectra Pro", "Batch Reports", "Open Converter"), names);
	}

	@Test
	void plugin() throws IOException {

		Plugin plugin = marketplace.getPlugin(1);
		assertEquals("Spectra Pro", plugin.getName());
		assertEquals("Lab Tools Ltd", plugin.getOwner());
		assertEquals(StandIn.URL + "/plugins/spectra", plugin.getUrl().toString());
		assertEquals("price_spectra", plugin.getActivePriceStripeId());
		// Plugin 2 has no owner and no URL, and both getters return null rather than failing.
		Plugin anonymous = marketplace.getPlugin(2);
		assertNull(anonymous.getOwner());
		assertNull(anonymous.getUrl());
		// An unknown plugin id becomes an IOException that carries the 404 status.
		IOException exception = assertThrows(IOException.class, () -> marketplace.getPlugin(99));
		assertTrue(exception.getMessage().contains("404 Not Found"));
	}

	@Test
	void myP2URIs() throws IOException {

		// The expected site uses this bundle's version without its qualifier, so version
		// 1.2.0.qualifier gives /p2/1.2.0; that lookup needs the OSGi framework started.
		Version version = FrameworkUtil.getBundle(P2.class).getVersion();
		String site = StandIn.URL + "/p2/" + version.getMajor() + "." + version.getMinor() + "." + version.getMicro();
		assertEquals(List.of(URI.create(site + "/spectra"), URI.create(site + "/reports")), marketplace.getMyP2URIs());
	}

	@Test
	void verifyPaymentRefused() {

		// A refused payment is reported as AccessDeniedException, not as a false result.
		assertThrows(AccessDeniedException.class, () -> marketplace.verifyPayment(1, Version.parseVersion("1.2.0.qualifier")));
	}

	@Test
	void handbook() throws Exception {

		assertEquals(StandIn.URL + "/media/handbook.pdf", marketplace.getHandbookURL().toString());
	}

	@Test
	void checkout() throws IOException {

		// Plugin 2 gets a checkout URL under /checkout/, while plugin 3 gets null.
		assertTrue(Stripe.getCheckoutURL(marketplace, marketplace.getPlugin(2)).toString().startsWith(StandIn.URL + "/checkout/"));
		assertNull(Stripe.getCheckoutURL(marketplace, marketplace.getPlugin(3)));
	}
}
