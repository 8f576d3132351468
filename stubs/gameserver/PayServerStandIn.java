/*
 * Stand-in for the game's pay server, which is not rebuilt: a small HTTP server on 127.0.0.1
 * answering GET /interface/googleplay/callback.php with 200 when sinature and sinedData are both
 * there and decode from base64 to non-empty text, else 400. It keeps the last query.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class PayServerStandIn implements HttpHandler {
	private final HttpServer server;
	private volatile Map<String, String> lastQuery = null;

	/** Starts the server on a free port of 127.0.0.1. */
	public PayServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/interface/googleplay/callback.php", this);
		server.start();
	}

	/** The part of the callback address before /interface/…. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The last callback's query parameters, as sent; null before the first. */
	public Map<String, String> lastQuery() {
		return lastQuery;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		lastQuery = query;
		boolean valid = "GET".equals(exchange.getRequestMethod())
				&& decodesToText(query.get("sinature")) && decodesToText(query.get("sinedData"));
		exchange.sendResponseHeaders(valid ? 200 : 400, -1);
		exchange.close();
	}

	private static boolean decodesToText(String value) {
		try {
			return value != null && Base64.getDecoder().decode(value).length > 0;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
