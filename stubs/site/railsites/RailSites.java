/*
 * Stand-in of the two railway web sites the app reads, www.pakrail.com and www.railpk.com, which
 * can't be reached from here; no part of the app. Tests and the README's launcher start it on
 * 127.0.0.1:80, where the hosts file beside it sends both names. Every page is built from the
 * request and from trains.txt beside it; what the data lacks is answered 404.
 */
package railsites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RailSites {

	private static final List<String[]> DATA = read();
	private static HttpServer server;

	private RailSites() {
	}

	/** Starts the sites, once; a later call finds them running. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", RailSites::answer);
			server.start();
		}
	}

	/** Takes the sites down, as when they can't be reached. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static List<String[]> read() {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/site/trains.txt"))) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\\|"));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = form(exchange.getRequestURI().getRawQuery() + "&" + body);
		String page = "www.railpk.com".equals(host) ? railpk(request) : pakrail(request, form);
		byte[] bytes = (page == null ? "<html><body><h1>Not Found</h1></body></html>"
				: "<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(page == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : encoded.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String pakrail(String request, Map<String, String> form) {
		switch (request) {
		case "GET /traintimings.php":
			return "<form method=\"post\"><select name=\"train\">" + options(trains())
					+ "</select><input type=\"submit\" name=\"timings\" value=\"See Timings\"></form>";
		case "POST /traintimings.php":
			return "".equals(form.get("train")) ? pakrail("GET /traintimings.php", form) : timings(form.get("train"));
		case "GET /fares.php":
			return "<select id=\"trname\" name=\"trname\">" + options(trains()) + "</select>";
		case "POST /fares_inner.php":
			return fare(form.get("trcode"), form.get("clsid"));
		case "POST /seatavailability_module.php":
			return "2".equals(form.get("update")) ? centreTrains(form.get("rsc")) : seats(form);
		default:
			return null;
		}
	}

	private static List<String[]> rows(String type) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : DATA) {
			if (row[0].equals(type)) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static Set<String> trains() {
		Set<String> values = new LinkedHashSet<String>();
		for (String[] train : rows("train")) {
			values.add(train[1]);
		}
		return values;
	}

	private static String name(String train) {
		for (String[] row : rows("train")) {
			if (row[1].equals(train)) {
				return row[2];
			}
		}
		return null;
	}

	private static String options(Set<String> trains) {
		StringBuilder options = new StringBuilder();
		for (String train : trains) {
			options.append("<option value=\"").append(train).append("\">").append(name(train)).append("</option>");
		}
		return options.toString();
	}

	private static String cells(String tag, String... texts) {
		StringBuilder row = new StringBuilder("<tr>");
		for (String text : texts) {
			row.append('<').append(tag).append('>').append(text).append("</").append(tag).append('>');
		}
		return row.append("</tr>").toString();
	}

	private static String timings(String train) {
		if (name(train) == null) {
			return null;
		}
		StringBuilder table = new StringBuilder("<table class=\"maintext\" width=\"724\"><tr><td>")
				.append("<table width=\"724\" border=\"1\">").append(cells("th", name(train) + " (" + train + ")"))
				.append(cells("th", "Station", "Arrival", "Departure"));
		for (String[] stop : rows("stop")) {
			if (stop[1].equals(train)) {
				table.append(cells("td", stop[2], stop[3], stop[4]));
			}
		}
		return table.append("</table></td></tr></table>").toString();
	}

	private static String fare(String train, String clsid) {
		for (String[] fare : rows("fare")) {
			if (fare[1].equals(train) && fare[2].equals(clsid)) {
				return "<table border=\"1\">" + cells("th", "Train", "Fare (Rs.)") + cells("td", name(train), fare[3])
						+ "</table>";
			}
		}
		return null;
	}

	private static String centreTrains(String centre) {
		Set<String> trains = new LinkedHashSet<String>();
		for (String[] seat : rows("seat")) {
			if (seat[2].equals(centre)) {
				trains.add(seat[1]);
			}
		}
		return trains.isEmpty() ? null : "<option value=\"all\">All Trains</option>" + options(trains);
	}

	private static boolean matches(String chosen, String value) {
		return "all".equals(chosen) || value.equals(chosen);
	}

	private static String seats(Map<String, String> form) {
		String train = form.get("trname");
		if (!"all".equals(train) && name(train) == null) {
			return null;
		}
		StringBuilder table = new StringBuilder("<table border=\"1\">")
				.append(cells("th", "Train", "Date", "Class", "Seats"));
		for (String[] seat : rows("seat")) {
			if (seat[2].equals(form.get("rsc")) && matches(form.get("rsc_date"), seat[3]) && matches(train, seat[1])
					&& matches(form.get("tclass"), seat[4])) {
				table.append(cells("td", name(seat[1]), seat[3], seat[4], seat[5]));
			}
		}
		return table.append("</table>").toString();
	}

	private static String railpk(String request) {
		if (request.equals("GET /")) {
			return "<h1>Railway station timings</h1><p>Choose a station.</p>";
		}
		StringBuilder table = new StringBuilder();
		for (String[] stop : rows("stop")) {
			if (request.equals("GET /" + stop[2].toLowerCase() + ".html")) {
				if (table.length() == 0) {
					table.append("<table id=\"AutoNumber1\" border=\"1\">").append(cells("th", stop[2]))
							.append(cells("th", "Train", "Arrival", "Departure"));
				}
				table.append(cells("td", name(stop[1]) + " (" + stop[1] + ")", stop[3], stop[4]));
			}
		}
		return table.length() == 0 ? null : table.append("</table>").toString();
	}
}
