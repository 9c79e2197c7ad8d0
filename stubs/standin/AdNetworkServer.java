/*
 * Stand-in for the ad network's install-tracking server (api.adnetwork.example), which belongs to
 * the ad network and can't be had. It answers the install tracker's calls on this machine (the
 * hosts file stubs/hosts maps the name to 127.0.0.1) and keeps the reports it receives.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdNetworkServer {

	/** Each install report posted to v2/api.php, as its form fields. */
	public static final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private static HttpServer server;

	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v2/api.php", exchange -> {
			Map<String, String> form = parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
			boolean ok = "setapptracking".equals(form.get("action")) && form.get("APIKEY") != null
					&& form.get("imei") != null;
			if (ok) {
				synchronized (reports) {
					reports.add(form);
				}
			}
			reply(exchange, ok ? "1" : "0");
		});
		// The caller's address as this server sees it.
		server.createContext("/sendip.php", exchange ->
				reply(exchange, exchange.getRemoteAddress().getAddress().getHostAddress()));
		// No address database here: a country is known for no address, so the answer is empty.
		server.createContext("/v2/api/api.php", exchange -> reply(exchange, ""));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static Map<String, String> parse(String query) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
