// Stand-in for the app-store recommend server (recommend lists, app icons, app packages), which cannot be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Host recommend.example, data from recommend.csv:
 * GET /recommend/TABLE.json: {"apps":[{id,title,iconName,iconUrl,downloadUrl,packageName,className,versionCode}]}
 * (an unknown table gives an empty list); GET /recommend/icon/NAME.png: a small PNG (404 for an
 * unknown name); GET /recommend/apk/ID.apk: the package bytes (stubs/data/files/recommend-ID.apk
 * when that file exists, else a short text). A test may set {@link #mode} to "error" (HTTP 500 for
 * every request).
 */
public class RecommendHandler implements HttpHandler {
	public static final String HOST = "http://recommend.example";
	public static volatile String mode = "ok";

	static class App {
		String table, packageName, className, title;
		int id, versionCode;

		String iconName() {
			return "icon" + id;
		}
	}

	private final List<App> apps = new ArrayList<App>();

	public RecommendHandler(File dataDir) throws IOException {
		for (String line : Files.readAllLines(new File(dataDir, "recommend.csv").toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split(",", 6);
			App a = new App();
			a.table = f[0].trim();
			a.id = Integer.parseInt(f[1].trim());
			a.packageName = f[2].trim();
			a.className = f[3].trim();
			a.title = f[4].trim();
			a.versionCode = Integer.parseInt(f[5].trim());
			apps.add(a);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("error".equals(mode)) {
			StandInServer.send(ex, 500, "text/plain", "server error");
		} else if (path.startsWith("/recommend/icon/") && path.endsWith(".png")) {
			App a = findByIcon(path.substring("/recommend/icon/".length(), path.length() - 4));
			if (a == null)
				StandInServer.send(ex, 404, "text/plain", "no icon");
			else
				StandInServer.sendBytes(ex, 200, "image/png", icon(a));
		} else if (path.startsWith("/recommend/apk/") && path.endsWith(".apk")) {
			App a = findById(path.substring("/recommend/apk/".length(), path.length() - 4));
			if (a == null) {
				StandInServer.send(ex, 404, "text/plain", "no package");
				return;
			}
			File file = new File(new File(StandInServer.DATA, "files"), "recommend-" + a.id + ".apk");
			byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath())
					: ("stand-in app package " + a.packageName + "\n").getBytes(StandardCharsets.UTF_8);
			StandInServer.sendBytes(ex, 200, "application/vnd.android.package-archive", bytes);
		} else if (path.startsWith("/recommend/") && path.endsWith(".json")) {
			String table = path.substring("/recommend/".length(), path.length() - 5);
			StringBuilder sb = new StringBuilder("{\"apps\":[");
			boolean first = true;
			for (App a : apps) {
				if (!a.table.equals(table))
					continue;
				if (!first)
					sb.append(',');
				first = false;
				sb.append("{\"id\":").append(a.id)
						.append(",\"title\":").append(StandInServer.quote(a.title))
						.append(",\"iconName\":").append(StandInServer.quote(a.iconName()))
						.append(",\"iconUrl\":").append(StandInServer.quote(HOST + "/recommend/icon/" + a.iconName() + ".png"))
						.append(",\"downloadUrl\":").append(StandInServer.quote(HOST + "/recommend/apk/" + a.id + ".apk"))
						.append(",\"packageName\":").append(StandInServer.quote(a.packageName))
						.append(",\"className\":").append(StandInServer.quote(a.className))
						.append(",\"versionCode\":").append(a.versionCode).append('}');
			}
			StandInServer.send(ex, 200, "application/json", sb.append("]}").toString());
		} else {
			StandInServer.send(ex, 404, "text/plain", "no stand-in for " + path);
		}
	}

	private App findByIcon(String name) {
		for (App a : apps)
			if (a.iconName().equals(name))
				return a;
		return null;
	}

	private App findById(String id) {
		for (App a : apps)
			if (String.valueOf(a.id).equals(id))
				return a;
		return null;
	}

	/** A 48x48 square in a colour of its own for each app. */
	private static byte[] icon(App a) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((a.id % 17) / 17f, 0.6f, 0.9f)));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}
}
