// Stand-in for the download server of launcher updates and apps, which cannot be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * GET /files/NAME serves stubs/data/files/NAME with its Content-Length; 404 when there is none.
 */
class FileHandler implements HttpHandler {
	@Override
	public void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		File dir = new File(StandInServer.DATA, "files");
		File file = new File(dir, name);
		if (name.isEmpty() || name.contains("..") || !file.isFile()) {
			StandInServer.send(ex, 404, "text/plain", "no file " + name);
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		StandInServer.sendBytes(ex, 200, "application/vnd.android.package-archive", bytes);
	}
}
