// Stand-in for the feedback server, which cannot be had here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * POST /feedback/submit.html (form contact, content, version, license): answers "success" and
 * keeps the form in {@link #RECEIVED}; an empty content answers 400 "fail".
 */
public class FeedbackHandler implements HttpHandler {
	public static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			StandInServer.send(ex, 405, "text/plain", "fail");
			return;
		}
		Map<String, String> form = StandInServer.params(ex);
		String content = form.get("content");
		if (content == null || content.trim().isEmpty()) {
			StandInServer.send(ex, 400, "text/plain", "fail");
			return;
		}
		RECEIVED.add(form);
		StandInServer.send(ex, 200, "text/plain", "success");
	}
}
