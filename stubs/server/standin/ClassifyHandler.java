// Stand-in for the app classify server, which cannot be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * POST form "apps" = flattened components, one a line. Answers each with the category code of its
 * package from stubs/data/categories.txt ("package=code"); an unknown package gets -1 (other):
 * {"apps":[{"component":"pkg/cls","category":code}, ...]}.
 */
class ClassifyHandler implements HttpHandler {
	static final int OTHER = -1;

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String apps = StandInServer.params(ex).get("apps");
		if (!"POST".equals(ex.getRequestMethod()) || apps == null) {
			StandInServer.send(ex, 400, "text/plain", "POST apps=...");
			return;
		}
		Map<String, Integer> categories = categories();
		StringBuilder sb = new StringBuilder("{\"apps\":[");
		boolean first = true;
		for (String component : apps.split("\n")) {
			component = component.trim();
			if (component.isEmpty())
				continue;
			int slash = component.indexOf('/');
			String pkg = slash < 0 ? component : component.substring(0, slash);
			Integer code = categories.get(pkg);
			if (!first)
				sb.append(',');
			first = false;
			sb.append("{\"component\":").append(StandInServer.quote(component)).append(",\"category\":")
					.append(code == null ? OTHER : code).append('}');
		}
		sb.append("]}");
		StandInServer.send(ex, 200, "application/json", sb.toString());
	}

	static Map<String, Integer> categories() throws IOException {
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (String line : Files.readAllLines(new File(StandInServer.DATA, "categories.txt").toPath(),
				StandardCharsets.UTF_8)) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.isEmpty() || line.startsWith("#") || eq < 0)
				continue;
			map.put(line.substring(0, eq).trim(), Integer.parseInt(line.substring(eq + 1).trim()));
		}
		return map;
	}
}
