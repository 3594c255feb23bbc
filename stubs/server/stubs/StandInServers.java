// Stand-in for the servers the SDK names, which can't be reached here: the ad service (http, port
// 80: server list, ping file, ad options, app wall), the SDK's common files (https, port 443) and
// the analytics beacon (https, port 8889). stubs/hosts points their names at 127.0.0.1. Answers
// are built from what the run sets below and from each request; the beacon records each hit.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServers {

	public static final String RES = "src/main/resources/com/renrilin/technologies/searchbox/res/";

	private static StandInServers instance;

	/** Networks of the ads served, per type (banner, interstitial, video), in order. */
	public final Map<String, List<String>> networks = new LinkedHashMap<String, List<String>>();
	public volatile String showLogic = "random";
	public volatile int refreshRate = 30;
	/** The status of the options and app wall answers; other than 200, the body is empty. */
	public volatile int status = 200;
	/** When set, the body of the options answer as given. */
	public volatile String optionsBody;
	/** Package names of the app-wall items. */
	public final List<String> appWall = new CopyOnWriteArrayList<String>();
	/** Each request to the ad service, as path?query. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Each hit the beacon received, form-decoded. */
	public final List<String> hits = new CopyOnWriteArrayList<String>();
	/** When set, the beacon drops each connection without an answer. */
	public volatile boolean beaconDown;
	/** When set, the common file of this name is cut off halfway, its connection dropped. */
	public volatile String cutShort;

	/** Starts the servers on their first call; each call resets what the run set. */
	public static synchronized StandInServers start() throws Exception {
		if (instance == null) {
			instance = new StandInServers();
			instance.listen();
		}
		instance.networks.clear();
		instance.networks.put("banner", new CopyOnWriteArrayList<String>());
		instance.networks.put("interstitial", new CopyOnWriteArrayList<String>());
		instance.networks.put("video", new CopyOnWriteArrayList<String>());
		instance.showLogic = "random";
		instance.refreshRate = 30;
		instance.status = 200;
		instance.optionsBody = null;
		instance.appWall.clear();
		instance.requests.clear();
		instance.hits.clear();
		instance.beaconDown = false;
		instance.cutShort = null;
		return instance;
	}

	private void listen() throws Exception {
		HttpServer ads = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		ads.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				adService(exchange);
			}
		});
		start(ads);

		SSLContext tls = SSLContext.getInstance("TLS");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/tls/server.p12")) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		tls.init(kmf.getKeyManagers(), null, null);

		HttpsServer files = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		files.setHttpsConfigurator(new HttpsConfigurator(tls));
		files.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(RES + new File(exchange.getRequestURI().getPath()).getName());
				if (file.getName().equals(cutShort)) {
					exchange.sendResponseHeaders(200, 0);
					exchange.getResponseBody().write(Files.readAllBytes(file.toPath()), 0, (int) file.length() / 2);
					exchange.getResponseBody().flush();
					throw new IOException("cut short");
				} else if (file.isFile()) {
					reply(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					reply(exchange, 404, new byte[0]);
				}
			}
		});
		start(files);

		HttpsServer beacon = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8889), 0);
		beacon.setHttpsConfigurator(new HttpsConfigurator(tls));
		beacon.createContext("/beacon", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				hits.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
						"UTF-8"));
				if (beaconDown) {
					throw new IOException("beacon down");
				}
				reply(exchange, 200, new byte[0]);
			}
		});
		start(beacon);
	}

	private static void start(HttpServer server) {
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private void adService(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path + "?" + query);
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		try {
			if (path.equals("/servers.json")) {
				reply(exchange, 200, "{\"servers\":[\"ads01.adhost.example\"]}");
			} else if (path.equals("/check.txt")) {
				reply(exchange, 200, "ok");
			} else if (path.equals("/icon.png")) {
				reply(exchange, 200, Files.readAllBytes(new File(RES + "placeholder.png").toPath()));
			} else if (status != 200) {
				reply(exchange, status, new byte[0]);
			} else if (path.equals("/options")) {
				reply(exchange, 200, optionsBody != null ? optionsBody : options(q));
			} else if (path.equals("/appwall")) {
				JSONArray items = new JSONArray();
				for (String pkg : appWall) {
					items.put(new JSONObject().put("title", "App " + pkg).put("icon", "http://ads01.adhost.example/icon.png")
							.put("link", "http://ads01.adhost.example/app/" + pkg).put("package", pkg)
							.put("tracking_pixels", new JSONArray()));
				}
				reply(exchange, 200, new JSONObject().put("items", items).toString());
			} else {
				reply(exchange, 200, "<html><body>" + path + "</body></html>");
			}
		} catch (Exception e) {
			reply(exchange, 500, String.valueOf(e));
		}
	}

	private String options(Map<String, String> q) throws Exception {
		String type = q.get("type");
		JSONArray ads = new JSONArray();
		for (String network : networks.get(type)) {
			String content;
			if ("video".equals(type)) {
				content = "<VAST version=\"2.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
						+ "<MediaFile type=\"video/mp4\"><![CDATA[http://ads01.adhost.example/" + network + ".mp4]]></MediaFile>"
						+ "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
			} else {
				content = "<html><body><a href=\"http://ads01.adhost.example/click/" + network + "\">" + network + " ad for "
						+ q.get("placement") + " " + q.get("size") + "</a></body></html>";
			}
			ads.put(new JSONObject().put("name", network).put("keys", new JSONArray().put(network + "_key"))
					.put("content", content));
		}
		return new JSONObject().put("show_logic", showLogic).put("refresh_rate", refreshRate)
				.put("refresh_rate_failed", refreshRate).put("disable_threshold", 0).put("enabled", true)
				.put("ads", ads).toString();
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html" : "application/json");
		reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
