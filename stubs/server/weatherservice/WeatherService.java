/*
 * Stand-in for the weather service that the app talks to: a small HTTP and HTTPS server on this
 * machine (127.0.0.1:80 and :443) that every host the app names is pointed at by stubs/server/hosts.
 * It routes on the path after the service prefix (/online, /api, /portal, /service), whatever the
 * host, keeps its state in memory and reads what only a real weather service has from the data
 * files beside it. Started once per JVM by the tests and the start class.
 */
package weatherservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public final class WeatherService {

	/** The folder of the data files. */
	public static final File DATA = new File("stubs/server/data");

	/** One request as a route sees it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Matcher match;
		public final String body;
		private final HttpExchange exchange;
		private final List<String[]> params = new ArrayList<String[]>();

		Request(HttpExchange exchange, String path, Matcher match) throws IOException {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			this.path = path;
			this.match = match;
			this.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					params.add(new String[] { decode(name), decode(value) });
				}
			}
		}

		/** The header's value, or null when it is absent or empty. */
		public String header(String name) {
			String value = exchange.getRequestHeaders().getFirst(name);
			return value == null || value.isEmpty() ? null : value;
		}

		/** The first query parameter of that name, or null. */
		public String param(String name) {
			for (String[] pair : params) {
				if (pair[0].equals(name)) {
					return pair[1];
				}
			}
			return null;
		}

		/** Every value of a repeated query parameter, in order. */
		public List<String> params(String name) {
			List<String> values = new ArrayList<String>();
			for (String[] pair : params) {
				if (pair[0].equals(name)) {
					values.add(pair[1]);
				}
			}
			return values;
		}
	}

	/** What a route answers. */
	public static final class Answer {
		final int status;
		final String type;
		final byte[] body;
		final List<String[]> headers = new ArrayList<String[]>();
		/** Whether the connection drops halfway through the body. */
		boolean cut;

		public Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public Answer header(String name, String value) {
			headers.add(new String[] { name, value });
			return this;
		}
	}

	public interface Route {
		Answer handle(Request request) throws Exception;
	}

	private static final class Entry {
		final String method;
		final Pattern path;
		final Route route;

		Entry(String method, Pattern path, Route route) {
			this.method = method;
			this.path = path;
			this.route = route;
		}
	}

	private static final List<Entry> ROUTES = new ArrayList<Entry>();
	private static boolean started;
	private static volatile boolean down;
	private static volatile boolean tlsOnly;

	private WeatherService() {
	}

	/**
	 * Starts the server once; later calls do nothing. A port that is already bound (an earlier
	 * start in this JVM under another class loader) is taken to be this server.
	 */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		Accounts.register();
		AlertSettings.register();
		Push.register();
		MapLayers.register();
		News.register();
		Locations.register();
		Geocoder.register();
		Alerts.register();
		Weather.register();
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", WeatherService::serve);
				server.setExecutor(Executors.newFixedThreadPool(4, r -> {
					Thread thread = new Thread(r, "weather-service");
					thread.setDaemon(true);
					return thread;
				}));
				server.start();
			}
		} catch (BindException e) {
			// Already serving in this JVM.
		}
	}

	/** The operator's call: takes the service off the network, or puts it back. */
	public static void outage(boolean on) {
		down = on;
	}

	/** The operator's call: drops every plain HTTP request, or takes them again. */
	public static void tlsOnly(boolean on) {
		tlsOnly = on;
	}

	/** Adds a route; the pattern must match the whole path after the service prefix. */
	static void route(String method, String path, Route route) {
		ROUTES.add(new Entry(method, Pattern.compile(path), route));
	}

	public static Answer json(Object json) {
		return new Answer(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	public static Answer status(int status) {
		return new Answer(status, null, new byte[0]);
	}

	/** The great-circle distance between two points, in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	public static String readData(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		if (down || tlsOnly && !(exchange instanceof HttpsExchange)) {
			// Drops the connection unanswered.
			exchange.close();
			return;
		}
		Answer answer;
		try {
			answer = dispatch(exchange);
		} catch (Exception e) {
			e.printStackTrace();
			answer = status(500);
		}
		for (String[] header : answer.headers) {
			exchange.getResponseHeaders().add(header[0], header[1]);
		}
		if (answer.type != null) {
			exchange.getResponseHeaders().set("Content-Type", answer.type);
		}
		if (answer.cut) {
			// Half the body in chunks, then the connection drops before the last chunk.
			exchange.sendResponseHeaders(answer.status, 0);
			exchange.getResponseBody().write(answer.body, 0, answer.body.length / 2);
			exchange.getResponseBody().flush();
			throw new IOException("cut off");
		}
		exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer.body);
		out.close();
	}

	private static Answer dispatch(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/(online|api|portal|service)(?=/rest/)", "");
		for (Entry entry : ROUTES) {
			Matcher match = entry.path.matcher(path);
			if (match.matches() && entry.method.equals(exchange.getRequestMethod())) {
				return entry.route.handle(new Request(exchange, path, match));
			}
		}
		return status(404);
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream("stubs/server/stub.p12");
		keys.load(in, password);
		in.close();
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
