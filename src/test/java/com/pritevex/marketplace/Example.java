/*
 * The calls run in a fixed order: the framework and its system properties are set up first, login
 * comes before every marketplace query, and the socket client is started, given its listener and
 * connected before it reports use.
 */
package com.pritevex.marketplace;

import com.pritevex.marketplace.model.License;
import com.pritevex.marketplace.model.Plugin;

import java.nio.file.AccessDeniedException;
import java.util.Arrays;

import net.openchrom.auth.IUserAccount;

import org.osgi.framework.Version;

/*
 * The library's example, run against the stand-in server: signs in with a token, runs each job once and prints its result,
 * then reports use of the plugin and prints each new-usage event until Enter is pressed.
 * Arguments: token, plugin id.
 */
public class Example {

	public static void main(String[] args) throws Exception {

		StandIn.startFramework();
		// IUserAccount has the single method getClientSecret, so a lambda returning the token
		// argument is enough.
		IUserAccount account = () -> args[0];
		// Throws if the second argument is missing or not an integer.
		int pluginId = Integer.parseInt(args[1]);
		PritevexMarketplace marketplace = new PritevexMarketplace();
		marketplace.login(account);
		for(License license : marketplace.getLicenses().getLicenses()) {
			System.out.println("Licence: " + license.getPluginName() + " " + license.getPluginVersionName() + ", expires " + license.getExpirationDate() + (license.hasExpired() ? " (expired)" : ""));
		}
		for(Plugin plugin : marketplace.getPlugins().getPlugins()) {
			System.out.println("Plugin: " + plugin.getName() + ": " + plugin.getShortDescription());
		}
		Plugin plugin = marketplace.getPlugin(pluginId);
		System.out.println("Plugin " + pluginId + ": " + plugin.getName() + " by " + plugin.getOwner() + ", " + plugin.getUrl() + ", " + plugin.getAccess() + ", price " + plugin.getActivePriceStripeId() + ": " + plugin.getFullDescription());
		System.out.println("My p2 update sites: " + marketplace.getMyP2URIs());
		System.out.println("Handbook: " + marketplace.getHandbookURL());
		System.out.println("Checkout: " + Stripe.getCheckoutURL(marketplace, plugin));
		// verifyPayment reports a refusal as AccessDeniedException, so the refusal is caught and
		// printed instead of ending the run.
		try {
			System.out.println("Payment verified: " + marketplace.verifyPayment(pluginId, new Version(1, 0, 0)));
		} catch(AccessDeniedException e) {
			System.out.println("Payment verified: no, " + e.getMessage());
		}
		SimultaneousClient client = SimultaneousClient.getInstance(account);
		client.start();
		// Each new-usage event arrives as an Object array and is printed element by element.
		client.registerEvent(usage -> System.out.println("new-usage: " + Arrays.toString(usage)));
		client.connect();
		client.startUsingPlugin(pluginId);
		System.out.println("Reporting use of plugin " + pluginId + ". Press Enter to end.");
		// Blocks until a line is typed; System.exit then ends the JVM whatever threads the client
		// has started.
		System.in.read();
		System.exit(0);
	}
}
