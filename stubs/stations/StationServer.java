// Stand-in for the weather stations' own web servers, which can't be reached here: an HTTP server on
// 127.0.0.1 that answers each full URL with the body registered for it, and 404 for any other.
// start() points the JVM's HTTP proxy setting at it, so the app's unchanged requests come here.
package stations;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StationServer {

	private final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	private HttpServer server;

	public void register(String url, byte[] body) {
		bodies.put(url, body);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A request through a proxy names the full URL in its request line.
		server.createContext("/", exchange -> {
			byte[] body = bodies.get(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if(body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}
}
