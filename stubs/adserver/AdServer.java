package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the JSON ad server (GET /rest/action/ad?adtype=...): answers the ad of the asked
 * type from ads.properties beside this file, with "{base}" replaced by this server's address,
 * serves the placeholder image ad.png and prints each request, track and click hits among them.
 * Run from the project's root: java stubs/adserver/AdServer.java [port]
 */
public class AdServer {
	
	private static final Path DIR = Paths.get("stubs", "adserver");
	
	private final Properties ads = new Properties();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;
	
	public static void main(String[] args) throws IOException {
		AdServer adServer = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Ad server at " + adServer.getUrl());
	}
	
	public AdServer(int port) throws IOException {
		try (InputStream in = Files.newInputStream(DIR.resolve("ads.properties"))) {
			ads.load(in);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}
	
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
	
	/**
	 * Each request as path?query, oldest first.
	 */
	public List<String> getRequests() {
		return requests;
	}
	
	public void stop() {
		server.stop(0);
	}
	
	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String request = query == null ? path : path + "?" + query;
		requests.add(request);
		System.out.println("ad server: " + request);
		
		int status = 200;
		String contentType = "text/plain";
		byte[] body = new byte[0];
		if (path.equals("/rest/action/ad")) {
			String ad = ads.getProperty(parameter(query, "adtype"));
			contentType = "application/json";
			if (ad == null) {
				status = 404;
				ad = "{\"error\":\"no ad\"}";
			}
			body = ad.replace("{base}", getUrl()).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/ad.png")) {
			contentType = "image/png";
			body = Files.readAllBytes(DIR.resolve("ad.png"));
		} else if (!path.equals("/track") && !path.equals("/click")) {
			status = 404;
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
	
	private static String parameter(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}
}
