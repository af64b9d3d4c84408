/*
 * Keeps one process-wide Socket.IO connection to a backend, authenticated with the account's
 * bearer token plus a hardware hash sent as the OSHI query parameter. getInstance builds the
 * socket only on its first call; later calls return the same instance and ignore their account.
 * start and registerEvent attach listeners, and connect opens the connection. Attaching listeners
 * before connect lets them receive events sent right after connecting. startUsingPlugin reports a
 * plugin id on the plugin-usage topic.
 */
package com.pritevex.marketplace;

import io.socket.client.IO;
import io.socket.client.IO.Options;
import io.socket.client.Socket;
import io.socket.emitter.Emitter.Listener;

import java.net.URI;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import net.openchrom.auth.IUserAccount;
import net.openchrom.auth.id.OperatingSystemHardwareInformation;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.eclipse.chemclipse.logging.core.Logger;

public final class SimultaneousClient {

	private static final Logger logger = Logger.getLogger(SimultaneousClient.class);
	/**
	 * Read at class load and overridable with the pritevex.backend.url system property.
	 */
	private static URI uri = URI.create(System.getProperty("pritevex.backend.url", "https://backend.vendor.example"));
	/**
	 * Shared by every instance method; until getInstance has run it is null, and those methods
	 * throw NullPointerException.
	 */
	private static Socket socket;
	private static String OSHI = "";
	private String TOPIC_NEW_USAGE = "new-usage";
	private String TOPIC_PLUGIN_USAGE = "plugin-usage";
	private String TOPIC_WELCOME = "welcome";
	private String TOPIC_CONNECT_ERROR = "connect_error";

	private static SimultaneousClient instance = null;

	private SimultaneousClient() {

	}

	/**
	 * The account is read only on the first call, so every later caller shares the socket
	 * authenticated as that first account.
	 */
	public static SimultaneousClient getInstance(IUserAccount userAccount) {

		if(instance == null) {
			instance = new SimultaneousClient();
			OSHI = OperatingSystemHardwareInformation.getHash();
			Dispatcher dispatcher = new Dispatcher();
			// One client with a one-minute read timeout serves both the polling transport
			// (callFactory) and the websocket transport.
			OkHttpClient okHttpClient = new OkHttpClient.Builder().dispatcher(dispatcher).readTimeout(1, TimeUnit.MINUTES).build();
			String token = userAccount.getClientSecret();
			Options options = Options.builder().setAuth(Collections.singletonMap("Authorization", "Bearer " + token)).setQuery("OSHI=" + OSHI).build();
			options.callFactory = okHttpClient;
			options.webSocketFactory = okHttpClient;
			socket = IO.socket(uri, options);
		}
		return instance;
	}

	public void start() {

		registerEvents();
	}

	/**
	 * Logs string payloads of the welcome, connect_error and connect events and ignores empty or
	 * non-string payloads. Each call adds another set of listeners, so calling start twice logs
	 * each event twice.
	 */
	private void registerEvents() {

		socket.on(TOPIC_WELCOME, args -> {
			if(args.length > 0 && args[0] instanceof String) {
				String info = (String)args[0];
				logger.info(info);
			}
		});
		socket.on(TOPIC_CONNECT_ERROR, args -> {
			if(args.length > 0 && args[0] instanceof String) {
				String error = (String)args[0];
				logger.error(error);
			}
		});
		socket.on(Socket.EVENT_CONNECT, args -> {
			if(args.length > 0 && args[0] instanceof String) {
				String info = (String)args[0];
				logger.info(info);
			}
		});
	}

	/**
	 * Each call adds another listener for "new-usage" and does not replace earlier ones.
	 */
	public void registerEvent(Listener onNewUsage) {

		socket.on(TOPIC_NEW_USAGE, onNewUsage);
	}

	public void connect() {

		socket.connect();
	}

	public void startUsingPlugin(int pluginId) {

		socket.emit(TOPIC_PLUGIN_USAGE, pluginId);
	}
}
