/*
 * Stand-in for the host's network helper, which cannot be had here: only the members this library calls.
 * Sends for real with java.net.http; request() returns the body whatever the HTTP status.
 */
package net.openchrom.auth.net;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;

public class Network {

	private static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	public static Request get() {

		return new Request("GET");
	}

	public static Request post() {

		return new Request("POST");
	}

	public static class Request {

		private HttpRequest.Builder builder = HttpRequest.newBuilder();
		private String method;
		private String body;
		private URI uri;

		private Request(String method) {

			this.method = method;
		}

		public Request to(String url) {

			uri = URI.create(url);
			return this;
		}

		public void addHeader(String name, String value) {

			builder.header(name, value);
		}

		public void body(String body) {

			this.body = body;
		}

		public String request() throws IOException {

			HttpRequest request = builder.uri(uri).method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body)).build();
			try {
				return client.send(request, BodyHandlers.ofString()).body();
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException(e);
			}
		}

		public URI getRequestUri() {

			return uri;
		}
	}
}
