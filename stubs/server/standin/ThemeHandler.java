// Stand-in for the theme server (online theme list, thumbnails, theme packages), which cannot be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * POST /theme/newlist.html (form startid, plat, license, direction): a page of PAGE themes from
 * themes.csv. direction "prev" gives the page of themes before startid, anything else the page
 * after it (startid 0 = the first page). plat other than 1 answers errorCode "1".
 * GET /theme/thumb/ID.png: a small PNG; GET /theme/apk/ID.apk: the theme package bytes.
 * A test may set {@link #mode} to "error" (HTTP 500) or "empty" (200 with an empty body).
 */
public class ThemeHandler implements HttpHandler {
	public static final String HOST = "http://theme-server.example";
	public static final int PAGE = 6;
	public static volatile String mode = "ok";

	static class Theme {
		int id;
		String packageName, className, name;
	}

	private final List<Theme> themes = new ArrayList<Theme>();

	public ThemeHandler(File dataDir) throws IOException {
		for (String line : Files.readAllLines(new File(dataDir, "themes.csv").toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split(",", 4);
			Theme t = new Theme();
			t.id = Integer.parseInt(f[0].trim());
			t.packageName = f[1].trim();
			t.className = f[2].trim();
			t.name = f[3].trim();
			themes.add(t);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/theme/newlist.html") && "POST".equals(ex.getRequestMethod())) {
			list(ex, StandInServer.params(ex));
		} else if (path.startsWith("/theme/thumb/") && path.endsWith(".png")) {
			Theme t = find(path.substring("/theme/thumb/".length(), path.length() - 4));
			if (t == null)
				StandInServer.send(ex, 404, "text/plain", "no theme");
			else
				StandInServer.sendBytes(ex, 200, "image/png", thumbnail(t));
		} else if (path.startsWith("/theme/apk/") && path.endsWith(".apk")) {
			Theme t = find(path.substring("/theme/apk/".length(), path.length() - 4));
			if (t == null)
				StandInServer.send(ex, 404, "text/plain", "no theme");
			else
				StandInServer.sendBytes(ex, 200, "application/vnd.android.package-archive",
						("stand-in theme package " + t.packageName + "\n").getBytes(StandardCharsets.UTF_8));
		} else {
			StandInServer.send(ex, 404, "text/plain", "no stand-in for " + path);
		}
	}

	private void list(HttpExchange ex, Map<String, String> form) throws IOException {
		if ("error".equals(mode)) {
			StandInServer.send(ex, 500, "text/plain", "server error");
			return;
		}
		if ("empty".equals(mode)) {
			StandInServer.send(ex, 200, "application/json", "");
			return;
		}
		int startId;
		try {
			startId = Integer.parseInt(form.getOrDefault("startid", "0").trim());
		} catch (NumberFormatException e) {
			StandInServer.send(ex, 200, "application/json", answer("bad startid", "2", false, 0, new ArrayList<Theme>()));
			return;
		}
		if (!"1".equals(form.get("plat"))) {
			StandInServer.send(ex, 200, "application/json", answer("bad plat", "1", false, 0, new ArrayList<Theme>()));
			return;
		}
		List<Theme> page = new ArrayList<Theme>();
		boolean more;
		int first;
		if ("prev".equals(form.get("direction"))) {
			int end = 0;
			while (end < themes.size() && themes.get(end).id < startId)
				end++;
			first = Math.max(0, end - PAGE);
			page.addAll(themes.subList(first, end));
			more = first > 0;
		} else {
			first = 0;
			while (first < themes.size() && themes.get(first).id <= startId)
				first++;
			int end = Math.min(themes.size(), first + PAGE);
			page.addAll(themes.subList(first, end));
			more = end < themes.size();
		}
		StandInServer.send(ex, 200, "application/json", answer("ok", "0", more, first / PAGE + 1, page));
	}

	private static String answer(String message, String errorCode, boolean more, int pageNum, List<Theme> page) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"message\":{\"message\":").append(StandInServer.quote(message))
				.append(",\"errorCode\":").append(StandInServer.quote(errorCode))
				.append(",\"isMore\":").append(more).append(",\"pageNum\":").append(pageNum).append("},\"themes\":[");
		for (int i = 0; i < page.size(); i++) {
			Theme t = page.get(i);
			if (i > 0)
				sb.append(',');
			sb.append("{\"id\":").append(t.id)
					.append(",\"packageName\":").append(StandInServer.quote(t.packageName))
					.append(",\"thumbnailUrl\":").append(StandInServer.quote(HOST + "/theme/thumb/" + t.id + ".png"))
					.append(",\"name\":").append(StandInServer.quote(t.name))
					.append(",\"className\":").append(StandInServer.quote(t.className))
					.append(",\"downloadUrl\":").append(StandInServer.quote(HOST + "/theme/apk/" + t.id + ".apk"))
					.append('}');
		}
		return sb.append("]}").toString();
	}

	private Theme find(String id) {
		for (Theme t : themes) {
			if (String.valueOf(t.id).equals(id))
				return t;
		}
		return null;
	}

	private static byte[] thumbnail(Theme t) throws IOException {
		BufferedImage image = new BufferedImage(48, 72, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((t.id * 0.13f) % 1f, 0.6f, 0.9f);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bos);
		return bos.toByteArray();
	}
}
