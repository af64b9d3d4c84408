/*
 * Checks that sessions of the same user see each other's plugin use. A raw Socket.IO socket logged
 * in as bob-token acts as the other machine, and SimultaneousClient acts as this one. Each wait
 * lasts at most 20 seconds, so a missing event makes poll return null and fails the test instead
 * of hanging.
 */
package com.pritevex.marketplace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import io.socket.client.IO;
import io.socket.client.IO.Options;
import io.socket.client.Socket;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.openchrom.auth.id.OperatingSystemHardwareInformation;

import org.junit.jupiter.api.Test;

class SimultaneousClientTest {

	@Test
	void simultaneousUse() throws Exception {

		StandIn.startServer();
		BlockingQueue<Object[]> secondReceived = new LinkedBlockingQueue<>();
		Socket second = IO.socket(URI.create(StandIn.URL), Options.builder().setAuth(Map.of("Authorization", "Bearer bob-token")).build());
		second.on("welcome", secondReceived::add);
		second.on("new-usage", secondReceived::add);
		second.connect();
		// Waiting for the welcome message ensures the second socket is connected before the client
		// reports use.
		assertInstanceOf(String.class, secondReceived.poll(20, TimeUnit.SECONDS)[0]);
		BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
		SimultaneousClient client = SimultaneousClient.getInstance(() -> "bob-token");
		client.start();
		client.registerEvent(received::add);
		client.connect();
		client.startUsingPlugin(3);
		// The client's report reaches the other socket as new-usage, carrying the plugin id and
		// this machine's hash.
		assertArrayEquals(new Object[]{3, OperatingSystemHardwareInformation.getHash()}, secondReceived.poll(20, TimeUnit.SECONDS));
		second.emit("plugin-usage", 2);
		// A plugin-usage sent from the other socket must reach the client's listener with the
		// plugin id as its first element.
		assertEquals(2, received.poll(20, TimeUnit.SECONDS)[0]);
		second.close();
	}
}
