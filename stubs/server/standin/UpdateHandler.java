// Stand-in for the launcher update-check server, which cannot be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * GET ?version=N. When stubs/data/update.properties has a newer versionCode, answers
 * {"versionCode":M,"downloadUrl":"...","describe":"..."}; otherwise {}.
 */
class UpdateHandler implements HttpHandler {
	@Override
	public void handle(HttpExchange ex) throws IOException {
		int version;
		try {
			version = Integer.parseInt(StandInServer.params(ex).get("version"));
		} catch (NumberFormatException e) {
			StandInServer.send(ex, 400, "text/plain", "version=N wanted");
			return;
		}
		Properties p = new Properties();
		Reader r = new InputStreamReader(Files.newInputStream(new File(StandInServer.DATA, "update.properties").toPath()),
				StandardCharsets.UTF_8);
		try {
			p.load(r);
		} finally {
			r.close();
		}
		int newest = Integer.parseInt(p.getProperty("versionCode").trim());
		String body = "{}";
		if (newest > version) {
			body = "{\"versionCode\":" + newest + ",\"downloadUrl\":" + StandInServer.quote(p.getProperty("downloadUrl"))
					+ ",\"describe\":" + StandInServer.quote(p.getProperty("describe")) + "}";
		}
		StandInServer.send(ex, 200, "application/json", body);
	}
}
