// Stand-in for the weather feed server, which can't be reached here: an HTTP server on loopback that
// answers the app's own feed address (req_url, reached through this JVM's proxy settings) with the XML
// that MsnRssWeatherParser reads, built from a data file of one city a row (cities.txt beside this
// folder). A location code that the file doesn't hold gets 404.
package weatherfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class FeedServer {
	public static final Path DEFAULT_DATA = Path.of("stubs/feed/cities.txt");
	private static final String[] FORECAST_FIELDS = {"low", "high", "jpskycode", "skytextday", "shortday", "precip", "date"};

	private final Map<String, String[]> cities = new HashMap<String, String[]>();
	private final HttpServer server;

	/**
	 * Reads the data file, starts on a free loopback port and points this JVM's HTTP proxy at it.
	 */
	public FeedServer(Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] row = line.split("\\|");
			cities.put(row[0], row);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String[] row = cities.get(locationCode(exchange.getRequestURI().getRawQuery()));
		byte[] body = row == null ? new byte[0] : feed(row).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(row == null ? 404 : 200, row == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The code in the query's wealocations parameter, given as "wc:CODE". */
	private static String locationCode(String query) {
		if (query == null) return null;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].equals("wealocations")) {
				return URLDecoder.decode(kv[1], StandardCharsets.UTF_8).replace("wc:", "");
			}
		}
		return null;
	}

	/** Row: code|name|temperature|skytext|observationtime|winddisplay|forecast;... */
	private static String feed(String[] row) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<weatherdata>\n");
		xml.append("<weather weathercityname=\"").append(escape(row[1]))
				.append("\" weatherlocationcode=\"wc:").append(escape(row[0])).append("\">\n");
		// Only the attributes that the app's parser reads are written; the real feed's elements
		// carry more, such as humidity and feelslike on current.
		xml.append("<current temperature=\"").append(escape(row[2])).append("\" skytext=\"").append(escape(row[3]))
				.append("\" observationtime=\"").append(escape(row[4])).append("\" winddisplay=\"")
				.append(escape(row[5])).append("\"/>\n");
		for (String forecast : row[6].split(";")) {
			String[] values = forecast.split(",");
			xml.append("<forecast");
			for (int i = 0; i < FORECAST_FIELDS.length; i++) {
				xml.append(' ').append(FORECAST_FIELDS[i]).append("=\"").append(escape(values[i])).append('"');
			}
			xml.append("/>\n");
		}
		return xml.append("</weather>\n</weatherdata>\n").toString();
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
