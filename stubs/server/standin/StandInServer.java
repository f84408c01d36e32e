// Stand-in for the launcher's outside HTTP servers (classify, update check, file download, ...), which cannot be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One JDK HTTP server on an ephemeral loopback port. The program reaches it as its HTTP proxy
 * (useAsProxy), so it sees the absolute URLs the code names and dispatches them by path prefix,
 * or by "host/path" prefix where two servers share a path. Data files are read from stubs/data/
 * (system property standin.data), relative to the working directory.
 *
 * Run alone: java standin.StandInServer  (prints the port; stop with Ctrl-C).
 */
public class StandInServer {
	public static final File DATA = new File(System.getProperty("standin.data", "stubs/data"));

	private final HttpServer server;
	private final Map<String, HttpHandler> handlers = new LinkedHashMap<String, HttpHandler>();

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				dispatch(ex);
			}
		});
	}

	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		s.register("/classify/", new ClassifyHandler());
		s.register("/rui/update", new UpdateHandler());
		s.register("/files/", new FileHandler());
		s.register("/theme/", new ThemeHandler(DATA)); s.register("/feedback/", new FeedbackHandler());
		s.register("weather-search.example/client/", new WeatherHandler(DATA));
		s.register("recommend.example/recommend/", new RecommendHandler(DATA));
		s.server.start();
		return s;
	}

	/** Adds (or replaces) the handler for a path prefix ("/x/") or a host and path prefix ("host.example/x/"). */
	public synchronized void register(String prefix, HttpHandler handler) {
		handlers.put(prefix, handler);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Makes this server the JVM's HTTP proxy, for every host. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.clearProperty("http.nonProxyHosts");
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') >= 0)
					host = host.substring(0, host.indexOf(':'));
			}
			String path = uri.getPath();
			String hostPath = host + path;
			HttpHandler best = null;
			int bestLength = -1;
			synchronized (this) {
				for (Map.Entry<String, HttpHandler> e : handlers.entrySet()) {
					String p = e.getKey();
					if ((path.startsWith(p) || hostPath.startsWith(p)) && p.length() > bestLength) {
						best = e.getValue();
						bestLength = p.length();
					}
				}
			}
			if (best == null)
				send(ex, 404, "text/plain", "no stand-in for " + hostPath);
			else
				best.handle(ex);
		} finally {
			ex.close();
		}
	}

	/** The query of the request plus, for a form POST, its body. */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), map);
		if ("POST".equals(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			parse(new String(bos.toByteArray(), StandardCharsets.UTF_8), map);
		}
		return map;
	}

	private static void parse(String s, Map<String, String> map) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	public static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		sendBytes(ex, code, contentType + "; charset=utf-8", bytes);
	}

	/** The bytes as the answer, with their Content-Length. */
	public static void sendBytes(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** A JSON string literal. */
	public static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start();
		System.out.println("stand-in server on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}
}
