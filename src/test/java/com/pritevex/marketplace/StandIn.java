package com.pritevex.marketplace;

import com.pritevex.marketplace.model.P2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/*
 * What the tests and the example run in: the settings that point at the stand-in server, the OSGi framework
 * that answers this bundle and, for the tests, the stand-in server itself.
 */
public class StandIn {

	public static final String URL = "http://localhost:8787";
	private static Process server;

	public static void startFramework() throws BundleException {

		// Set on every call, before the bundle check, so they hold even when a framework already
		// runs.
		System.setProperty("pritevex.marketplace.url", URL + "/api/");
		System.setProperty("pritevex.backend.url", URL);
		// A null bundle means no framework answers this class yet, so a framework is initialised
		// only then.
		if(FrameworkUtil.getBundle(P2.class) == null) {
			// The cache under target is wiped only on the framework's first init.
			Atomos.newAtomos().newFramework(Map.of("org.osgi.framework.storage", "target/osgi-cache", "org.osgi.framework.storage.clean", "onFirstInit")).init();
		}
	}

	public static synchronized void startServer() throws Exception {

		startFramework();
		// The synchronized method and the null check start the node process at most once per JVM.
		if(server == null) {
			server = new ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true).start();
			// Stops the node process when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// Blocks until the server prints its first line. End of stream means node exited
			// before starting.
			if(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine() == null) {
				throw new IOException("The stand-in server did not start.");
			}
		}
	}
}
